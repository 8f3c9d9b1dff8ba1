/*
 * Exercises DbHandle's local storage of the signed-in user and of per-user message lists on the
 * application's database. Each test starts from an empty store and checks what a save writes, what
 * a find returns, and what a delete removes.
 */
package com.daltevio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daltevio.AppTestCase;
import com.daltevio.application.InitApplication;
import com.daltevio.model.MessageItem;
import com.daltevio.model.User;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class DbHandleTest extends AppTestCase {

	private DbHandle db() {
		return DbHandle.getInstance(InitApplication.getInstance());
	}

	@Test
	public void userIsSavedFoundAndDeleted() {
		// With no saved user, `findUser` returns null.
		assertNull(db().findUser());
		User user = new User();
		user.setUserId(7);
		user.setToken("t");
		user.setRealName("王教练");
		// The user table is cleared before saving. The saved user then gets a positive generated
		// id, and its id, token and name all read back.
		db().deleteUserTable();
		db().saveUser(user);
		assertTrue(user.getId() > 0);

		User found = db().findUser();
		assertEquals(7, found.getUserId());
		assertEquals("王教练", found.getRealName());
		assertEquals("t", found.getToken());

		db().deleteUser();
		assertNull(db().findUser());
	}

	@Test
	public void messagesAreCachedPerUser() {
		// Messages are stored with their owner's userId, and `findMessage` returns only that
		// owner's rows in the order they were saved: user 3 gets the title and then its item,
		// while user 4's row is left out.
		assertTrue(db().findMessage(3).isEmpty());
		MessageItem title = new MessageItem(MessageItem.TYPE_TITLE, 0, 0, false, false, "", "", "", "");
		title.setUserId(3);
		MessageItem item = new MessageItem(MessageItem.TYPE_CONTENT, 1, 42, true, true, "通知", "1431000000", "内容", "平台");
		item.setUserId(3);
		item.setFormatDate("05-07");
		MessageItem other = new MessageItem(MessageItem.TYPE_CONTENT, 0, 43, false, false, "别人的", "1", "x", "y");
		other.setUserId(4);
		db().saveMessageAll(Arrays.asList(title, item, other));

		List<MessageItem> found = db().findMessage(3);
		assertEquals(2, found.size());
		assertEquals(MessageItem.TYPE_TITLE, found.get(0).getMsg_type());
		MessageItem back = found.get(1);
		assertEquals(item.getId(), back.getId());
		assertEquals(42, back.getMessageId());
		assertEquals("通知", back.getMsg_title());
		assertEquals("内容", back.getContent());
		assertEquals("05-07", back.getFormatDate());
		assertEquals(1, back.getMsg_status());

		// Deleting by userId removes only user 3's messages; user 4's single row stays.
		db().deleteAllMessageByUserId(3);
		assertTrue(db().findMessage(3).isEmpty());
		assertEquals(1, db().findMessage(4).size());
	}
}
