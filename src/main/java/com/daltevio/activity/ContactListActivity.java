/*
 * Loads phone rows from the device contacts provider in the background and keeps one entry per
 * contact. It shows them in a list where each tap toggles a contact's selection. On confirm, it
 * opens the student edit screen for a single choice, or posts every chosen name and phone to the
 * server in one request. Control runs from onCreate to init, which starts the query;
 * MyAsyncQueryHandler.onQueryComplete then builds list and the adapter. onItemClick rebuilds
 * isSelectList and array from list, and onClick reads both.
 */
package com.daltevio.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.ContactListAdapter;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.ContactBean;
import com.daltevio.view.COSToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Intent intent;
	private TextView title_right, title_center;
	private ListView contactList;
	/**
	 * list holds one bean per contact in query order and stays null until the query returns rows;
	 * isSelectList mirrors the beans currently marked selected.
	 */
	private List<ContactBean> list, isSelectList;
	/**
	 * Keyed by contact id so that extra phone rows of an already seen contact are skipped.
	 */
	private Map<Integer, ContactBean> contactIdMap = null;
	private Context context;
	/**
	 * Holds one {phone, name} object per selected bean; it is rebuilt on every tap and sent as
	 * "info" by EditStudent.
	 */
	private JSONArray array;
	private JSONObject object;
	private int currentSelTabId;
	private ContactBean contactBean;
	private Map<String, Object> itemMap = new HashMap<String, Object>();
	private AsyncQueryHandler asyncQueryHandler; 
	private final String FLAG = "ContactListActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_activity);
		context = this;
		// Defaults to 0 when the extra is absent; it is forwarded to the edit screen and sent as
		// "class".
		currentSelTabId = getIntent().getIntExtra("currentSelTabId", 0);
		isSelectList = new ArrayList<ContactBean>();
		array = new JSONArray();
		object = new JSONObject();
		contactBean = new ContactBean();
		contactList = (ListView) findViewById(R.id.contact_list);
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		title_center.setText("选择学员");
		title_right.setText("确定");
		title_right.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		contactList.setOnItemClickListener(this);
		
		// Must exist before init runs, since init starts its query.
		asyncQueryHandler = new MyAsyncQueryHandler (getContentResolver());
		init();
	}

	private void init() {

		Uri uri = Phone.CONTENT_URI;
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.LOOKUP_KEY };
		// There is no selection filter, and the localized sort_key order makes the list
		// alphabetical for the device locale; the rows arrive later in onQueryComplete.
		asyncQueryHandler.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	/**
	 * Each call replaces the adapter field, which onItemClick uses to redraw after a toggle.
	 */
	private void setAdapter(List<ContactBean> contacts) {
		adapter = new ContactListAdapter(this, contacts);
		contactList.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			// No selection shows a toast; exactly one passes that bean to the edit screen and
			// closes this one; two or more go to the batch upload.
			if (isSelectList.size() == 0) {
				COSToast.showNormalToast(context, "请选择要添加的学员");
			} else if (isSelectList.size() == 1) {
				intent = new Intent(context, MyStudentInfoEditActivity.class);
				intent.putExtra("currentSelTabId", currentSelTabId);
				intent.putExtra("isSelectContact", true);
				intent.putExtra("contact", isSelectList.get(0));
				startActivity(intent);
				finish();
			} else {
				EditStudent();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position indexes list directly, since the adapter was built from that same list.
		ContactBean item = list.get(position);
		item.setIsSelected(!item.isSelected()); // 将isSeslect值赋给记录
		try {
			// The selection is rebuilt from scratch, so tapping B and then A yields A before B in
			// array and isSelectList, following list order rather than tap order.
			array = new JSONArray("[]");
			isSelectList.clear();
			for (int i = 0; i < list.size(); i++) {
				ContactBean bean = list.get(i);
				if (bean.isSelected()) {
					itemMap.put("phone", bean.getPhoneNum());
					itemMap.put("name", bean.getDesplayName());
					object = new JSONObject(itemMap);
					array.put(object);
					isSelectList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	private ContactListAdapter adapter;
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty cursor leaves list untouched and sets no adapter.
			if (cursor != null && cursor.getCount() > 0) {
				contactIdMap = new HashMap<Integer, ContactBean>();
				list = new ArrayList<ContactBean>();
				cursor.moveToFirst(); // 游标移动到第一项
				// Column indexes follow the projection order: 1 name, 2 number, 3 sort key, 4
				// contact id, 5 photo id, 6 lookup key; _ID at index 0 is not read.
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					// A contact with two numbers gives two rows with the same id, for example (7,
					// X) and (7, Y); only the first row in sort order becomes a bean, so it keeps
					// number X.
					if (contactIdMap.containsKey(contactId)) {
						// 无操作
					} else {
						// 创建联系人对象
						ContactBean contact = new ContactBean();
						contact.setDesplayName(name);
						contact.setPhoneNum(number);
						contact.setSortKey(sortKey);
						contact.setPhotoId(photoId);
						contact.setLookUpKey(lookUpKey);
						contact.setIsSelected(false);
						list.add(contact);
						
						contactIdMap.put(contactId, contact);
					}

				}
				if (list.size() > 0) {
					setAdapter(list);
				}

			}
			// The cursor is closed here, after the rows have been copied into beans, and only when
			// it is non-null.
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				cursor.close();
			}
		}

		 
	}

	/**
	 * Posts uid, class and info, where info is array's string form, for example
	 * [{"phone":"…","name":"…"}].
	 */
	private void EditStudent() {
		showWaiting("");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", "" + getLoginUser().getUserId());
		params.addBodyParameter("class", "" + currentSelTabId);
		params.addBodyParameter("info", "" + array);
		getHttp().post(ClientHttpConfig.AND_OTHER_STUDENT_ALL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(FLAG, "Success!" + responseInfo.result); 
						dismissWaiting();
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							int error_no = obj.getInt("error_no");
							// error_no 1 counts as success; a non-empty fail string from data is
							// shown with a suffix, and either way the screen closes. Any other
							// code shows msg and leaves the selection in place.
							if (error_no == 1) {
								JSONObject data = obj.getJSONObject("data");
								String fail = data.getString("fail");
								if (fail.length() > 0) {
									COSToast.showNormalToast(context, fail+"已添加");
								}else {
									COSToast.showNormalToast(context, fail+"添加成功");
								}
								finish();
							} else {
								String msg = obj.getString("msg");
								COSToast.showNormalToast(context, msg);
							}

						} catch (JSONException e) {
							// A malformed response is only printed, and the waiting indicator is
							// already gone by this point.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On network failure the screen stays open with the selection kept, so
						// confirming again resends the same array.
						error.printStackTrace();
						Log.d(FLAG, "Failure!");  
						COSToast.showNormalToast(context, "没访问到接口");
						dismissWaiting();
					}
				});
	}

}
