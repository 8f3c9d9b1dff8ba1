/*
 * Wraps an xUtils DbUtils database as a singleton created on first use, storing the logged-in User
 * and per-user MessageItem rows. Each operation catches DbException, prints it and returns
 * normally, so callers see failure only as no change, a null or an empty list. Messages are
 * written through the library's object mapping but read back by a raw query on the "message" table
 * and mapped column by column in parserMessageData.
 */
package com.daltevio.db;

import android.content.Context;
import android.database.Cursor;

import com.daltevio.model.MessageItem;
import com.daltevio.model.User;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DbHandle {

	/**
	 * Built from the Context passed on the first getInstance call; Contexts passed later are
	 * ignored.
	 */
	private static DbHandle dbHandle;
	private Context context;
	private DbUtils db;

	/**
	 * Returns null only when the constructor throws.
	 */
	public static DbHandle getInstance(Context context) {
		try {
			if (dbHandle == null) {
				dbHandle = new DbHandle(context);
			}
			return dbHandle;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private DbHandle(Context context) {
		this.context = context;
		db = DbUtils.create(context);
		// Transactions are allowed and the library's debug logging is switched on.
		db.configAllowTransaction(true);
		db.configDebug(true);
	}

	public void saveUser(User user) {
		try {
			// saveBindingId writes the row and sets the generated id back on the passed object.
			db.saveBindingId(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteUser() {
		try {
			// Removes every row but keeps the table, unlike deleteUserTable, which drops it.
			db.deleteAll(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteUserTable() {
		try {
			db.dropTable(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	public User findUser() {
		User user = null;
		try {
			// findFirst gives null on an empty table, which getLoginUser treats as no logged-in
			// user.
			user = db.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return user;
	}

	public void saveMessageAll(List<MessageItem> messages) {
		try {
			db.saveBindingIdAll(messages);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteAllMessageByUserId(int userId) {
		try {
			// Removes every message stored for that user.
			db.delete(MessageItem.class, WhereBuilder.b("userId", "=", userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteMessageByMessageId(int messageId,int userId) {
		try {
			// Matching userId too means a messageId that also appears in another user's rows is
			// left alone there.
			db.delete(MessageItem.class, WhereBuilder.b("messageId", "=", messageId).and("userId", "=", userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteMessageById(int id,int userId) {
		try {
			db.delete(MessageItem.class, WhereBuilder.b("id", "=", id).and("userId", "=", userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public List<MessageItem> findMessage(int userId) {
		Cursor cursor = null;
		try {
			// For userId 7 this runs select * from message where userId = '7'; if the query
			// throws, cursor stays null and an empty list is returned.
			cursor = db.execQuery("select * from " + "message" + " where " + "userId" + " = '" + userId + "'");
		} catch (DbException e) {
			e.printStackTrace();
		}
		return parserMessageData(cursor);
	}

	private List<MessageItem> parserMessageData(Cursor cursor) {
		List<MessageItem> list = new ArrayList<MessageItem>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				MessageItem data = new MessageItem();
				data.setId(cursor.getInt(cursor.getColumnIndex("id")));
				int type = cursor.getInt(cursor.getColumnIndex("msg_type"));
				// Any stored value other than TYPE_TITLE, unknown ones included, becomes
				// TYPE_CONTENT.
				if (type == MessageItem.TYPE_TITLE) {
					data.setMsg_type(MessageItem.TYPE_TITLE);
				} else {
					data.setMsg_type(MessageItem.TYPE_CONTENT);
				}
				data.setMsg_from(cursor.getString(cursor.getColumnIndex("msg_from")));
				data.setContent(cursor.getString(cursor.getColumnIndex("content")));
				data.setMessageId(cursor.getInt(cursor.getColumnIndex("messageId")));
				data.setFormatDate(cursor.getString(cursor.getColumnIndex("formatDate")));
				data.setMsg_title(cursor.getString(cursor.getColumnIndex("msg_title")));
				data.setMsg_date(cursor.getString(cursor.getColumnIndex("msg_date")));
				// These three flags are not read from the row; each loaded message starts with all
				// of them false.
				data.setIsEmptyTitle(false);
				data.setOpened(false);
				data.setMsg_select(false);
				data.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				data.setMsg_status(cursor.getInt(cursor.getColumnIndex("msg_status")));
				list.add(data);
			}
		}
		return list;
	}

}
