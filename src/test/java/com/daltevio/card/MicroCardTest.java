package com.daltevio.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.daltevio.AppTestCase;
import com.daltevio.R;
import com.daltevio.activity.CarModelChooseActivity;
import com.daltevio.activity.GroundChooseActivity;
import com.daltevio.activity.ImageSeeDialogActivity;
import com.daltevio.activity.MasterActivity;
import com.daltevio.activity.MyCardActivity;
import com.daltevio.activity.MyMicroCardActivity;
import com.daltevio.activity.ServiceCharacteristicsMeActivity;
import com.daltevio.activity.ServiceCharacteristicsModifyActivity;
import com.daltevio.application.InitApplication;
import com.daltevio.backend.Account;
import com.daltevio.backend.CardApi;
import com.daltevio.backend.StudentApi;
import com.daltevio.db.DbHandle;
import com.daltevio.http.ClientHttp;
import com.daltevio.imagepicker.ImagePickerActivity;
import com.daltevio.model.Param;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The micro card and the screens it opens, against the backend replacement's CardApi. */
public class MicroCardTest extends AppTestCase {

	/** The device's pictures, as MediaStore lists them to ImagePickerActivity. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by a test before the picker queries; every query returns exactly these rows, so a
		 * null value here makes `query` throw.
		 */
		static Object[][] rows;

		/**
		 * Ignores the uri, projection, selection and order and returns one DATA column holding a
		 * file path per row, which is all the picker reads.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		/**
		 * Only `query` is used; the other operations report nothing and change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Copies the same PNG resource into the cache directory under `name`; the path is relative, so
	 * the tests must run from the module root. `Files.copy` without a replace option throws if the
	 * file already exists, so each name can be used only once per cache directory.
	 */
	private static File picture(String name) throws Exception {
		File file = new File(InitApplication.getInstance().getCacheDir(), name);
		Files.copy(Paths.get("src/main/res/drawable/drawable_tag_1.png"), file.toPath());
		return file;
	}

	/** Sends one request with the app's ClientHttp: unsigned form/multipart, or signed (k, v, …). */
	private static JSONObject call(String path, RequestParams unsigned, String... signed) {
		// A one-slot array holds the reply because the anonymous callback can only write to an
		// effectively final holder; null means no answer yet.
		final String[] reply = new String[1];
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				reply[0] = info.result;
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				// A failed request still yields parseable JSON, so the wait below ends and the
				// caller sees an error_no instead of hanging.
				reply[0] = "{\"error_no\":-9}";
			}
		};
		// A non-null form is POSTed as is. Otherwise `signed` is read in key/value pairs and sent
		// as a GET; an odd count throws when it indexes past the end.
		ClientHttp http = ClientHttp.getInstance(InitApplication.getInstance());
		if (unsigned != null) {
			http.post(path, unsigned, callBack);
		} else {
			List<Param> params = new ArrayList<Param>();
			for (int i = 0; i < signed.length; i += 2) {
				params.add(new Param(signed[i], signed[i + 1]));
			}
			http.get(path, params, callBack);
		}
		// Blocks until either callback has filled the slot, which makes every call synchronous for
		// the test.
		waitFor(() -> reply[0] != null);
		try {
			return new JSONObject(reply[0]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Always puts the coach's uid first, then adds each pair; a File value becomes a multipart
	 * part, and any value other than File or String throws ClassCastException.
	 */
	private static RequestParams form(Account coach, Object... kv) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", coach.uid + "");
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof File) {
				params.addBodyParameter((String) kv[i], (File) kv[i + 1]);
			} else {
				params.addBodyParameter((String) kv[i], (String) kv[i + 1]);
			}
		}
		return params;
	}

	/** A signed-in coach named 张三 whose card was filled in through the backend's own calls. */
	private static Account coachWithCard() throws Exception {
		// The real name is set before signing in, so the signed-in session carries it.
		Account coach = newCoach();
		coach.realName = "张三";
		signIn(coach);
		// These values are what the tests later read back: a driver_time of "6" is shown as "6年",
		// and a car_type of "1,3" is shown as the chips 桑塔纳 and 爱丽舍.
		call("User/ChangeCoachInfo", form(coach, "name", "张三", "phone", "13912345678", "desc", "十年老教练",
				"driver_time", "6", "driver_type", "C2", "car_type", "1,3"));
		// Tag ids "2,5," show up on the card as 准时守信 and 通过率高; ground ids "1," show up as 东城训练场.
		call("Service/ChangeTag", null, "ids", "2,5,");
		call("User/ChangeGround", null, "ids", "1,");
		// One certificate is uploaded, so the card's picture grid starts with two cells: this
		// picture and the add cell.
		call("User/AddCredential", form(coach, "time", "0", "img", picture("c1.png")));
		return coach;
	}

	/**
	 * The phone field fills only once the card's data has loaded, so waiting on it keeps the
	 * assertions from reading an empty screen.
	 */
	private static MyMicroCardActivity openCard() {
		MyMicroCardActivity card = Robolectric.buildActivity(MyMicroCardActivity.class).setup().get();
		EditText phone = card.findViewById(R.id.tv_phone_value);
		waitFor(() -> phone.getText().length() > 0);
		return card;
	}

	/**
	 * Reads the titles of a tag list's children in view order; every child must be a TextView.
	 */
	private static List<String> chips(Activity activity, int id) {
		ViewGroup list = activity.findViewById(id);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	/**
	 * Waits until the list's adapter has items, because chooser lists fill asynchronously. It then
	 * clicks each position in order, with no view, so a repeated position toggles that item back.
	 */
	private static void clickItems(AdapterView<?> list, int... positions) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int position : positions) {
			list.performItemClick(null, position, 0);
		}
	}

	/**
	 * Submitting shows a confirmation dialog; its confirm button sends the change, so both clicks
	 * are needed.
	 */
	private static void save(MyMicroCardActivity card) {
		card.findViewById(R.id.tv_ensure_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
	}

	/** Starts the screen that the last click opened for a result. */
	private static <T extends Activity> T chooser(Activity from, Class<T> type) {
		// Consumes the recorded intent, so a second call without a new click finds nothing. The
		// screen is built with that same intent so that its extras reach the chooser.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void returnTo(Activity from, Activity chooser) {
		// The result code and intent exist only once the chooser has finished. Passing the
		// original intent lets the shadow match the request code the card used.
		waitFor(chooser::isFinishing);
		shadowOf(from).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());
	}

	/**
	 * The home grid's item at position 7 is the one that starts the micro card, as the intent
	 * check below asserts.
	 */
	@Test
	public void cardFromTheHomeTileShowsTheCoachAndSavesEdits() throws Exception {
		coachWithCard();
		MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
		AdapterView<?> tiles = master.findViewById(R.id.gv_main);
		tiles.performItemClick(null, 7, 0);
		Intent started = shadowOf(master).getNextStartedActivity();
		assertEquals(MyMicroCardActivity.class.getName(), started.getComponent().getClassName());
		MyMicroCardActivity card = Robolectric.buildActivity(MyMicroCardActivity.class, started).setup().get();
		waitFor(() -> text(card, R.id.tv_phone_value).length() > 0);

		assertEquals("张三", text(card, R.id.tv_name_value));
		assertEquals("6年", text(card, R.id.tv_driver_time_value));
		assertEquals("C2", text(card, R.id.tv_driver_type_value));
		assertEquals("13912345678", text(card, R.id.tv_phone_value));
		assertEquals("十年老教练", text(card, R.id.tv_person_description_value));
		assertEquals(Arrays.asList("准时守信", "通过率高"), chips(card, R.id.mTagListView));
		assertEquals(Arrays.asList("东城训练场"), chips(card, R.id.mGroundListView));
		assertEquals(Arrays.asList("桑塔纳", "爱丽舍"), chips(card, R.id.mCarListView));
		assertEquals(2, ((AdapterView<?>) card.findViewById(R.id.gv_img)).getCount()); // a picture and the add cell

		((EditText) card.findViewById(R.id.tv_driver_time_value)).setText("8年");
		((EditText) card.findViewById(R.id.tv_person_description_value)).setText("耐心教学");
		// After saving, the card is reopened so that the edited fields and the untouched car list
		// are read back from the server rather than from the old views.
		save(card);
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		MyMicroCardActivity again = openCard();
		assertEquals("8年", text(again, R.id.tv_driver_time_value));
		assertEquals("耐心教学", text(again, R.id.tv_person_description_value));
		assertEquals(Arrays.asList("桑塔纳", "爱丽舍"), chips(again, R.id.mCarListView));
	}

	/**
	 * The avatar flow needs a pick and then a crop, and an upload follows only when both end with
	 * RESULT_OK.
	 */
	@Test
	public void newAvatarFromTheAlbumIsCroppedUploadedAndKept() throws Exception {
		Account coach = coachWithCard();
		MyMicroCardActivity card = openCard();
		// the camera left without a shot, then the album left with nothing picked: nothing is cropped
		card.findViewById(R.id.iv_user_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_2).performClick();
		shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		card.findViewById(R.id.iv_user_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_1).performClick();
		shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Two cancelled results leave no crop request, so the next started-for-result is null.
		assertNull(shadowOf(card).getNextStartedActivityForResult());

		card.findViewById(R.id.iv_user_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_1).performClick();
		IntentForResult album = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, album.intent.getAction());
		shadowOf(card).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("photo.png"))));

		// An album result with a file Uri makes the card start a crop request that carries an
		// "output" Uri for the cropped file.
		IntentForResult crop = shadowOf(card).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri output = crop.intent.getParcelableExtra("output");
		// No crop app runs under Robolectric, so the test writes the cropped file itself at the
		// requested output path before reporting success with no data.
		Files.copy(Paths.get("src/main/res/drawable/drawable_tag_1.png"), Paths.get(output.getPath()));
		shadowOf(card).receiveResult(crop.intent, Activity.RESULT_OK, null);

		// The stored avatar changes to a server URL containing "/files/" only after the upload
		// answers. The coach's portrait must then match both the in-memory login user and the
		// database copy, and it ends with the crop file's name.
		waitFor(() -> InitApplication.getInstance().getLoginUser().getUserAvatar().contains("/files/"));
		assertEquals(coach.portrait, InitApplication.getInstance().getLoginUser().getUserAvatar());
		assertEquals(coach.portrait, DbHandle.getInstance(card).findUser().getUserAvatar());
		assertTrue(coach.portrait.endsWith(new File(output.getPath()).getName()));
		// the image loader fetched the new picture from the server for the avatar view
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(key -> key.startsWith(coach.portrait)));
	}

	@Test
	public void certificatesArePickedUploadedAndDeleted() throws Exception {
		coachWithCard();
		Gallery.rows = new Object[][]{{picture("a.png").getPath()}, {picture("b.png").getPath()}};
		Robolectric.buildContentProvider(Gallery.class).create("media");
		MyMicroCardActivity card = openCard();
		AdapterView<?> grid = card.findViewById(R.id.gv_img);
		// Position 1 is the add cell, because the one existing certificate sits at position 0.
		grid.performItemClick(null, 1, 0); // the add cell

		ImagePickerActivity picker = chooser(card, ImagePickerActivity.class);
		clickItems(picker.findViewById(R.id.gv_images), 0, 1);
		// Two checked pictures make the picker title "完成(2/6)". Finishing raises the grid to 4
		// cells: the old certificate, the two new ones and the add cell.
		assertEquals("完成(2/6)", text(picker, R.id.title_right));
		picker.findViewById(R.id.title_right).performClick();
		returnTo(card, picker);
		waitFor(() -> grid.getCount() == 4);

		// A long press on cell 0 and the dialog's tv_modify button delete that certificate. The
		// count drops to 3 on screen, and a reopened card shows 3 as well, which confirms the
		// server removed it.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_modify).performClick();
		waitFor(() -> grid.getCount() == 3);
		assertEquals(3, ((AdapterView<?>) openCard().findViewById(R.id.gv_img)).getCount());
	}

	@Test
	public void chosenServiceTagsComeBackToTheCardAndAreKept() throws Exception {
		coachWithCard();
		MyMicroCardActivity card = openCard();
		card.findViewById(R.id.tv_driver_tag_value).performClick();
		ServiceCharacteristicsModifyActivity tags = chooser(card, ServiceCharacteristicsModifyActivity.class);
		clickItems(tags.findViewById(R.id.lv_tags), 0, 1); // 耐心细致 on, 准时守信 off
		tags.findViewById(R.id.tv_commit).performClick();
		returnTo(card, tags);

		assertEquals(Arrays.asList("耐心细致", "通过率高"), chips(card, R.id.mTagListView));
		// Reopening the card checks that the chosen tags were stored on the server, not only
		// returned to the screen.
		assertEquals(Arrays.asList("耐心细致", "通过率高"), chips(openCard(), R.id.mTagListView));
	}

	@Test
	public void chosenGroundsAndCarModelsAreShownAndKept() throws Exception {
		coachWithCard();
		MyMicroCardActivity card = openCard();
		card.findViewById(R.id.tv_ground_value).performClick();
		GroundChooseActivity grounds = chooser(card, GroundChooseActivity.class);
		// Position 2 adds 南湖场地 to the existing 东城训练场.
		clickItems(grounds.findViewById(R.id.lv_tags), 2);
		grounds.findViewById(R.id.tv_commit).performClick();
		returnTo(card, grounds);
		assertEquals(Arrays.asList("东城训练场", "南湖场地"), chips(card, R.id.mGroundListView));

		card.findViewById(R.id.tv_car_type_value).performClick();
		CarModelChooseActivity cars = chooser(card, CarModelChooseActivity.class);
		clickItems(cars.findViewById(R.id.lv_tags), 0, 1); // 桑塔纳 off, 捷达 on
		cars.findViewById(R.id.tv_commit).performClick();
		returnTo(card, cars);
		// Grounds and cars go back to the card at once, but the final check on a reopened card
		// shows they are kept only after `save`.
		assertEquals(Arrays.asList("捷达", "爱丽舍"), chips(card, R.id.mCarListView));
		save(card);
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		MyMicroCardActivity again = openCard();
		assertEquals(Arrays.asList("东城训练场", "南湖场地"), chips(again, R.id.mGroundListView));
		assertEquals(Arrays.asList("捷达", "爱丽舍"), chips(again, R.id.mCarListView));
	}

	@Test
	public void serviceFeaturesStartedDirectlyShowTheCoachAndEditTheTags() throws Exception {
		Account coach = coachWithCard();
		// One student is added for this coach, which the screen shows as "培训学员：1人".
		server.getArea(StudentApi.class).addStudent(coach.uid, "李四", "男", "13800000001", "示例驾校", "C1套餐");
		ServiceCharacteristicsMeActivity me = Robolectric.buildActivity(ServiceCharacteristicsMeActivity.class).setup().get();
		waitFor(() -> text(me, R.id.tv_coach_id).length() > 0);
		assertEquals("ID:" + coach.uid, text(me, R.id.tv_coach_id));
		assertEquals("张三", text(me, R.id.tv_name));
		// The type line joins the car names, the driver type and the years of service with commas,
		// as in "桑塔纳,爱丽舍,C2,6年教龄".
		assertEquals("桑塔纳,爱丽舍,C2,6年教龄", text(me, R.id.tv_type_info));
		assertEquals("培训学员：1人", text(me, R.id.tv_study_done_num));
		assertEquals(Arrays.asList("准时守信", "通过率高"), chips(me, R.id.mTagListView));

		me.findViewById(R.id.tv_edit).performClick();
		ServiceCharacteristicsModifyActivity tags = chooser(me, ServiceCharacteristicsModifyActivity.class);
		// Checking position 2 adds 不吸烟, and it appears between the existing tags in the list's
		// order.
		clickItems(tags.findViewById(R.id.lv_tags), 2);
		tags.findViewById(R.id.tv_commit).performClick();
		returnTo(me, tags);
		assertEquals(Arrays.asList("准时守信", "不吸烟", "通过率高"), chips(me, R.id.mTagListView));
	}

	@Test
	public void myCardStartedDirectlyShowsThePicturesAndShares() throws Exception {
		coachWithCard();
		MyCardActivity myCard = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		waitFor(() -> text(myCard, R.id.tv_name).equals("师傅：张三"));
		assertEquals("教龄：6年", text(myCard, R.id.tv_time));
		assertEquals("场地：东城训练场", text(myCard, R.id.tv_location));
		assertEquals("车型：桑塔纳,爱丽舍", text(myCard, R.id.tv_car_type));
		ViewGroup pager = myCard.findViewById(R.id.vp_certificate);
		// The pager has one page per certificate; the coach has one.
		waitFor(() -> pager.getChildCount() == 1);
		pager.getChildAt(0).findViewById(R.id.iv_pic).performClick();
		Intent see = shadowOf(myCard).getNextStartedActivity();
		assertEquals(ImageSeeDialogActivity.class.getName(), see.getComponent().getClassName());
		// The viewer gets the certificate's server URL, and the QQ share later uses that same URL
		// as its image.
		String url = see.getStringExtra("url");
		assertTrue(url.contains("/files/"));
		assertFalse(Robolectric.buildActivity(ImageSeeDialogActivity.class, see).setup().get().isFinishing());

		myCard.findViewById(R.id.title_right).performClick();
		AdapterView<?> share = ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
		// ShareSDK records the last parameters given to the platform, so the title, image and text
		// can be checked without any network.
		share.performItemClick(null, 0, 0); // QQ
		Platform.ShareParams shared = ShareSDK.getPlatform(myCard, QQ.NAME).getLastShareParams();
		assertEquals("张三教练的微名片", shared.get("title"));
		assertEquals(url, shared.get("imageUrl"));
		assertTrue(((String) shared.get("text")).startsWith("师傅：张三\n驾校："));
	}

	@Test
	public void certifiedCardCannotBeEdited() throws Exception {
		Account coach = coachWithCard();
		// Marking the card certified makes every edit entry point show the same refusal toast, and
		// makes the add cell start nothing.
		server.getArea(CardApi.class).setCertified(coach.uid, 1);
		MyMicroCardActivity card = openCard();
		for (int id : new int[]{R.id.tv_name_value, R.id.tv_driver_tag_value, R.id.tv_ground_value,
				R.id.tv_car_type_value, R.id.iv_user_avatar}) {
			card.findViewById(id).performClick();
			assertEquals("已认证，信息不能修改", ShadowToast.getTextOfLatestToast());
		}
		((AdapterView<?>) card.findViewById(R.id.gv_img)).performItemClick(null, 1, 0);
		assertNull(shadowOf(card).getNextStartedActivityForResult());
		assertFalse(card.findViewById(R.id.tv_name_value).isEnabled());

		((EditText) card.findViewById(R.id.tv_name_value)).setText("李四");
		save(card);
		assertEquals("已认证，信息不能修改", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", text(openCard(), R.id.tv_name_value));
	}

	@Test
	public void badInputAndRefusalsStopTheChange() throws Exception {
		Account coach = coachWithCard();
		MyMicroCardActivity card = openCard();
		((EditText) card.findViewById(R.id.tv_phone_value)).setText("23912345678");
		save(card);
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());

		// a chooser left with nothing checked sends nothing and stays open
		card.findViewById(R.id.tv_driver_tag_value).performClick();
		ServiceCharacteristicsModifyActivity tags = chooser(card, ServiceCharacteristicsModifyActivity.class);
		// Positions 1 and 4 uncheck the coach's two tags, so nothing is left checked and the
		// commit is refused.
		clickItems(tags.findViewById(R.id.lv_tags), 1, 4);
		tags.findViewById(R.id.tv_commit).performClick();
		assertEquals("请至少添加一个标签", ShadowToast.getTextOfLatestToast());
		assertFalse(tags.isFinishing());

		// the certificate is gone on the server already: its message is shown and the grid stays
		int picId = call("user/GetMyCard", null).getJSONObject("data").getJSONArray("Pic").getJSONObject(0).getInt("id");
		call("User/DelCredential", form(coach, "pic_id", picId + ""));
		AdapterView<?> grid = card.findViewById(R.id.gv_img);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_modify).performClick();
		waitFor(() -> "证书不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The failed delete leaves both cells, the picture and the add cell, in the grid.
		assertEquals(2, grid.getCount());
	}
}
