/*
 * Shows the logged-in coach's profile and chosen service tags, and lets the coach edit those tags
 * in another screen. On create, the content panel starts hidden. initDataSet draws any cached JSON
 * for this user at once, then always calls getData, whose network response overwrites the cache
 * and redraws the screen. Both paths go through parserCoachInfo, setViewData and parserServiceTag,
 * which fill the shared tagItems, tagItems_total and mTags lists. The edit screen receives
 * tagItems_total as an array and returns Tag objects by position, and onActivityResult uses those
 * positions to update the choice flags.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.CoachItem;
import com.daltevio.model.Param;
import com.daltevio.model.ServiceTagItem;
import com.daltevio.util.DipPixelUtil;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.view.COSToast;
import com.joooonho.SelectableRoundedImageView;
import com.daltevio.widget.tagview.Tag;
import com.daltevio.widget.tagview.TagListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCharacteristicsMeActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;
    private Context context;

    private TextView title_center;

    private TextView tv_name, tv_complaint, tv_study_done_num, tv_type_info, tv_study_money, tv_comment_num, tv_coach_id;
    private SelectableRoundedImageView iv_coach_avatar;
    private LinearLayout ll_services_container;
    private RatingBar rb_points;
    private Drawable drawable_gender;
    private RelativeLayout rl_content;

    private TagListView mTagListView;
    private final List<Tag> mTags = new ArrayList<Tag>();
    /**
     * Tag background drawables. setUpTagData picks one of these four at random for each tag, so
     * the colors can differ between renders.
     */
    private final int[] tagBgResIds = {R.drawable.service_tag_bg_d9f1e4, R.drawable.service_tag_bg_dbf2fc, R.drawable.service_tag_bg_f8e3d0, R.drawable.service_tag_bg_fadbdb};


    /**
     * tagItems holds only tags with choose == 1 and is what the tag view shows. tagItems_total
     * holds every tag in server order and is what the edit screen receives. Both lists share the
     * same ServiceTagItem objects.
     */
    private List<ServiceTagItem> tagItems, tagItems_total;
    private CoachItem coachItem;

    /**
     * Request code matched in onActivityResult for the edit screen, which is started from the edit
     * button.
     */
    private final int REQUEST_MODIFY = 0;

    /**
     * Log tag used for the request success and failure messages.
     */
    private final String FLAG = "ServiceMeActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any returned Intent is processed.
        if (data != null) {
            switch (requestCode) {

                case REQUEST_MODIFY:

                    mTags.clear();

                    // Position i in this array is taken to match position i in tagItems_total,
                    // because the edit screen was given tagItems_total.toArray(). An array longer
                    // than that list would throw IndexOutOfBoundsException.
                    Object[] cobjs = (Object[]) data.getSerializableExtra("tagsSel");

                    for (int i = 0; i < cobjs.length; i++) {
                        Tag item = (Tag) cobjs[i];
                        if (item.isChecked()) {
                            mTags.add(item);
                            tagItems_total.get(i).setItemIsChoose(1);
                        } else
                            tagItems_total.get(i).setItemIsChoose(0);

                    }
                    // Only the displayed tags and the choice flags change here. tagItems is not
                    // rebuilt, and mTags now holds the Tag objects returned by the edit screen.
                    mTagListView.setTags(mTags);

                    // The cached service JSON for this user is replaced with an empty string. The
                    // next initDataSet then cannot parse a cache and shows content only after the
                    // network response arrives.
                    SharedPreferencesUtil.setUserServiceInfo(context, "", getLoginUser().getUserId());

                    break;

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_characteristics);

        initViews();
        initDataSet();
    }

    private void initViews() {
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        mTagListView = (TagListView) findViewById(R.id.mTagListView);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_coach_avatar = (SelectableRoundedImageView) findViewById(R.id.iv_coach_avatar);
        tv_complaint = (TextView) findViewById(R.id.tv_complaint);
        tv_type_info = (TextView) findViewById(R.id.tv_type_info);
        tv_coach_id = (TextView) findViewById(R.id.tv_coach_id);

        tv_study_done_num = (TextView) findViewById(R.id.tv_study_done_num);
        tv_study_money = (TextView) findViewById(R.id.tv_study_money);
        ll_services_container = (LinearLayout) findViewById(R.id.ll_services_container);
        rb_points = (RatingBar) findViewById(R.id.rb_points);
        tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);

        // Hidden until data arrives; showContentViews makes it visible with a fade.
        rl_content.setVisibility(View.GONE);

        title_center.setText(getString(R.string.my_service_characteristics));

        initEvent();
    }

    private void initDataSet() {

        tagItems = new ArrayList<ServiceTagItem>();
        tagItems_total = new ArrayList<ServiceTagItem>();
        JSONObject obj_data;
        try {
            // Any failure here, such as no cache, unparsable JSON or a missing key, is caught and
            // only logged. The panel stays hidden until the network call succeeds.
            obj_data = new JSONObject(SharedPreferencesUtil.getUserServiceInfo(context, getLoginUser().getUserId()));
            String coachInfo = obj_data.getString("coach");
            // With cached coach data the screen is drawn immediately. The refresh below still runs
            // and draws it again.
            if (coachInfo.length() > 0) {
                coachItem = parserCoachInfo(coachInfo);
                setViewData();
                showContentViews();

                parserServiceTag(obj_data.getString("alltag"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always refreshes from the server, whether or not a cache was shown, and displays the
        // waiting view meanwhile.
        getData(true);

    }

    private void initEvent() {
        tv_complaint.setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
    }


    private void setUpTagData() {

        // mTags is rebuilt in place because this same list object is what gets passed to
        // mTagListView.setTags.
        mTags.clear();

        for (int i = 0; i < tagItems.size(); i++) {
            ServiceTagItem item = tagItems.get(i);
            Tag tag = new Tag();
            // The tag id is the position in tagItems, which holds chosen tags only; it is not the
            // server id.
            tag.setId(i);
            if (item.getItemIsChoose() == 1)
                tag.setChecked(true);
            else
                tag.setChecked(false);
            tag.setTitle(item.getItemName());

            // A non-numeric icon_style leaves style at 0, which falls to the default gray. For
            // example, "3" gives rgb(219, 115, 22) and "abc" gives rgb(85, 85, 85).
            int style = 0;
            try {
                style = Integer.parseInt(item.getItemIconStyle());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            switch (style) {
                case 1:
                case 6:
                case 9:
                case 13:
                case 15:
                case 17:
                case 18:
                    tag.setTextColorResId(Color.rgb(77, 190, 239));
                    break;

                case 2:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                case 14:
                    tag.setTextColorResId(Color.rgb(66, 183, 120));
                    break;

                case 3:
                    tag.setTextColorResId(Color.rgb(219, 115, 22));
                    break;

                case 4:
                case 11:
                case 16:
                    tag.setTextColorResId(Color.rgb(232, 74, 74));
                    break;
                default:
                    tag.setTextColorResId(Color.rgb(85, 85, 85));
                    break;
            }

            // Math.random() is below 1, so index is 0 to 3 and selects one of the four
            // backgrounds.
            int index = (int) (Math.random() * 4);
            tag.setBackgroundResId(index > 3 ? tagBgResIds[3] : tagBgResIds[index]);

            // The icon drawable is looked up by name: the prefix constant followed by the raw
            // icon_style string. getIdentifier returns 0 when no such drawable exists, and that 0
            // is passed on as the icon id.
            String picId = Constants.NATIVE_PIC_PREFIX + item.getItemIconStyle();
            int resId = getResources().getIdentifier(picId, "drawable", context.getPackageName());

            tag.setLeftDrawableResId(resId);

            mTags.add(tag);
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:// 右上角编辑
                intent = new Intent(context, ServiceCharacteristicsModifyActivity.class);
                // The whole tag list, chosen and unchosen, goes to the edit screen. Its order
                // defines the indexes that onActivityResult relies on.
                intent.putExtra("tagArray", tagItems_total.toArray());
                startActivityForResult(intent, REQUEST_MODIFY);
                break;
            case R.id.title_left:// 左上角返回按钮
                finish();
                break;

        }

    }

    /**
     * getCoachServiceInfo's callbacks dismiss the waiting view on both success and failure.
     */
    private void getData(boolean isShowWaitingView) {
        if (isShowWaitingView) {
            showWaiting("");
        }

        getCoachServiceInfo();

    }

    private void getCoachServiceInfo() {

        List<Param> params = new ArrayList<Param>();

        getHttp().get(ClientHttpConfig.COACH_SERVICE_INFO, params, new RequestCallBack<String>() {


            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG, "Success!" + stringResponseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    // error_no == 1 marks success; any other value shows the server's msg text. A
                    // JSONException while parsing is only logged, and by then the waiting view has
                    // already been dismissed.
                    if (obj.getInt("error_no") == 1) {
                        String json = obj.getString("data");
                        // The raw data object is cached per user before parsing, so the next
                        // launch can draw the screen from it.
                        SharedPreferencesUtil.setUserServiceInfo(context, json, getLoginUser().getUserId());

                        JSONObject obj_data;
                        obj_data = new JSONObject(json);
                        coachItem = parserCoachInfo(obj_data.getString("coach"));
                        parserServiceTag(obj_data.getString("alltag"));
                        setViewData();
                        // Fading in only when the panel is hidden avoids replaying the animation
                        // when the cache has already shown it.
                        if (rl_content.getVisibility() != View.VISIBLE)
                            showContentViews();
                    } else {
                        COSToast.showNormalToast(context, obj.getString("msg"));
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
                COSToast.showNormalToast(context, "获取信息失败");

            }
        });
    }

    /**
     * Every key is read with getInt, getString or getDouble, which throw on a missing key. The
     * exception skips the remaining setters, so the returned item can be partly filled rather than
     * null.
     */
    private CoachItem parserCoachInfo(String json) {
        CoachItem item = new CoachItem();
        JSONObject obj;
        try {
            obj = new JSONObject(json);
            item.setCoachId(obj.getInt("uid"));
            item.setUserName(obj.getString("real_name"));
            item.setUserAvatar(obj.getString("portrait"));
            item.setGender(obj.getString("gender"));
            item.setPhoneNum(obj.getString("link"));
            item.setCoach_school(obj.getString("coach_school"));
            item.setDriver_time(obj.getString("driver_time"));
            item.setDriver_type(obj.getString("driver_type"));
            item.setDrive_address(obj.getString("drive_address"));
            item.setCar_type_name(obj.getString("car_type_name"));
            item.setStudentsNum(obj.getInt("students"));
            item.setCommentsSum(obj.getInt("commented"));
            item.setTotalPoints((float) obj.getDouble("compresum"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    private void parserServiceTag(String json) {
        try {
            // Both lists are cleared only after the array string parses. If an element fails
            // later, the lists keep the tags read so far, and the tag view is still rebuilt from
            // them below.
            JSONArray array = new JSONArray(json);
            tagItems.clear();
            tagItems_total.clear();
            ServiceTagItem item;
            JSONObject obj;
            int itemIsChoose;
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                item = new ServiceTagItem();
                item.setItemId(obj.getInt("id"));
                item.setItemName(obj.getString("tag_name"));
                item.setItemIconStyle(obj.getString("icon_style"));
                itemIsChoose = obj.getInt("choose");
                item.setItemIsChoose(itemIsChoose);
                if (itemIsChoose == 1)
                    tagItems.add(item);
                tagItems_total.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setUpTagData();

        mTagListView.setTags(mTags);
    }

    private void setViewData() {
        if (coachItem != null) {
            tv_name.setText(coachItem.getUserName());
            getImageLoader().displayImage(coachItem.getUserAvatar(), iv_coach_avatar);
            tv_type_info.setText(coachItem.getCar_type_name() + "," + coachItem.getDriver_type() + "," + coachItem.getDriver_time() + "年教龄");
            tv_study_done_num.setText("培训学员：" + coachItem.getStudentsNum() + "人");

            // Fractional scores are rounded down to whole stars; for example, compresum 4.7 shows
            // 4 stars.
            rb_points.setRating((float) Math.floor(coachItem.getTotalPoints()));
            tv_coach_id.setText("ID:" + coachItem.getCoachId());


            // Only "男" picks the male icon; "女" and any other value fall through to the female
            // icon.
            switch (coachItem.getGender()) {
                case "男":
                    drawable_gender = context.getResources().getDrawable(R.drawable.icon_gender_man);
                    break;
                case "女":
                default:
                    drawable_gender = context.getResources().getDrawable(R.drawable.icon_gender_woman);
                    break;
            }

            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or the icon has zero size.
            drawable_gender.setBounds(0, 0, drawable_gender.getMinimumWidth(), drawable_gender.getMinimumHeight());

            tv_name.setCompoundDrawables(null, null, drawable_gender, null);

            // Cleared first because setViewData can run twice, once from the cache and once from
            // the network, and would otherwise stack duplicate rows.
            ll_services_container.removeAllViews();
            TextView tv = new TextView(context);
            tv.setText("场地：" + coachItem.getDrive_address() + "\n" + "驾校：" + coachItem.getCoach_school());
            int minPadding = DipPixelUtil.dip2px(context, 3);
            tv.setPadding(0, minPadding, 0, minPadding);
            tv.setMaxLines(6);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(Color.rgb(85, 85, 85));
            ll_services_container.addView(tv);
            tv_comment_num.setText("(评论" + coachItem.getCommentsSum() + ")");
        }
    }

    private void showContentViews() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(rl_content, "alpha", 0.2f, 1f)
        );
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility is switched on when the animation starts, so the panel appears at 0.2
                // alpha and fades to full over 300 ms.
                rl_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.setDuration(300).start();
    }


    /**
     * Splits text at index: characters before it are bold, 18 dp and orange, and the rest are
     * normal, 14 dp and gray. For "92分" with index 2, "92" is highlighted and "分" is plain. index
     * must be between 0 and text.length().
     */
    private SpannableString getTextStyle(String text, int index) {
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(18, true), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(14, true), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(240, 163, 10));
        msp.setSpan(colorSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.rgb(85, 85, 85));
        msp.setSpan(colorSpan2, index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return msp;
    }
}
