/*
 * Shows one day's schedule of driving-lesson appointments for subject two or subject three,
 * fetched over HTTP and drawn into a ListView with a header (subject tabs, date label, calendar
 * link) and a footer (add button). The day shown lives in currentPageTime; swipes move it one day
 * at a time, and the calendar screen can set it directly. Each change of day, billing mode or edit
 * result refetches or patches the shared appointmentGroup, and setListData rebuilds the adapter
 * from it. Today's server JSON is cached in shared preferences per user, so startup can draw the
 * cached list before the network reply replaces it.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.AppointmentAdapter;
import com.daltevio.animation.ExpandAnimation;
import com.daltevio.application.InitApplication;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.Appointment;
import com.daltevio.model.AppointmentGroup;
import com.daltevio.model.AppointmentItem;
import com.daltevio.model.CalendarItem;
import com.daltevio.model.Param;
import com.daltevio.parser.AppointmentParser;
import com.daltevio.util.DipPixelUtil;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.util.TimeUtil;
import com.daltevio.view.AppointmentModifySelDialogCreator;
import com.daltevio.view.COSToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks, list taps and long presses itself, and reads raw touch events in
 * dispatchTouchEvent to detect day-switching swipes.
 */
public class AppointmentActivity extends BaseActivity implements View.OnClickListener,
AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	
	private Context context;
	private Intent intent;  // Intent对象，用于页面任务页面之间的跳转操作
	private LayoutInflater inflater;
	private ListView lv_appointment;  // 显示服务数据列表
	private ProgressBar pb_data_loading;  // 加载进度条对象
	private TextView tv_date_notice;  // 安排时间提醒TextView
	private ImageView iv_notice;  // 提醒图片
	private View headerView;  // 标题View
	private View footerView;  // 底部View，此处为底部"空"布局
	private RelativeLayout rl_add_case;  // 底部"添加"按钮区域
	private LinearLayout title_center;  // 标题中间区域，用于切换计费方式
	private TextView title_center_left, title_center_right;  // 标题中间区域左右提示TextView
	private RelativeLayout rl_subject_two, rl_subject_three;  // 科二与科三切换按钮区域
	private ImageView iv_subject_two_mark, iv_subject_three_mark;
	private View v_guide;  // 引导页
	/**
	 * Epoch milliseconds of the day on display; it starts at the moment of creation and is sent to
	 * the server in seconds.
	 */
	private long currentPageTime = System.currentTimeMillis();  // 当前页面显示服务的时间
	private final int ITEM_SUB_TWO = 2;  // 顶部导航条，科目二选项
	private final int ITEM_SUB_THREE = 3;  // 顶部导航条，科目三选项
	/**
	 * Holds ITEM_SUB_TWO or ITEM_SUB_THREE and picks which Appointment of appointmentGroup is
	 * listed, long-pressed and patched on return from the edit screen.
	 */
	private int curSelClass;  // 当前选中界面类型
	/**
	 * Flags from the server's "check" object; a value of 1 shows the mark image on that subject's
	 * tab.
	 */
	private int physical_mark = 0;
	private int subject_two_mark = 0;	
	private int subject_three_mark = 0;
	/**
	 * Set on long press to the row position minus one, because the header view occupies list
	 * position 0. It is read again in onActivityResult for REQUEST_MODIFY.
	 */
	private int modifyItemIndex = 0;
	private final int REQUEST_CALENDAR = 0;  // 日历界面返回请求Code
	private final int REQUEST_ADD = 1;  // 服务添加界面返回请求Code
	private final int REQUEST_MODIFY = 2;  // 服务修改界面返回请求Code
	private final int SET_MEAL_FULFILLED = 0;
	private final int SET_MEAL_CLASS = 1;
	/**
	 * SET_MEAL_FULFILLED or SET_MEAL_CLASS, sent as the "type" query parameter; it is 0
	 * (fulfilled) until a title tab is tapped.
	 */
	private int currentMeal; // 当前页面显示计费方式
	
	private List<CalendarItem> calendarItems;  // 日历列表信息
	/**
	 * Replaced wholesale by each successful fetch, so code that keeps a reference to one of its
	 * item lists must not outlive a refresh.
	 */
	private AppointmentGroup appointmentGroup;  // 封装的服务类型实体
	private List<AppointmentItem> appointmentItems;  // Adapter数据为空时，显示空数据
	private AppointmentAdapter adapter;  // 适配器类
	/**
	 * Fixed once at creation; it is the cache key, and the fetch only writes the cache when the
	 * page date equals it.
	 */
	private String todayDate = "";  // 当前日期
	private final String FLAG = "AppointmentActivity";  // 调试标题
	/**
	 * Static and assigned in initDataSet from dp values, so they are zero until onCreate has run.
	 */
	private static int Y_LIMIT_DISTANCE;  // Y轴允许的距离, px为单位
	private static int X_LIMIT_DISTANCE;  // X轴允许的距离, px为单位
	// 手势相关属性
	private float mThisTouchX = 0, mThisTouchY = 0;  // 当前触摸时X,Y轴坐标点
	private float mLastTouchX = 0, mLastTouchY = 0;  // 上次触摸时X,Y轴坐标点
	private long downTime, upTime;
	/**
	 * Set by the up event that recognised a swipe and cleared before that same event returns, so
	 * it never carries over to the next gesture.
	 */
	private boolean isFling = false;  // 本次是否为滑动
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private final long dayTime = 86400000L;  // 一天的毫秒数
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code matches a startActivityForResult call in this class: calendar
		// selection, add, or edit.
		switch (requestCode) {
		case REQUEST_CALENDAR:  // 日历界面
			if (data != null) {
				CalendarItem item = (CalendarItem)data.getSerializableExtra("calendar");  // 获取用户在日历界面选中的选项
				Log.d("tag", item.getDate().getTime() + "");
				String curPageDate = TimeUtil.longToDate(currentPageTime + "",
						"yyyy-MM-dd");
				String curSelDate = TimeUtil.longToDate(item.getDate().getTime() + "", 
						"yyyy-MM-dd");
				// 与user选中时间不同的时候
				if (!curPageDate.equals(curSelDate)) {
					currentPageTime = item.getDate().getTime();
					doWithSwitchDayData();
				}
			}
			break;
		case REQUEST_ADD:  // 服务添加界面
		case REQUEST_MODIFY:  // 服务修改界面
			// Stays an empty list only if curSelClass is neither subject, so the later list
			// operations never see null.
			List<AppointmentItem> items = new ArrayList<AppointmentItem>();  // 保存对应科目的约车或培训信息
			switch (curSelClass) {  // 选择对应科目Item
			case ITEM_SUB_TWO:  // 科目二
				items = appointmentGroup.getSubject_two().getItems();
				break;
			case ITEM_SUB_THREE:  // 科目三
				items = appointmentGroup.getSubject_three().getItems();
				break;
			}
			if (data != null) {  // 如果用户进行了某个服务的添加或修改
				AppointmentItem item = (AppointmentItem) data.
						getSerializableExtra("result");  // 用户添加或修改后的服务信息
				if (requestCode == REQUEST_MODIFY) {  // 如果是在修改服务或删除服务
					// Reuses the server id of the entry being replaced and reinserts at the same
					// index, so the row keeps its position. The status request that follows then
					// toggles the returned item's status on the server.
					item.setItemId(items.remove(modifyItemIndex).getItemId());
					items.add(modifyItemIndex, item);
					showWaiting("");
					modifyAppointmentStatus(item, item.getStatus(), false);
				} else {  // 如果是添加服务
					items.add(item);
				}
				judgeShowAddNotice(items);  // 判断底部"添加"提示区域是否需要显示
				adapter.notifyDataSetChanged();
			} else {  // 如果只是修改服务的状态
				// No result data means the edit screen was left without saving. The modify flow
				// had already switched the item to status 2 before opening it, so a status of 2 is
				// sent back through the toggle, which maps it to 1.
				if (requestCode == REQUEST_MODIFY) {
					AppointmentItem item = items.get(modifyItemIndex);
					if (item.getStatus() == 2) {
						showWaiting("");
						modifyAppointmentStatus(item, item.getStatus(), false);
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment);
		// Views must exist first, because initDataSet builds the adapter on lv_appointment and
		// reads v_guide's visibility.
		initViews();  // 初始化界面
		initDataSet();  // 初始化数据
		getNotificationManager().cancel(Constants.FLAG_NEW_APPOINTMENT);  // 取消Notification的显示
	}
	
	/**
	 * 初始化所有自定义Views
	 */
	private void initViews() {
		context = this;
		inflater = getLayoutInflater();
		v_guide = findViewById(R.id.v_guide);
		primaryViewInit();
		setPrimaryViewListener();
		// The guide's visibility set here decides in initDataSet whether data is loaded now or
		// after the guide is dismissed.
		if (SharedPreferencesUtil.isFirstDownload(context)) {  // 首次下载时需要显示引导界面
			v_guide.setVisibility(View.VISIBLE);
		} else {
			v_guide.setVisibility(View.GONE);
		}
		initEvent();
	}
	
	/**
	 * 初始化主要View
	 */
	private void primaryViewInit() {
		title_center = (LinearLayout)findViewById(R.id.title_center);
		title_center_left = (TextView)findViewById(R.id.title_center_left);
		title_center_right = (TextView)findViewById(R.id.title_center_right);
		lv_appointment = (ListView)findViewById(R.id.lv_appointment);
		pb_data_loading = (ProgressBar)findViewById(R.id.pb_data_loading);
		// Inflated with no parent; they are attached to the list as header and footer in
		// setPrimaryViewListener.
		headerView = inflater.inflate(R.layout.item_appointment_header, null);
		footerView = inflater.inflate(R.layout.item_appointment_footer, null);
	}
	
	/**
	 * 初始化头部与底部View，并添加到列表
	 */
	private void setPrimaryViewListener() {
		tv_date_notice = (TextView)headerView.findViewById(R.id.tv_date_notice);  // 初始化"安排日期时间提醒"提升TextView
		iv_subject_two_mark = (ImageView) headerView.findViewById(R.id.iv_subject_two_mark);
		iv_subject_three_mark = (ImageView) headerView.findViewById(R.id.iv_subject_three_mark);
		rl_subject_two = (RelativeLayout)headerView.findViewById(R.id.rl_subject_two);
		rl_subject_three = (RelativeLayout)headerView.findViewById(R.id.rl_subject_three);
		// The subject marks stay hidden until a fetch reports a flag of 1 for that subject.
		iv_subject_two_mark.setVisibility(View.INVISIBLE);
		iv_subject_three_mark.setVisibility(View.INVISIBLE);
		iv_notice = (ImageView)footerView.findViewById(R.id.iv_notice);  // 添加手指提醒内容实例化
		rl_add_case = (RelativeLayout)footerView.findViewById(R.id.rl_add_case);
		// Passing false makes header and footer non-selectable, so item click positions start at
		// 1. Both run before any setAdapter call, which ListView required on older platform
		// versions.
		lv_appointment.addHeaderView(headerView, null, false);  // 将服务表头部标题设置
		lv_appointment.addFooterView(footerView, null, false);  // 将服务表底部添加课程内容设置
	}
	
	/**
	 * 成员变量赋值
	 */
	private void initDataSet() {
		todayDate = TimeUtil.longToDate(System.currentTimeMillis() + "", "yyyy-MM-dd");
		// 初始化手势属性
		Y_LIMIT_DISTANCE = DipPixelUtil.dip2px(context, 80);
		X_LIMIT_DISTANCE = DipPixelUtil.dip2px(context, 120);
		//每次都进入科二界面
		curSelClass = ITEM_SUB_TWO;
		initDateDataList();  // 获取当前周的信息, 用于显示在日历提醒中
		appointmentGroup = new AppointmentGroup();
		appointmentItems = new ArrayList<AppointmentItem>();
		// Installs an empty adapter first; the next two lines then replace it with one backed by
		// appointmentItems.
		setListData(new ArrayList<AppointmentItem>(), false);
		adapter = new AppointmentAdapter(context,getAdjustment(), appointmentItems);
		lv_appointment.setAdapter(adapter);
		headerBtnClick(rl_subject_two);
		// 是否进行数据获取
		if (v_guide.getVisibility() != View.VISIBLE) {
			String json = SharedPreferencesUtil
					.getAppointmentList(context, getLoginUser().getUserId(), todayDate);
			appointmentGroup = AppointmentParser.parser(json);  // 将json package成AppointmentGroup对象
			setViewData(); // 加载缓存界面,与网络返回界面无冲突
			// With a non-empty cache the cached list is already on screen, so the refresh runs
			// without a blocking dialog; with an empty cache the waiting dialog covers the first
			// load.
			if (json.length() != 0) {
				getData(false);  // 显示界面且不显示等待框，直接加载数据
			} else {
				getData(true);  // 显示等待框，显示数据
			}
		}
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvent() {
		v_guide.setOnClickListener(this);
		title_center_left.setOnClickListener(this);
		title_center_right.setOnClickListener(this);
		lv_appointment.setOnItemClickListener(this);
		lv_appointment.setOnItemLongClickListener(this);
		rl_add_case.setOnClickListener(this);
		rl_subject_two.setOnClickListener(this);
		rl_subject_three.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		headerView.findViewById(R.id.tv_appointment_calendar).setOnClickListener(this);
	}
	
	/**
	 * 判断是否显示"添加课程"提示，用户可根据这个安排课程行程
	 * @param appointmentItems 约车或培训服务列表
	 */
	private void judgeShowAddNotice(List<AppointmentItem> appointmentItems) {
		// The pointing-hand hint under the add button appears only when the given list has no
		// items.
		if (appointmentItems.size() > 0) {
			iv_notice.setVisibility(View.GONE);  // 服务列表中存在数据，"添加课程"提示小手隐藏
		} else {
			iv_notice.setVisibility(View.VISIBLE);  // 服务列表中不存在数据，"添加课程"提示小手显示
		}
	}
	
	/**
	 * 获取计费信息
	 */
	private void getUnitPrice() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("class", curSelClass + "");
		params.addQueryStringParameter("uid", InitApplication.getInstance().getLoginUser().getUserId() + "");
		getHttp().get(ClientHttpConfig.GET_CLASS_UNIT_PRICE, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.d(FLAG, "Success!"+stringResponseInfo.result);
				dismissWaiting();
				try{
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					if(obj.getInt("error_no") == 1){
						intent.putExtra("classId", curSelClass);
						intent.putExtra("time", currentPageTime);
						intent.putExtra("currentMeal", currentMeal);
						startActivityForResult(intent, REQUEST_ADD);		
					} else {
						COSToast.showNormalToast(context, obj.getString("msg"));
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				Log.d(FLAG, "Failure!");
				dismissWaiting();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both title tabs recolour the pair, swap the background, set currentMeal and refetch the
		// same day with the waiting dialog.
		case R.id.title_center_left:  // 标题左侧区域
				title_center_left.setTextColor(context.getResources().getColor(R.color.rgb_255_255_255));
				title_center_right.setTextColor(context.getResources().getColor(R.color.gray_title));
				title_center.setBackgroundResource(R.drawable.appoint_title_center_left);
				currentMeal = SET_MEAL_FULFILLED;
				getData(true);
			break;
		case R.id.title_center_right:  // 标题右侧区域
				title_center_left.setTextColor(context.getResources().getColor(R.color.gray_title));
				title_center_right.setTextColor(context.getResources().getColor(R.color.rgb_255_255_255));
				title_center.setBackgroundResource(R.drawable.appoint_title_center_right);
				currentMeal = SET_MEAL_CLASS;
				getData(true);
			break;
		case R.id.title_left:
			finish();
			break;
		case R.id.rl_add_case:  // "添加课程"图标
			// The intent is assigned before branching because getUnitPrice's callback fills and
			// launches this same field.
			intent = new Intent(context, AppointmentPlanAddActivity.class);
			if (currentMeal == SET_MEAL_CLASS) {				
				getUnitPrice();
			} else {
				intent.putExtra("classId", curSelClass);
				intent.putExtra("time", currentPageTime);
				intent.putExtra("currentMeal", currentMeal);
				startActivityForResult(intent, REQUEST_ADD);
			}
			break;
		case R.id.tv_appointment_calendar:  // 跳转到日历界面
			intent = new Intent(context, AppointmentCalendarActivity.class);
			// Sends the 21-day list built by initDateDataList; curType is 1 for fulfilled billing
			// and 2 for per-class billing.
			intent.putExtra("dateArray", calendarItems.toArray());
			intent.putExtra("curPageTime", currentPageTime);  // 将当前页面时间传递过去
			if(currentMeal == SET_MEAL_FULFILLED){
				intent.putExtra("curType", 1);	
			} else {
				intent.putExtra("curType", 2);
			}
			
			intent.putExtra("curClass", curSelClass);
			startActivityForResult(intent, REQUEST_CALENDAR);
			break;
		case R.id.rl_subject_two:  // 科二	
			// Repeated taps on the current tab do nothing. Switching also hides that tab's mark,
			// since its items are now being viewed.
			if (curSelClass != ITEM_SUB_TWO) {
				curSelClass = ITEM_SUB_TWO;
				headerBtnClick(rl_subject_two);
				setListDataDelay(appointmentGroup.getSubject_two());
				iv_subject_two_mark.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.rl_subject_three:
			if (curSelClass != ITEM_SUB_THREE) {
				curSelClass = ITEM_SUB_THREE;
				headerBtnClick(rl_subject_three);
				setListDataDelay(appointmentGroup.getSubject_three());
				iv_subject_three_mark.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}
	
	/**
	 * 选择科目按钮
	 * @param view
	 */
	private void headerBtnClick(View view) {
		// Clears both tabs before selecting the given one, so exactly one tab is selected
		// afterwards.
		rl_subject_two.setSelected(false);
		rl_subject_three.setSelected(false);
		view.setSelected(true);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		long curTime = System.currentTimeMillis();
		// Position minus one skips the header row to reach the adapter's own index.
		AppointmentItem item = (AppointmentItem) adapter.getItem(position - 1);
		// Ignores taps on the same item within 500 ms, which covers the 300 ms expand animation,
		// so a second tap cannot toggle the state mid-animation.
		if (curTime - item.getClickTime() >= 500) {
			item.setClickTime(curTime);
			View rl_content = view.findViewById(R.id.ll_container);
			ExpandAnimation expandAni = new ExpandAnimation(rl_content, 300);
			rl_content.startAnimation(expandAni);
			ImageView iv_status = (ImageView) view.findViewById(R.id.iv_status);
			item.setOpen(!item.isOpen());
			// The status icon turns 0→135 degrees when opening and -135→0 when closing, so each
			// toggle ends at a fixed angle whatever the view held before.
			if (item.isOpen()) {
				AnimatorSet set = new AnimatorSet();
				set.playTogether(
				   ObjectAnimator.ofFloat(iv_status, "rotation", 0, 135));
				set.setDuration(300).start();
	        } else {
	        	AnimatorSet set = new AnimatorSet();
	        	set.playTogether(
				   ObjectAnimator.ofFloat(iv_status, "rotation", -135, 0));
				set.setDuration(300).start();
	        }
		}	
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		List<AppointmentItem> items = null;
		switch (curSelClass) {
		case ITEM_SUB_TWO:
			items = appointmentGroup.getSubject_two().getItems();
			break;
		case ITEM_SUB_THREE:
			items = appointmentGroup.getSubject_three().getItems();
			break;
		}
		// Stays null only for an unknown subject value; then the long press is still consumed but
		// no dialog opens.
		if (items != null) {
			modifyItemIndex = position - 1;
			showModifySelDialog(items.get(modifyItemIndex));
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	/**
	 * 显示服务编辑或删除——对话框选择
	 */
	private void showModifySelDialog(final AppointmentItem item) {
		final AppointmentModifySelDialogCreator creator = 
				new AppointmentModifySelDialogCreator();
		creator.setOnSelItemListener(new AppointmentModifySelDialogCreator.OnSelItemListener() {
			
			@Override
			public void modify() {
				// Items with bound students cannot be edited and only get a toast. Otherwise an
				// item not yet in status 2 is first switched on the server, and the editor opens
				// from that request's success callback.
				if (item.getStudentInfos().size() > 0) {  // 已经有学员绑定，不能修改信息
					COSToast.showNormalToast(context, "此约车安排已有学员");
				} else {  // 没有学员，可以修改信息
					if (item.getStatus() != 2) {
						showWaiting("");
						modifyAppointmentStatus(item, item.getStatus(), true);  // 将服务状态修改为无效，再进入修改界面
					} else {  // 此服务本来就是无效状态
						jumpToModifyAppointment(item);
					}
				}
				creator.dismissDialog();
			}
		});
		creator.createDialog(context).show();
	}
	
	/**
	 * 跳转到编辑服务界面
	 */
	private void jumpToModifyAppointment(AppointmentItem item) {
		intent = new Intent(context, AppointmentPlanAddActivity.class);
		// type 1 opens the add screen in edit mode; its result returns through onActivityResult as
		// REQUEST_MODIFY.
		intent.putExtra("type", 1);  // 传递type值为修改
		intent.putExtra("info", item);
		intent.putExtra("classId", curSelClass);
		intent.putExtra("time", currentPageTime);
		intent.putExtra("currentMeal", currentMeal);
		startActivityForResult(intent, REQUEST_MODIFY);	
	}
	
	/**
	 * 获取转轴动画
	 * 
	 * @param fromDegrees 起始角度
	 * @param toDegrees 结束角度
	 * @param durationMillis 动画时间
	 * @return 转轴动画
	 */
	private Animation getRotateAnimation(float fromDegrees, float toDegrees, 
			int durationMillis) {
		// Pivots at the centre of the view (0.5 of its own width and height), and setFillAfter
		// keeps the final angle after the animation ends.
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}
	
	/**
	 * 初始化日期时间数据
	 */
	private void initDateDataList() {
		// Builds three calendar weeks starting on this week's Sunday, because Calendar.DAY_OF_WEEK
		// is 1 for Sunday. On a Wednesday (4) the first loop inserts 3 earlier days at index 0,
		// giving ascending order, then adds today, then 21 − 4 = 17 later days: 21 items in all.
		// The last item bounds forward swipes.
		calendarItems = new ArrayList<CalendarItem>();
		Calendar calendar = Calendar.getInstance();
		Date today = new Date();
		calendar.setTime(today);
		int todayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		for (int i = 0; i < todayOfWeek - 1; ++i) {
			calendar.add(Calendar.DATE, -1);
			Date date = calendar.getTime();
			calendarItems.add(0, new CalendarItem(date, false));
		}
		calendarItems.add(new CalendarItem(today, false));
		calendar.setTime(today);
		for (int i = 0; i < 21 - todayOfWeek; ++i) {
			calendar.add(Calendar.DATE, 1);
			Date date = calendar.getTime();
			calendarItems.add(new CalendarItem(date, false));
		}
	}
	
	/**
	 * 设置数据信息
	 */
	private void setViewData() {
		Appointment appointment = null;
		switch (curSelClass) {
		case ITEM_SUB_TWO:
			appointment = appointmentGroup.getSubject_two();
			break;
		case ITEM_SUB_THREE:
			appointment = appointmentGroup.getSubject_three();
			break;
		}
		// Marking the subject as requested lets a later tab switch render it at once instead of
		// through the 400 ms delayed path.
		if (appointment != null) {
			appointment.setRequested(true);
			setListData(appointment.getItems(), true);
		}
	}
	
	/**
	 * 显示/隐藏加载圆形进度条
	 * 
	 * @param isShow 圆形进度条是否显示：true，显示；false,隐藏
	 */
	private void showLoadingPb(boolean isShow) {
		// Showing is instant; hiding fades alpha from 1 to 0.5 over 300 ms and sets the bar to
		// GONE when the fade ends.
		if (isShow) {
			pb_data_loading.setVisibility(View.VISIBLE);
		} else {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
					ObjectAnimator.ofFloat(pb_data_loading, "alpha", 1, 0.5f));
			TimeUtil.longToDate(System.currentTimeMillis() + "", "yyyy-MM-dd");
			// 隐藏时有hidden动画，显示时不需要
			set.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					pb_data_loading.setVisibility(View.GONE);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			set.setDuration(300).start();
		}
	}
	
	/**
	 * 选择科目2和科目3添加列表更新
	 * @param appointment
	 */
	private void setListDataDelay(final Appointment appointment) {
		// A subject not yet shown since the last fetch gets the waiting dialog and is drawn 400 ms
		// later; setListData then dismisses the dialog. The Handler is created on the UI thread,
		// so the delayed run also happens there. A null appointment or item list leaves the
		// previous list on screen.
		if (appointment != null && appointment.getItems() != null) {
			if (appointment.isRequested()) {
				setListData(appointment.getItems(), true);
			} else {
				showWaiting("");
				new Handler().postDelayed(new Runnable() {
					public void run() {
						appointment.setRequested(true);
						setListData(appointment.getItems(), true);
				   }
				}, 400);
			}
		}
	}
	
	/**
	 * 每次添加数据后加载数据时更新
	 * @param appointmentItems
	 */
	private void setListData(List<AppointmentItem> appointmentItems, 
			boolean isDismissWaiting) {
		// Builds a new adapter on each call and stores it in the field, so later
		// notifyDataSetChanged calls reach the adapter currently shown.
		adapter = new AppointmentAdapter(context, getAdjustment(), appointmentItems);
		lv_appointment.setAdapter(adapter);
		judgeShowAddNotice(appointmentItems);  // 判断底部"添加"提示区域是否需要显示
		if (isDismissWaiting) dismissWaiting();
	}
	
	/**
	 * 获取数据
	 * @param isShowWaiting 是否显示等待框
	 */
	private void getData(boolean isShowWaiting) {
		if (isShowWaiting) showWaiting("");
		getAppointmentDetailInfo();
	}
	
	/**
	 * 获取服务安排界面信息列表
	 */
	private void getAppointmentDetailInfo() {
		List<Param> params = new ArrayList<Param>();
		// Milliseconds are divided down to seconds: 1,700,000,000,123 ms is sent as "1700000000".
		params.add(new Param("day", currentPageTime / 1000 + ""));  // timestamp
		params.add(new Param("type", currentMeal + ""));
		getHttp().get(ClientHttpConfig.APPOINTMENT_DETAILS, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.d(FLAG, "Success!"+stringResponseInfo.result);
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					// Only error_no 1 is treated as data. Any other code just closes the waiting
					// dialog and keeps the current list.
					if (obj.getInt("error_no") == 1) {
						JSONObject obj_check = obj.getJSONObject("check");
						physical_mark = obj_check.getInt("type1");	
						subject_two_mark = obj_check.getInt("type2");	
						subject_three_mark = obj_check.getInt("type3");
						if (subject_two_mark == 1) {
							iv_subject_two_mark.setVisibility(View.VISIBLE);
						} else {
							iv_subject_two_mark.setVisibility(View.INVISIBLE);
						}
						if (subject_three_mark == 1) {
							iv_subject_three_mark.setVisibility(View.VISIBLE);
						} else {
							iv_subject_three_mark.setVisibility(View.INVISIBLE);
						}

						String result = obj.getString("data");
						String curSelDate = TimeUtil.longToDate(currentPageTime + "", "yyyy-MM-dd");
						// Only today's response is cached, under the same todayDate key that
						// initDataSet reads at startup.
						if (todayDate.equals(curSelDate)) {
							SharedPreferencesUtil
									.setAppointmentList(context, result, 
											getLoginUser().getUserId(), todayDate);
						}
						appointmentGroup = AppointmentParser.parser(result);  // 将json package成AppointmentGroup对象
						// Redraws the selected subject from the new group; setViewData's
						// setListData call closes the waiting dialog.
						setViewData();
					} else {
						dismissWaiting();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				Log.d(FLAG, "Failure!");
				dismissWaiting();
			}
		});
	}
	
	/**
	 * 修改服务状态
	 * @param item 服务
	 * @param curStatus 当前服务状态
	 * @param isModifyAppointment 是否修改服务状态后进入跳转服务编辑界面
	 */
	public void modifyAppointmentStatus(final AppointmentItem item, 
			final int curStatus, final boolean isModifyAppointment) {
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("id", item.getItemId() + ""));
		// Maps the current status to the requested one: 1 becomes 2, 2 becomes 1, and any other
		// value requests 1. For example, curStatus 1 sends state=2, which is stored on the item
		// only after the server confirms.
		int state = 1;
		if (curStatus == 1) {  // 服务从有效状态改为无效状态
			state = 2;
		} else if (curStatus == 2) {  // 服务从无效状态改为有效状态
			state = 1;
		}
		params.add(new Param("state", state + ""));
		final int resultState = state;
		getHttp().get(ClientHttpConfig.APPOINTMENT_MODIFY_STATUS, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.d(FLAG, "Success!"+stringResponseInfo.result);
				dismissWaiting();
				try {
					JSONObject obj = new JSONObject(stringResponseInfo.result);
					if (obj.getInt("error_no") == 1) {
						item.setStatus(resultState);
						adapter.notifyDataSetChanged();
						if (isModifyAppointment) {  // 跳转到编辑服务界面
							jumpToModifyAppointment(item);
						}
					} else {
						// When the server refuses the change, the whole day is reloaded silently
						// so the list matches the server again.
						getData(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				Log.d(FLAG, "Failure!");
				dismissWaiting();
			}
		});		
	}
	
	/**
	 * Builds the header date label from currentPageTime against the current clock. In the same
	 * month a difference of 0, 1 or 2 days gives the today, tomorrow or day-after label. Any other
	 * case gives month and day, e.g. 5月9日. From Jan 31 to Feb 1 the months differ, so the numeric
	 * form is used.
	 */
	private String getDateStr(long time) {
		long curTime = System.currentTimeMillis();
		String todayMonthStr = TimeUtil.longToDate(curTime + "", "MM");
		String todayDayStr = TimeUtil.longToDate(curTime + "", "dd");
		String curPageMonthStr = TimeUtil.longToDate(currentPageTime + "", "MM");
		String curPageDayStr = TimeUtil.longToDate(currentPageTime + "", "dd");
		int todayMonth = Integer.parseInt(todayMonthStr);
		int todayDay = Integer.parseInt(todayDayStr);
		int curPageMonth = Integer.parseInt(curPageMonthStr);
		int curPageDay = Integer.parseInt(curPageDayStr);
		String s = "";
		// 判断月份是否一样
		if (todayMonth == curPageMonth) {  // 同月
			int dayRange = curPageDay - todayDay;
			switch (dayRange) {
			case 0:  // 今天
				s = "今日安排";
				break;
			case 1:  // 明天
				s = "明日安排";
				break;
			case 2:  // 后天
				s = "后日安排";
				break;
			default:
				s = curPageMonth + "月" + curPageDay + "日";
			}
		} else {  // 不同月份
			s = curPageMonth + "月" + curPageDay + "日";
		}
		return s;
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		switch (ev.getAction()) {
		// Every event goes to super except an up event recognised as a swipe, so list rows and
		// buttons still see normal taps.
		case MotionEvent.ACTION_DOWN:
			// save touch-down coordinates
			mLastTouchX = ev.getX();
			mLastTouchY = ev.getY();
			downTime = ev.getEventTime();
			break;
		case MotionEvent.ACTION_UP:
			upTime = ev.getEventTime();
			// A press shorter than 150 ms that is not a swipe is only logged as a click.
			if (upTime - downTime < 150 && !isFling) {
				Log.i("tag", "click");
			}
			// save touch-up coordinates
			mThisTouchX = ev.getX();
			mThisTouchY = ev.getY();
			// judge whether is legitimate event
			if (Math.abs(mLastTouchY - mThisTouchY) < Y_LIMIT_DISTANCE) {
				if ((mLastTouchX - mThisTouchX) >= X_LIMIT_DISTANCE) {
					leftSwipeFunction();
					isFling = true;
				} else if ((mThisTouchX - mLastTouchX) >= X_LIMIT_DISTANCE) {
					rightSwipeFunction();
					isFling = true;
			   }
			}
			// A recognised swipe returns false without passing the up event to super, so the list
			// cannot treat the release as an item tap.
			if (isFling) {
				isFling = false;
				return consumed;
			}
			break;
		}
		consumed = super.dispatchTouchEvent(ev);
		return consumed;
	}
	
	protected void leftSwipeFunction() {
		// While the guide is shown, a swipe in either direction only dismisses it.
		if (v_guide.getVisibility() == View.VISIBLE) {
			hideGuideView();
		} else {
			long topTome = calendarItems.get(calendarItems.size() - 1).getDate().getTime();
			String topDate = TimeUtil.longToDate(topTome + "", "yyyy-MM-dd");
			String currentDate = TimeUtil.longToDate(currentPageTime + "", "yyyy-MM-dd");
			// Moves forward one day unless the page already shows the last date in calendarItems;
			// the dates are compared at day granularity.
			if (!topDate.equals(currentDate)) {
				currentPageTime += dayTime;
				doWithSwitchDayData();
			}
		}
	}
	
	protected void rightSwipeFunction() {
		if (v_guide.getVisibility() == View.VISIBLE) {
			hideGuideView();
		} else {
			long curTime = System.currentTimeMillis();
			// Recomputed from the clock on every call, and shadows the todayDate field, so going
			// back stops at the current day.
			String todayDate = TimeUtil.longToDate(curTime + "", "yyyy-MM-dd");
			String currentDate = TimeUtil.longToDate(currentPageTime + "", "yyyy-MM-dd");
			if (!todayDate.equals(currentDate)) {
				currentPageTime -= dayTime;
				doWithSwitchDayData();
			}
		}
	}
	
	private void doWithSwitchDayData() {
		// Relabels the header before loading, and re-applies the tab selection for the current
		// subject.
		tv_date_notice.setText(getDateStr(currentPageTime));
		if (curSelClass == ITEM_SUB_TWO) {
			headerBtnClick(rl_subject_two);
		} else if (curSelClass == ITEM_SUB_THREE) {
			headerBtnClick(rl_subject_three);
		}
		// Empties all three item lists so the previous day's rows disappear while the new day
		// loads; the hint check uses the physical list, which was just cleared.
		if (appointmentGroup != null) {
			appointmentGroup.getPhysical().getItems().clear();
			appointmentGroup.getSubject_two().getItems().clear();
			appointmentGroup.getSubject_three().getItems().clear();
			judgeShowAddNotice(appointmentGroup.getPhysical().getItems());
			adapter.notifyDataSetChanged();
		}
		getData(true);
	}
	
	/**
	 * Fades the guide over 500 ms, then removes it and starts the fetch that initDataSet skipped
	 * while the guide was visible.
	 */
	private void hideGuideView() {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(v_guide, "alpha", 1, 0));
		// 隐藏时有hidden动画，显示时不需要
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				v_guide.setVisibility(View.GONE);
				getData(true);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		set.setDuration(500).start();
	}

}
