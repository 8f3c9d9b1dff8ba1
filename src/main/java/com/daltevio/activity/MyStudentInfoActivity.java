/*
 * Shows one student's record from the server, lets the user switch into an edit mode to change it,
 * and can delete the student or start a call or text to their phone. onCreate builds the views and
 * picker lists, then getStudentInfo requests the record by sid; on success the parsed
 * OtherStudentDetailInfo replaces detailInfo and setViewData fills the fields. The "更多" menu
 * either enables the fields and shows the save button, or calls deleteStudent. The subject and
 * payment pickers write their codes into detailInfo, while name, phone, date, car type and remark
 * are read back from the views when judgeToRegister validates them and EditStudent posts them. All
 * four pickers share one PopupWindow field and one inflated list layout.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.ClassChangeAdapter;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.OtherStudentDetailInfo;
import com.daltevio.model.SelPickerItem;
import com.daltevio.parser.OtherStudentDetailInfoParser;
import com.daltevio.util.TimeUtil;
import com.daltevio.view.COSToast;
import com.daltevio.view.DateSelDialogCreator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStudentInfoActivity extends BaseActivity implements View.OnClickListener
{
	private Intent intent;
	private Context context;
	/**
	 * Shared by all four pickers: each initPopup* call replaces it with a new window over the same
	 * classView, so only the most recently built window is tracked for toggling.
	 */
	private PopupWindow classPopupWindow;
	/**
	 * Inflated once in initViews and reused as the content of every popup window.
	 */
	private View classView;
	private ListView listView;
	private TextView title_center;
	private TextView title_right;
	private TextView tv_ensure_save;
	private EditText tv_person_name;
	private TextView et_person_value;
	private EditText tv_phone;
	private EditText tv_remark_value;
	private TextView tv_sign_up_time_value;
	private TextView tv_car_type_value;
	private TextView tv_sign_up_money_value;
	private TextView tv_sub_two_time;
	private TextView tv_sub_three_time;
	private RelativeLayout rl_call;
	private RelativeLayout rl_message;

	/**
	 * Each item pairs a shown label with an alias. Menu, subject and payment aliases are parsed
	 * with Integer.parseInt in the click handlers, so they must stay numeric strings; the driver
	 * aliases are never parsed.
	 */
	private List<SelPickerItem> moreItems;
	private List<SelPickerItem>subjectItems;
	private List<SelPickerItem>driverTypeItems;
	private List<SelPickerItem>payTypeItems;
	private ClassChangeAdapter changeAdapter;

	/**
	 * Today's date as yyyy-MM-dd, passed to the date dialog as its starting value.
	 */
	private String currentDate;
	/**
	 * Holds the subject and payment codes chosen in the pickers; the whole object is replaced when
	 * GetStudent succeeds, so a choice made before that response arrives is lost.
	 */
	private OtherStudentDetailInfo detailInfo;
	private int editSubject;
	private int editPayType;
	/**
	 * Student id from the "studentInfo" extra, 0 when the extra is missing; sent with every
	 * request.
	 */
	private int sid;

	private final String FLAG = "MyStudentInfoActivity";
	private boolean isFristOnclick = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_student_infomation);
		// initViews must run first, because initDataSet calls setUnEdit, which touches the views
		// found there.
		initViews();
		initDataSet();
	}

	private void initViews()
	{
		context = this;

		title_center = (TextView)findViewById(R.id.title_center);
		title_center.setText("学员信息");

		title_right = (TextView)findViewById(R.id.title_right);
		title_right.setText("更多");

		tv_person_name = (EditText)findViewById(R.id.tv_person_name);
		et_person_value = (TextView)findViewById(R.id.et_person_value);
		tv_phone = (EditText)findViewById(R.id.tv_phone);
		tv_remark_value = (EditText)findViewById(R.id.tv_remark_value);
		tv_sign_up_time_value = (TextView)findViewById(R.id.tv_sign_up_time_value);
		tv_car_type_value = (TextView)findViewById(R.id.tv_car_type_value);
		tv_sign_up_money_value = (TextView)findViewById(R.id.tv_sign_up_money_value);
		tv_sub_two_time = (TextView)findViewById(R.id.tv_sub_two_time);
		tv_sub_three_time = (TextView)findViewById(R.id.tv_sub_three_time);
		tv_ensure_save = (TextView)findViewById(R.id.tv_ensure_save);
		// Hidden until "编辑信息" is picked; onResume treats its visibility as the edit-mode flag.
		tv_ensure_save.setVisibility(View.GONE);

		rl_call = (RelativeLayout)findViewById(R.id.rl_call);
		rl_message = (RelativeLayout)findViewById(R.id.rl_message);

		classView = getLayoutInflater().inflate(R.layout.class_change_popup, null);

		initEvent();
	}

	private void initDataSet()
	{
		// TimeUtil.longToDate takes the milliseconds as a string, hence the concatenation with "".
		currentDate = TimeUtil.longToDate(System.currentTimeMillis()+"", "yyyy-MM-dd");
		
		moreItems = new ArrayList<SelPickerItem>();
		subjectItems = new ArrayList<SelPickerItem>();
		driverTypeItems = new ArrayList<SelPickerItem>();
		payTypeItems = new ArrayList<SelPickerItem>();
		
		moreItems.add(new SelPickerItem("编辑信息", "0"));
		moreItems.add(new SelPickerItem("删除学员", "1"));
		
		subjectItems.add(new SelPickerItem("体检", "0"));
		subjectItems.add(new SelPickerItem("科目一", "1"));
		subjectItems.add(new SelPickerItem("科目二", "2"));
		subjectItems.add(new SelPickerItem("科目三", "3"));
		subjectItems.add(new SelPickerItem("科目四", "4"));
		subjectItems.add(new SelPickerItem("拿证", "5"));
		
		driverTypeItems.add(new SelPickerItem("C1", "C1"));
		driverTypeItems.add(new SelPickerItem("C2", "C2"));
		
		payTypeItems.add(new SelPickerItem("未收款", "0"));
		payTypeItems.add(new SelPickerItem("已收款", "1"));

		// 默认是不可以编辑的状态
		setUnEdit();
		detailInfo = new OtherStudentDetailInfo();
		
		// Read before getStudentInfo, which sends it as the "sid" parameter.
		sid = getIntent().getIntExtra("studentInfo", 0);
		getStudentInfo();
	}

	private void initEvent()
	{
		findViewById(R.id.title_left).setOnClickListener(this);
		tv_ensure_save.setOnClickListener(this);
		title_right.setOnClickListener(this);
		et_person_value.setOnClickListener(this);
		tv_car_type_value.setOnClickListener(this);
		tv_sign_up_money_value.setOnClickListener(this);
		rl_call.setOnClickListener(this);
		rl_message.setOnClickListener(this);
		tv_sign_up_time_value.setOnClickListener(this);
	}
	
	/**
	 * Enables the seven editable fields. A disabled Android view does not run its click listener,
	 * so this also unlocks the picker and date-dialog taps wired in initEvent.
	 */
	private void setEdit()
	{
		tv_person_name.setEnabled(true);
		et_person_value.setEnabled(true);
		tv_phone.setEnabled(true);
		tv_remark_value.setEnabled(true);
		tv_sign_up_time_value.setEnabled(true);
		tv_car_type_value.setEnabled(true);
		tv_sign_up_money_value.setEnabled(true);
	}
	
	private void setUnEdit()
	{
		tv_person_name.setEnabled(false);
		et_person_value.setEnabled(false);
		tv_phone.setEnabled(false);
		tv_remark_value.setEnabled(false);
		tv_sign_up_time_value.setEnabled(false);
		tv_car_type_value.setEnabled(false);
		tv_sign_up_money_value.setEnabled(false);
	}

	/**
	 * MORE的弹出框
	 * @param v
	 */
	private void showMorePopup(View v)
	{
		// Toggle: while the shared window is showing, a tap only closes it; otherwise a fresh
		// window is built and anchored below v.
		if (classPopupWindow != null&& classPopupWindow.isShowing())
			classPopupWindow.dismiss();
		else
		{
			initPopupMore(v);
			classPopupWindow.showAsDropDown(v);
		}
	}

	private void initPopupMore(View v)
	{
		listView = (ListView)classView.findViewById(R.id.class_select_list);
		// Sized from the title_right view: twice its width and twice its height, room for the two
		// menu rows.
		classPopupWindow = new PopupWindow(classView,title_right.getWidth()*2,title_right.getHeight()*2);
		classPopupWindow.setFocusable(true);
		// Giving the focusable window a background lets outside touches and Back dismiss it.
		classPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		changeAdapter = new ClassChangeAdapter(context, moreItems);
		listView.setAdapter(changeAdapter);
		listView.measure(0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (classPopupWindow != null)
				{
					classPopupWindow.dismiss();
				}
				// The alias picks the action: position 0 has alias "0" and enters edit mode,
				// position 1 has alias "1" and calls deleteStudent.
				int select = Integer.parseInt(moreItems.get(position)
						.getItemAlias());
				switch (select)
				{
					case 0:
						
						// Showing the save button puts the screen in edit mode, which also stops
						// onResume from reloading the fields.
						tv_ensure_save.setVisibility(View.VISIBLE);
						setEdit();

						break;
					case 1:
						tv_ensure_save.setVisibility(View.GONE);
						deleteStudent();
						
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * 科目的弹出框
	 * @param v
	 */
	private void showSubPopup(View v)
	{
		if (classPopupWindow != null&& classPopupWindow.isShowing())
			classPopupWindow.dismiss();
		else
		{
			initPopupSub(v);
			classPopupWindow.showAsDropDown(v);
		}
	}
	
	private void initPopupSub(View v)
	{
		listView = (ListView)classView.findViewById(R.id.class_select_list);
		// Width is six fifths of title_right with integer math (a width of 100 gives 120); height
		// is six times its height, one row per subject item.
		classPopupWindow = new PopupWindow(classView,title_right.getWidth()*6/5,title_right.getHeight()*6);
		classPopupWindow.setFocusable(true);
		classPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		changeAdapter = new ClassChangeAdapter(context, subjectItems);
		listView.setAdapter(changeAdapter);
		listView.measure(0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (classPopupWindow != null)
				{
					classPopupWindow.dismiss();
				}
				et_person_value.setText(subjectItems.get(position).getItemName());
				// Stores the numeric subject code; EditStudent sends it as the "class" parameter.
				detailInfo.setSubject(Integer.parseInt(subjectItems.get(position).getItemAlias()));
			}
		});
	}

	/**
	 * C1 C2
	 * @param v
	 */
	private void showDriverPopup(View v)
	{
		if (classPopupWindow != null&& classPopupWindow.isShowing())
			classPopupWindow.dismiss();
		else
		{
			initPopupDriver(v);
			classPopupWindow.showAsDropDown(v);
		}
	}
	
	private void initPopupDriver(View v)
	{
		listView = (ListView)classView.findViewById(R.id.class_select_list);
		classPopupWindow = new PopupWindow(classView,title_right.getWidth()*6/5,title_right.getHeight()*2);
		classPopupWindow.setFocusable(true);
		classPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		changeAdapter = new ClassChangeAdapter(context, driverTypeItems);
		listView.setAdapter(changeAdapter);
		listView.measure(0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (classPopupWindow != null)
				{
					classPopupWindow.dismiss();
				}
				// Only the label changes; EditStudent reads drive_type back from this view's text.
				tv_car_type_value.setText(driverTypeItems.get(position).getItemName());
			}
		});
	}
	
	//已收款还是未收款
	private void showPayPopup(View v)
	{
		if (classPopupWindow != null&& classPopupWindow.isShowing())
			classPopupWindow.dismiss();
		else
		{
			initPopupPay(v);
			classPopupWindow.showAsDropDown(v);
		}
	}
	
	private void initPopupPay(View v)
	{
		listView = (ListView)classView.findViewById(R.id.class_select_list);
		classPopupWindow = new PopupWindow(classView,title_right.getWidth()*6/5,title_right.getHeight()*2);
		classPopupWindow.setFocusable(true);
		classPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		changeAdapter = new ClassChangeAdapter(context, payTypeItems);
		listView.setAdapter(changeAdapter);
		listView.measure(0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (classPopupWindow != null)
				{
					classPopupWindow.dismiss();
				}
				tv_sign_up_money_value.setText(payTypeItems.get(position).getItemName());
				// Stores 0 or 1, which EditStudent sends as "financial_status".
				detailInfo.setFinancial_status(Integer.parseInt(payTypeItems.get(position).getItemAlias()));
			}
		});
	}

	/**
	 * 获取到了学员的信息
	 * StudentOther/GetStudent 
	 */
	private void getStudentInfo()
	{
		// The waiting dialog is dismissed in both onSuccess and onFailure.
		showWaiting("");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", "" + getLoginUser().getUserId());
		params.addQueryStringParameter("sid", "" + sid);
		// The current time in milliseconds makes every request URL different.
		params.addQueryStringParameter("flag", "" + System.currentTimeMillis());
		
		getHttp().get(ClientHttpConfig.GET_STUDENt_DETAIL, params, new RequestCallBack<String>()
		{

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				Log.d(FLAG, "Success!"+responseInfo.result);
				dismissWaiting();
				try
				{
					JSONObject obj = new JSONObject(responseInfo.result);
					// Only error_no 1 counts as success; any other value leaves the views as they
					// are with no message, and a missing key throws a JSONException that is caught
					// below.
					if(obj.getInt("error_no") == 1){
						String json = obj.getString("data");
						// Replaces the whole object, including any subject or payment codes set by
						// the pickers.
						detailInfo = OtherStudentDetailInfoParser.parser(json);
						
						setViewData();
					}
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				error.printStackTrace();
				Log.d(FLAG, "Failure!");
				dismissWaiting();
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// This runs on every resume, including the first one, before GetStudent has answered. That
		// is why detailInfo must already hold an empty object from initDataSet. While editing (the
		// save button shown), coming back from the dialer or SMS app keeps the unsaved fields.
		if (tv_ensure_save.getVisibility() != View.VISIBLE)
			setViewData();
	}
	
	/**
	 * Copies detailInfo into the views, turning the subject and payment codes into labels.
	 */
	private void setViewData()
	{
		tv_person_name.setText(detailInfo.getReal_name());
		
		String currentSub = "体检";
		int subject= detailInfo.getSubject();
		// 0–5 have labels here, as in the subject picker. Any other value keeps the 体检 label.
		switch (subject)
		{
			case 0:
				currentSub = "体检";
				break;
			case 1:
				currentSub = "科目一";
				break;
			case 2:
				currentSub = "科目二";
				break;
			case 3:
				currentSub = "科目三";
				break;
			case 4:
				currentSub = "科目四";
				break;
			case 5:
				currentSub = "拿证";
				break;
			default:
				break;
		}
		
		et_person_value.setText(currentSub);
		tv_phone.setText(detailInfo.getPhone());
		tv_remark_value.setText(detailInfo.getRemark());
		// The stored signup time is formatted as yyyy-MM-dd before display.
		tv_sign_up_time_value.setText(TimeUtil.format(detailInfo.getSignup_time(), "yyyy-MM-dd"));
		tv_car_type_value.setText(detailInfo.getDrive_type());
		
		// Codes 0 and 1 have labels; any other payment code keeps the 未付款 label.
		String payType = "未付款";
		int payStatus = detailInfo.getFinancial_status();
		switch (payStatus)
		{
			case 0:
				payType = "未付款";
				break;
			case 1:
				payType = "已付款";
				break;
			default:
				break;
		}
		tv_sign_up_money_value.setText(payType);
		// Hours are placed inside a sentence, for example 12 gives "科目二积累：12学时".
		tv_sub_two_time.setText("科目二积累：" + detailInfo.getSubject_two_hours() + "学时");
		tv_sub_three_time.setText("科目三积累：" + detailInfo.getSubject_three_hours() + "学时");
	}
	
	/**
	 * 删除学员
	 * StudentOther/DeleteStudent
	 */
	private void deleteStudent()
	{
		showWaiting("");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", "" + getLoginUser().getUserId());
		params.addQueryStringParameter("sid", "" + sid);
		
		getHttp().get(ClientHttpConfig.DELETE_OTHER_STUDENT, params, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				Log.d(FLAG, "Success!"+responseInfo.result);
				dismissWaiting();
				try
				{
					JSONObject obj = new JSONObject(responseInfo.result);
					// On success the screen closes right after the toast, returning to the
					// previous screen.
					if(obj.getInt("error_no") == 1){
						COSToast.showNormalToast(context, "删除成功");
						finish();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				error.printStackTrace();
				Log.d(FLAG, "Failure!");
				dismissWaiting();
			}
		});
	}

	/**
	 * 校验输入后修改学员信息
	 */
	private void judgeToRegister()
	{
		// Everything except the subject and payment codes is taken from the visible text, so the
		// request carries whatever the user typed.
		String name = tv_person_name.getText().toString();
		String phone = tv_phone.getText().toString();
		String signup_time = tv_sign_up_time_value.getText().toString();
		String drive_type = tv_car_type_value.getText().toString();
		String remark = tv_remark_value.getText().toString();

		// Checks run in order and the first failure shows a toast and stops; drive type and remark
		// are not checked and may be empty.
		if (name.equals(""))
		{
			COSToast.showNormalToast(this, "请输入学员姓名");
		}
		else if ((phone.length() != 11) || !phone.startsWith("1"))
		{

			COSToast.showNormalToast(this, "请输入正确手机号码");
		}
		else if (signup_time.equals(""))
		{

			COSToast.showNormalToast(this, "请输入报名时间");
		}
		else
		{
			// Hides the keyboard before the waiting dialog and request.
			dismissKeyBoard(tv_sign_up_time_value);
			EditStudent(name, phone, signup_time, drive_type,remark);
		}
	}
	
	/**
	 * 修改学员信息
	 * @param name
	 * @param phone	
	 * @param signup_time
	 * @param drive_type
	 * @param remark
	 */
	private void EditStudent(String name, String phone, String signup_time,String drive_type,String remark)
	{
		showWaiting("");
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", "" + getLoginUser().getUserId());
		params.addQueryStringParameter("sid", "" + sid);
		params.addQueryStringParameter("name", "" + name);
		params.addQueryStringParameter("phone", "" + phone);
		// Subject and payment come from detailInfo, not the views: either the loaded values or the
		// latest picker choices.
		params.addQueryStringParameter("class", "" + detailInfo.getSubject());
		params.addQueryStringParameter("signup_time", "" + signup_time);
		params.addQueryStringParameter("financial_status", "" + detailInfo.getFinancial_status());
		params.addQueryStringParameter("drive_type", "" + drive_type);
		// Unlike the lines above, remark is added without the "" prefix.
		params.addQueryStringParameter("remark", remark);
		
		// Sent as a POST, while the load and delete requests use GET.
		getHttp().post(ClientHttpConfig.EDIT_OTHER_STUDENT, params, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				Log.d(FLAG, "Success!"+responseInfo.result);
				dismissWaiting();
				try
				{
					JSONObject obj = new JSONObject(responseInfo.result);
					if(obj.getInt("error_no") == 1){
						COSToast.showNormalToast(context, "修改成功");
						// Closing on success means the edited values are not shown again on this
						// screen.
						finish();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				error.printStackTrace();
				Log.d(FLAG, "Failure!");
				dismissWaiting();
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.tv_car_type_value:
				showDriverPopup(view);
				break;
				
			case R.id.et_person_value:
				showSubPopup(view);
				break;
				
			case R.id.tv_sign_up_time_value:
				// Only reachable in edit mode, because setUnEdit disables this view.
				showDateSelDialog(tv_sign_up_time_value,currentDate);
				break;
				
			case R.id.tv_sign_up_money_value:
				showPayPopup(view);
				break;
				
			case R.id.tv_ensure_save:
				judgeToRegister();
				break;
			case R.id.rl_call:
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ tv_phone.getText().toString()));
				startActivity(intent);
				break;

			case R.id.rl_message:
				Uri smsToUri = Uri.parse("smsto:"+tv_phone.getText().toString());
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				// Opens the messaging app addressed to the phone field's number with an empty
				// body.
				mIntent.putExtra("sms_body", "");
				startActivity(mIntent);
				break;
			case R.id.title_left:
				finish();
				break;
			case R.id.title_right:
				showMorePopup(view);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 选择时间的
	 * @param dateText
	 * @param currentDate
	 */
	private void showDateSelDialog(View dateText, String currentDate)
	{
		DateSelDialogCreator creator = new DateSelDialogCreator();
		creator.setOnEnsureListener(new DateSelDialogCreator.OnEnsureListener() {
			@Override
			public void ensure(String date) {
				// Writes to tv_sign_up_time_value directly; dateText only supplies its id to
				// createDialog.
				tv_sign_up_time_value.setText(date);
			}
		});
		creator.createDialog(this, currentDate, dateText.getId()).show();
	}
}
