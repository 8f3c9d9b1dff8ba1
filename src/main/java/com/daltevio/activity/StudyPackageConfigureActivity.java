/*
 * Lets the user set the price of a study package, either editing a user package (type 0) or adding
 * one from a template (type 1), with both read from the launching intent. onCreate binds views and
 * listeners, then initDataSet loads studyPackageItem; in edit mode it also requests the price
 * range and percent from the server, and setViewData redraws when they arrive. The ensure button
 * checks the price against the inclusive range. Edits go straight to addOrEditPackage, while adds
 * pass through AgreementReadActivity first and come back through onActivityResult. The price
 * watcher and setViewData both work out the expected income from the item's percent.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.Param;
import com.daltevio.model.StudyPackageItem;
import com.daltevio.parser.StudyPackageParser;
import com.daltevio.view.COSToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyPackageConfigureActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView title_center;
    /**
     * Request code for AgreementReadActivity; StudyPackageDetailActivity also uses it when it
     * opens the coach agreement.
     */
    public static final int TURN_TO_AGREEMENT = 21;

    private TextView tv_package_name;        //套餐名
    private TextView tv_money_range;         //套餐价格范围
    private TextView tv_detail;              //套餐描述
    private TextView tv_ensure;              //添加or修改
    private TextView tv_delete;              //删除模板
    private EditText et_package_price;       //套餐价格
    private TextView tv_coach_price;         //预计收益

    /**
     * Package shown and submitted, taken from the "package" extra and updated in place by the
     * detail request and by a successful add; nearly every method below dereferences it, so the
     * extra must be present.
     */
    private StudyPackageItem studyPackageItem;

    private int type = 0;
    /**
     * 判断当前行为
     * 0 修改模板
     * 1 添加教练模块
     */

    private int packageCategoryId = -1;

    private final String FLAG = "ConfigureActivity";

    /**
     * Only the agreement request is handled. Accepting submits the current price text, which
     * judgeToAdd has already range-checked; declining closes the screen; with no result intent
     * nothing happens and the user stays here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TURN_TO_AGREEMENT:
                if (data!=null){
                    boolean isAccept = data.getBooleanExtra("accept",false);
                    if (isAccept){
                        dismissKeyBoard(et_package_price);
                        addOrEditPackage(et_package_price.getText().toString());
                    }else{
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_package_configure);
        // initViews must run first, because initDataSet writes into the views and setViewData's
        // setText fires the price watcher registered in initEvent.
        initViews();
        initDataSet();
    }

    private void initViews(){
        context = this;
        title_center = (TextView)findViewById(R.id.title_center);
        tv_package_name = (TextView)findViewById(R.id.tv_package_name);
        tv_money_range = (TextView)findViewById(R.id.tv_money_range);
        tv_detail = (TextView)findViewById(R.id.tv_detail);
        tv_ensure = (TextView)findViewById(R.id.tv_ensure);
        tv_delete = (TextView)findViewById(R.id.tv_delete);
        et_package_price = (EditText)findViewById(R.id.et_package_price);
        tv_coach_price = (TextView)findViewById(R.id.tv_coach_price);
        title_center.setText("添加套餐");
        initEvent();
    }

    private void initDataSet(){
        // A missing extra means 0, so the screen defaults to edit mode.
        type = getIntent().getIntExtra("type",0);
        studyPackageItem = (StudyPackageItem)getIntent().getSerializableExtra("package");
        switch (type){
            // setViewData below first draws from the intent's item, then runs again when the
            // detail response brings the range and percent.
            case 0:
                tv_ensure.setText("修改");
                tv_delete.setVisibility(View.VISIBLE);
                getPackageDetailInfo();
                break;
            case 1:
                tv_ensure.setText("添加");
                // For an add, the template's own id is the category id; in edit mode that id only
                // arrives with the detail response and stays -1 until then.
                packageCategoryId = studyPackageItem.getItemId();
                break;
            default:
                break;
        }
        setViewData();
    }

    private void initEvent(){
        et_package_price.addTextChangedListener(watcher);
        tv_ensure.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_read_detail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
            case R.id.tv_delete:
                deletePackage();
                break;
            case R.id.tv_read_detail:
                // from=1 makes the detail screen hide its bottom bar, so no second configure
                // screen can be opened from there.
                Intent intent = new Intent(context,StudyPackageDetailActivity.class);
                intent.putExtra("package",studyPackageItem);
                intent.putExtra("from",1);
                intent.putExtra("type",type);
                startActivity(intent);
                break;
            case R.id.tv_ensure:
                String packagePrice = et_package_price.getText().toString();
                // Empty input is stopped here, so the "0" fallback in judgeToEdit and judgeToAdd
                // is not reached through this click.
                if (packagePrice.length() == 0){
                    COSToast.showNormalToast(context,"请输入套餐价格");
                }else {
                    switch (type){
                        case 0:
                            judgeToEdit();
                            break;
                        case 1:
                            judgeToAdd();
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Range and money strings must hold plain integers for parseInt; e.g. bottom "100" and top
     * "300" give "100~300", whose length 7 is the bold part passed to getTextStyle.
     */
    private void setViewData(){
        String range = "";
        range = studyPackageItem.getMoneyRangeBottom() + "~" + studyPackageItem.getMoneyRangeTop();
        tv_money_range.setText(getTextStyle("￥" + range + "/元",range.length()));
        tv_detail.setText(studyPackageItem.getItemDetail());
        tv_package_name.setText(studyPackageItem.getItemName());
        et_package_price.setHint("￥" + range + "之间");
        int packageMoney = Integer.parseInt(studyPackageItem.getPackageMoney());
        if (packageMoney>0){
            // setText fires the watcher, which already writes this same income; the next two lines
            // set it again.
            et_package_price.setText(studyPackageItem.getPackageMoney());
            // Income is (100 - percent)% of the price: percent 20 and price 300 give 80 * 300 /
            // 100.0 = 240.0, shown as "240.0元".
            float coachPrice = (float) ((100 - studyPackageItem.getPercent()) * packageMoney / 100.0);
            tv_coach_price.setText(coachPrice + "元");
        }else{
            // The watcher blanks the income on empty text, so the explicit "0元" set afterwards is
            // what stays on screen.
            et_package_price.setText("");
            tv_coach_price.setText("0元");
        }
    }

    /**
     * A top of 0 is taken as a range not yet loaded, for example before the detail response
     * arrives. Bounds are inclusive: with 100~300, both 100 and 300 pass and 301 is refused. A
     * valid price is sent at once, with no agreement step.
     */
    private void judgeToEdit(){
        int bottom = Integer.parseInt(studyPackageItem.getMoneyRangeBottom());
        int top = Integer.parseInt(studyPackageItem.getMoneyRangeTop());
        if (top == 0){
            COSToast.showNormalToast(context,"无法修改，套餐信息不全");
        }else {
            String packagePrice = et_package_price.getText().toString();
            if (packagePrice.length() == 0){
                packagePrice = "0";
            }
            int curPrice = Integer.parseInt(packagePrice);
            if(curPrice >= bottom && curPrice <= top) {
                dismissKeyBoard(et_package_price);
                addOrEditPackage(packagePrice);
            }else{
                COSToast.showNormalToast(context,"套餐价格设置范围错误");
            }
        }
    }

    /**
     * Same range check as judgeToEdit, but a valid price opens the agreement screen for result;
     * the actual submission happens in onActivityResult, which rereads the field instead of using
     * this checked value.
     */
    private void judgeToAdd(){
        int bottom = Integer.parseInt(studyPackageItem.getMoneyRangeBottom());
        int top = Integer.parseInt(studyPackageItem.getMoneyRangeTop());
        if (top == 0){
            COSToast.showNormalToast(context,"无法修改，套餐信息不全");
        }else {
            String packagePrice = et_package_price.getText().toString();
            if (packagePrice.length() == 0){
                packagePrice = "0";
            }
            int curPrice = Integer.parseInt(packagePrice);
            if (curPrice >= bottom && curPrice <= top){
                Intent intent = new Intent();
                intent = new Intent(this, AgreementReadActivity.class);
                intent.putExtra("agreement",studyPackageItem.getPm_agreement());
                startActivityForResult(intent, TURN_TO_AGREEMENT);
            }else{
                COSToast.showNormalToast(context,"套餐价格设置范围错误");
            }
        }
    }

    /**
     * Any type other than 0 adds, sending the template id as pm_id. Type 0 modifies, sending the
     * category id from the detail response as pm_id and the user package id as pu_id. The default
     * label is listed first, but Java still routes type 0 to case 0.
     */
    private void addOrEditPackage(String price){
        showWaiting("");
        List<Param> params = new ArrayList<>();
        params.add(new Param("market_price",price));
        String url = "";
        switch (type){
            default:
                params.add(new Param("pm_id",studyPackageItem.getItemId() + ""));
                url = ClientHttpConfig.STUDY_PACKAGE_ADD;
                break;
            case 0:
                params.add(new Param("pm_id",packageCategoryId + ""));
                params.add(new Param("pu_id",studyPackageItem.getItemId() + ""));
                url = ClientHttpConfig.STUDY_PACKAGE_MODIFY;
                break;
        }
        getHttp().get(url,params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG, "Success!" + stringResponseInfo.result);
                dismissWaiting();
                // The dialog is dismissed before parsing, so a malformed body cannot leave it
                // showing.
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    // error_no 1 means success; any other value shows the server's msg.
                    if (obj.getInt("error_no") == 1) {
                        COSToast.showNormalToast(context, "操作成功");
                        tv_ensure.setText("修改");
                        tv_delete.setVisibility(View.VISIBLE);
                        // After an add, the item becomes the new user package (type 0 with the
                        // returned pu_id), although finish() follows at once.
                        switch (type){
                            default:
                                type = 0;
                                studyPackageItem.setItemId(obj.getJSONObject("data").getInt("pu_id"));
                                break;
                            case 0:
                                break;
                        }
                        finish();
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
                COSToast.showNormalToast(context, "操作失败");
            }
        });
    }

    /**
     * Deletes by pu_id, so it only makes sense for a user package; the delete button is shown only
     * in edit mode or after an add. Success closes the screen.
     */
    private void deletePackage(){
        showWaiting("");
        List<Param> params = new ArrayList<>();
        params.add(new Param("pu_id",studyPackageItem.getItemId() + ""));
        getHttp().get(ClientHttpConfig.STUDY_PACKAGE_DELETE,params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG, "Success!" + stringResponseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    if (obj.getInt("error_no") == 1) {
                        COSToast.showNormalToast(context, "删除套餐成功");
                        finish();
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
                COSToast.showNormalToast(context, "删除套餐失败");
            }
        });
    }

    /**
     * Runs only in edit mode. Copies just the range, the percent and the category id into
     * studyPackageItem, leaving name, detail and price as the intent gave them, then redraws. A
     * non-1 error_no is ignored without a toast and keeps the intent's values.
     */
    private void getPackageDetailInfo(){
        showWaiting("");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pu_id", studyPackageItem.getItemId() + "");
        getHttp().get(ClientHttpConfig.GET_PACKAGE_DETAIL_INFO,params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG, "Success!" + stringResponseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    if (obj.getInt("error_no") == 1) {
                        String json = obj.getString("data");
                        JSONObject obj_data = new JSONObject(json);
                        StudyPackageItem result = StudyPackageParser.parserSingleItemTotal(obj_data);
                        studyPackageItem.setMoneyRangeTop(result.getMoneyRangeTop());
                        studyPackageItem.setMoneyRangeBottom(result.getMoneyRangeBottom());
                        studyPackageItem.setPercent(result.getPercent());
                        packageCategoryId = result.getItemId();
                        setViewData();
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
                COSToast.showNormalToast(context, "获取套餐详情失败");
            }
        });
    }

    /**
     * Recomputes the expected income on every edit. The text must be digits only for parseInt, and
     * an empty field clears the label instead of showing 0元.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = et_package_price.getText().toString();
            if (text.length() == 0){
                tv_coach_price.setText("");
            }else{
                int price = Integer.parseInt(text);
                float coachPrice = (float) ((100 - studyPackageItem.getPercent()) * price / 100.0);
                tv_coach_price.setText(coachPrice + "元");
            }
        }
    };

    /**
     * index is the length of the price part after the leading currency sign. For "￥100~300/元" with
     * index 7, character 0 is bold 14sp, characters 1 to 7 are bold 18sp, "/元" is normal 14sp, and
     * the whole string is orange (240,163,10). The true flag makes the sizes dp.
     */
    private SpannableString getTextStyle(String text,int index){
        SpannableString msp = new SpannableString(text);
        //价格部分加粗放大，整体橙色
        msp.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.BOLD), 1, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.NORMAL), index+1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(18, true), 1, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(14, true), index + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(240,163,10)),0,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }
}
