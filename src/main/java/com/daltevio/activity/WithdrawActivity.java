/*
 * Runs the withdrawal screen. It reads the balance passed in the launching Intent, fetches the
 * user's bank cards, and lets the user pick a card and enter a whole-number amount. The card list
 * request starts on creation, and again if the card label is tapped before any list has arrived;
 * its reply fills bankInfos and labels the first card. selPosition is shared by the picker dialog
 * and the withdrawal request, so the card shown is the card sent. After a successful withdrawal
 * the reduced balance goes back to the caller as the result and the screen closes.
 */
package com.daltevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.BankInfo;
import com.daltevio.model.Param;
import com.daltevio.view.COSToast;
import com.daltevio.view.SelPickerDialogCreator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 提现界面
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initViews to this activity and used as the Context for toasts inside the network
     * callbacks.
     */
    private Context context;

    private TextView title_center;
    private EditText et_input;
    private TextView tv_card_value;

    private Intent intent;

    /**
     * Whole-number ceiling for a withdrawal, lowered after a successful request.
     */
    private int balance;  //余额
    /**
     * Stays null until the first card list reply is parsed; while it is null, a tap on the card
     * label refetches the list instead of opening the picker.
     */
    private List<BankInfo> bankInfos;

    /**
     * Index into bankInfos of the chosen card; it starts at 0, so the first card is both shown and
     * sent unless the user picks another.
     */
    private int selPosition = 0;  //选择状态
    private SelPickerDialogCreator creator;
    private Dialog dialog;
    /**
     * Picker labels, built once from bankInfos on the first card label tap and reused after that.
     */
    private ArrayList<String> bankNames;

    private final String FLAG = "WithdrawActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        // The views must be found before initDataSet runs, because it writes the hint into
        // et_input.
        initViews();
        initDataSet();
    }

    private void initViews() {
        context = this;

        title_center = (TextView) findViewById(R.id.title_center);
        et_input = (EditText) findViewById(R.id.et_input);
        tv_card_value = (TextView) findViewById(R.id.tv_card_value);

        title_center.setText("提现");

        initEvent();
    }

    private void initDataSet() {
        // The extra is a double and the cast drops the fraction, so 99.8 becomes 99; with no extra
        // the balance is 0, and every positive amount is then refused.
        balance = (int) getIntent().getDoubleExtra("balance", 0);
        et_input.setHint("最高提现"+balance+"元");

        getUserBankInfo();
    }

    private void initEvent() {
        tv_card_value.setOnClickListener(this);

        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:  //提交提现请求
                judgeToWithdraw();
                break;
            case R.id.tv_card_value:
                //显示选择弹窗
                if(bankInfos == null) {
                    // The request shows the waiting indicator but does not open the picker, so the
                    // user taps again once the list has arrived.
                    getUserBankInfo();
                    return;
                }

                if(bankNames == null) {
                    bankNames = new ArrayList<>();
                    for (BankInfo bankInfo : bankInfos) {
                        bankNames.add(bankInfo.getBankName() + "(" + bankInfo.getBankIdStr() + ")");
                    }
                }
                showSelDialog(tv_card_value, bankNames);
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    ///////////////////////////////////////

    private void showSelDialog(final View view,ArrayList<String> data){
        // The creator, its listener and the picker data are set up only on the first call; later
        // calls show the same dialog with the data and position given the first time.
        if(dialog == null) {
            creator = new SelPickerDialogCreator();
            creator.setOnEnsureListener(new SelPickerDialogCreator.OnEnsureListener() {
                @Override
                public void ensure(int selectPosition, String text) { //确定选择
                    // Stores the chosen index so that userWithDraw sends the matching card's id.
                    selPosition = selectPosition;
                    ((TextView)view).setText(text);
                }
            });
            dialog = creator.createDialog(this);
            creator.setPickerData(data, selPosition);
        }
        dialog.show();
    }

    //判断提现
    private void judgeToWithdraw() {
        //判断是否选取卡号
        if(bankInfos == null || bankInfos.size() == 0) {
            COSToast.showNormalToast(context, "请选择提现储蓄卡号");
            return;
        }

        String inputNum = et_input.getText().toString();

        //判断是否超出上限
        int withdrawMoney;
        try {
            // An empty, non-numeric or decimal input, or one beyond int range, throws and ends up
            // here. "0" and "-5" parse and are refused below.
            withdrawMoney = Integer.parseInt(inputNum);
        } catch (NumberFormatException e) {
            COSToast.showNormalToast(context, "请输入提现金额");
            return;
        }
        if(withdrawMoney <= 0) {
            COSToast.showNormalToast(context, "请输入提现金额");
            return;
        }
        // With a balance of 500, an amount of 500 passes and 501 is refused, so the full balance
        // may be withdrawn.
        if(withdrawMoney > balance) {
            COSToast.showNormalToast(context, "提现金额不能大于余额");
            return;
        }

        //提交提现申请
        showWaiting("");
        // The waiting indicator shown on the line above is closed by dismissWaiting in both
        // callbacks of userWithDraw.
        userWithDraw(withdrawMoney);
    }

    /**
     * 网络请求获取用户银行信息
     */
    private void getUserBankInfo() {
        // Closed by dismissWaiting in both callbacks below, before any parsing.
        showWaiting("");
        List<Param> params = new ArrayList<>();
        getHttp().get(ClientHttpConfig.USER_WITHDRAW_BANK_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG, "Success!" + stringResponseInfo.result);
                dismissWaiting();
                //解析并展示
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    // error_no equal to 1 is the success case; any other value shows the server's
                    // msg text as a toast.
                    if(obj.getInt("error_no")==1) {
                        //成功
                        parserAndSetViewData(obj.getString("data"));
                    } else {
                        COSToast.showNormalToast(context, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks a key is only logged: no toast is shown
                    // and bankInfos keeps its earlier value.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                dismissWaiting();
                Log.d(FLAG, "Failure!");
                COSToast.showNormalToast(context,"获取银行信息失败");
            }
        });
    }

    /**
     * 提现请求
     * @param withdrawMoney
     */
    private void userWithDraw(final int withdrawMoney) {
        List<Param> params = new ArrayList<>();
        // The card's item id, not its account text, identifies it to the server; judgeToWithdraw
        // has already made sure that bankInfos is non-empty.
        params.add(new Param("bid",bankInfos.get(selPosition).getItemId() + ""));  //银行表的id
        params.add(new Param("money",withdrawMoney + ""));

        getHttp().post(ClientHttpConfig.USER_WITHDRAW, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG, "Success!" + stringResponseInfo.result);
                dismissWaiting();

                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    if(obj.getInt("error_no")==1) {
                        //成功
                        balance = balance - withdrawMoney;
                        et_input.setHint("最高提现"+balance+"元");
                        COSToast.showNormalToast(context, "提交申请成功");
                        intent = new Intent();
                        intent.putExtra("balance", (double) balance);
                        setResult(RESULT_OK, intent);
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
                dismissWaiting();
                // On failure this only logs: no toast is shown, and the screen stays open with the
                // amount still entered.
                Log.d(FLAG, "Failure!");
            }
        });
    }

    /////////////////////////////////////////////////

    /**
     * 解析并展示银行数据
     */
    private void parserAndSetViewData(String json) {
        // The list is replaced before parsing, so a malformed entry keeps the cards parsed before
        // it and drops the rest.
        bankInfos = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                BankInfo bankInfo = new BankInfo();
                bankInfo.setItemId(object.getInt("id"));
                bankInfo.setBankName(object.getString("bank_name"));
                // The account text shown in brackets after the bank name comes from this key.
                bankInfo.setBankIdStr(object.getString("bank_accouent"));
                bankInfos.add(bankInfo);
            }
            // With an empty array, get(0) in setBankSelInfo throws and the catch below swallows
            // it, so bankInfos stays empty and the label keeps its old text.
            setBankSelInfo(selPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Labels the card at the given index as "name(account)", the same format the picker entries
     * use.
     */
    private void setBankSelInfo(int selPosition) {
        BankInfo bankInfo = bankInfos.get(selPosition);
        tv_card_value.setText(bankInfo.getBankName()+"("+bankInfo.getBankIdStr()+")");
    }

    /**
     * 计算String着色
     * @param text 原string
     * @param index 改变字体大小的位置
     * @return
     */
    private SpannableString getTextStyle(String text, int index) {
        // Splits text at index: the characters before it are 65sp blue and the rest 15sp dark
        // grey, all in normal style. For "120元" with index 3, "120" is large and blue and "元"
        // small and grey. index must lie between 0 and text.length().
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(65, true), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(15, true), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(65, 147, 217)), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(51, 51, 51)), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }
}
