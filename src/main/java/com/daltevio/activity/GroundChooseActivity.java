/*
 * Lets a coach pick training grounds from the full list the server returns, then submits the
 * picked ids. onCreate builds the views, reads the coach's current grounds from the intent, then
 * fetches all grounds. parserData turns the response into Tag rows, pre-checks the rows whose id
 * matches a current ground, and binds the adapter. Tapping a row flips its checked flag. The
 * commit button joins the checked ids and sends them; on success the activity finishes with result
 * code 5 and the checked tags under tagsSel.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.CarOrGroundSelectAdapter;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.CoachGroundItem;
import com.daltevio.model.Param;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.view.BottomViewScrollAnimBind;
import com.daltevio.view.COSToast;
import com.daltevio.widget.tagview.Tag;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melnykov.fab.ScrollDirectionListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroundChooseActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Context context;
    private TextView title_center;
    private ListView lv_tags;
    private RelativeLayout rl_bottom;
    private CarOrGroundSelectAdapter adapter;
    private Intent intent;
    /**
     * Log tag used by the success and failure callbacks of both requests.
     */
    private final String FLAG = "CarModelChooseActivity";
    /**
     * Grounds the coach already has, read from the launching intent; only their ids are used, to
     * pre-check rows.
     */
    private List<CoachGroundItem> tagItems;
    /**
     * Every ground parsed from the server; parserData appends to it and never clears it.
     */
    private List<CoachGroundItem> allGroundItems;
    /**
     * Tags that are checked at commit time; judgeToModify rebuilds it and it is handed back to the
     * caller as the result array.
     */
    private final List<Tag> sendtagList=new ArrayList<Tag>();
    /**
     * Four tag backgrounds; setUpGroundData picks one at random for each row.
     */
    private final int[] tagBgResIds = new int[]{R.drawable.service_tag_bg_d9f1e4,
            R.drawable.service_tag_bg_dbf2fc, R.drawable.service_tag_bg_f8e3d0,
            R.drawable.service_tag_bg_fadbdb};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ground_choose);
        initViews();
        initDataSet();
    }

    private void initViews() {
        context = this;
        title_center=(TextView)findViewById(R.id.title_center);
        lv_tags = (ListView)findViewById(R.id.lv_tags);
        rl_bottom=(RelativeLayout)findViewById(R.id.rl_bottom);
        title_center.setText("选择场地");
        initEvent();
    }

    @SuppressWarnings("unchecked")
    private void initDataSet() {
        tagItems=new ArrayList<CoachGroundItem>();
        allGroundItems=new ArrayList<CoachGroundItem>();
        // The caller must put an Object array under "tagArray" whose elements are all
        // CoachGroundItem, because each element is cast without a check.
        Object[] cobjs=(Object[]) getIntent().getSerializableExtra("tagArray");
        for(int i=0;i<cobjs.length;i++){
            CoachGroundItem cgi=(CoachGroundItem) cobjs[i];
            tagItems.add(cgi);
        }
        // Runs after tagItems is filled, because setUpGroundData, which is reached from the
        // response, compares every ground against it.
        getGroundList();
    }

    private void initEvent(){
        lv_tags.setOnItemClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);


        // Binds rl_bottom to the scrolling of lv_tags; the direction callbacks passed here are
        // empty, so any visible effect comes from BottomViewScrollAnimBind itself.
        BottomViewScrollAnimBind b = new BottomViewScrollAnimBind(this, rl_bottom);
        b.attachToListView(lv_tags, new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
            }
            @Override
            public void onScrollUp() {
            }
        });
    }

    /**
     * Rows shown by the adapter, one per ground. setUpGroundData clears and rebuilds it, and
     * judgeToModify reads the checked flags from it.
     */
    private final List<Tag> tagList=new ArrayList<Tag>();

    private void setUpGroundData() {
        tagList.clear();
        for (int i=0;i<allGroundItems.size();i++) {
            CoachGroundItem allItem=allGroundItems.get(i);
            Tag tag=new Tag();
            tag.setId(allItem.getId());
            tag.setTitle(allItem.getName());
            // A ground starts checked when its id equals the id of any current ground. For
            // example, with current ids 2 and 5 and grounds 1 to 6, rows 2 and 5 start checked.
            // There is no break, so a duplicate match just sets the flag again.
            for(int j=0;j<tagItems.size();j++){
                CoachGroundItem item=tagItems.get(j);
                if(item.getId()==allItem.getId()){
                    tag.setChecked(true);
                }
            }
            int num=0;
            try{
                num=allItem.getId();
            }catch(NumberFormatException e1){
                e1.printStackTrace();
            }

            // The ground id picks the text color: ids in the four case groups get one of four
            // colors, and any other id, including 0 or ids above 41, gets the default
            // rgb(85,85,85). For example, id 3 gets rgb(219,115,22) and id 42 gets the default.
            switch(num){
                case 1:case 6:case 9:case 13:case 15:case 17:case 18:case 23:case 25:
                case 29:case 32:case 35:case 41:
                    tag.setTextColorResId(Color.rgb(77, 190, 239));
                    break;
                case 2:case 5:case 7:case 8:case 10:case 12:case 14:case 21:case 26:
                case 30:case 33:case 37:case 39:
                    tag.setTextColorResId(Color.rgb(66, 183, 120));
                    break;
                case 3:case 19:case 22:case 28:case 34:case 38:
                    tag.setTextColorResId(Color.rgb(219, 115, 22));
                    break;
                case 4:case 11:case 16:case 20:case 24:case 27:case 31:case 36:case 40:
                    tag.setTextColorResId(Color.rgb(232, 74, 74));
                    break;
                default:
                    tag.setTextColorResId(Color.rgb(85, 85, 85));
                    break;
            }
            // Math.random() is below 1, so the product lies in [0,4) and truncates to 0..3; the
            // clamp keeps the index inside the four-element array.
            int index = (int) (Math.random() * 4);
            tag.setBackgroundResId(tagBgResIds[index > 3 ? 3 : index]);
            tagList.add(tag);
        }
    }

    /**   获取场地列表*/
    private void getGroundList() {
        // Both callbacks dismiss this waiting dialog.
        showWaiting("");
        List<Param> params = new ArrayList<Param>();
        getHttp().get(ClientHttpConfig.GET_ALL_GROUND, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG, "Success!" + stringResponseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    int errorNo = obj.getInt("error_no");
                    // Only error_no 1 counts as success. Any other value just closes the dialog
                    // with no message, and the list stays empty.
                    if (errorNo == 1) {
                        String str = obj.getString("data");
                        parserData(str);
                        // The raw data string is also cached in shared preferences with the
                        // logged-in user's id, so getLoginUser must return a user here.
                        SharedPreferencesUtil.setMyCard(context, str, getLoginUser().getUserId());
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
     * Expects a JSON array of objects, each with an int "id" and a string "name". A missing key or
     * input that is not an array throws JSONException, caught below; the list is then left without
     * a new adapter, and items parsed before the failure stay in allGroundItems.
     */
    private  void parserData(String string){
        JSONArray obj_ground=null;
        try {
            obj_ground=new JSONArray(string);
            for (int i=0;i<obj_ground.length();i++){
                JSONObject obj=obj_ground.getJSONObject(i);
                CoachGroundItem item=new CoachGroundItem();
                item.setId(obj.getInt("id"));
                item.setName(obj.getString("name"));
                allGroundItems.add(item);
            }
            setUpGroundData();
            // Each successful parse creates a new adapter over tagList, the same list whose
            // checked flags judgeToModify later scans.
            adapter = new CarOrGroundSelectAdapter(context, tagList);
            lv_tags.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
            case R.id.tv_commit:
                judgeToModify();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the checked flag of the tag the adapter returns for the tapped row and redraws;
        // nothing is sent until commit.
        Tag tag=(Tag)adapter.getItem(position);
        tag.setChecked(!tag.isChecked());
        adapter.notifyDataSetChanged();
    }

    /**
     * Collects the checked tags, in tagList order, into sendtagList and into a comma-joined id
     * string with a trailing comma: checked ids 2 and 5 give "2,5,". With nothing checked the
     * string stays empty, so a toast asks for at least one tag and no request is made.
     */
    private void judgeToModify(){
        String strGroundIds="";
        sendtagList.clear();
        for(int i=0;i<tagList.size();i++){
            if (tagList.get(i).isChecked()) {
                Tag tag=tagList.get(i);
                strGroundIds += tagList.get(i).getId() + ",";
                sendtagList.add(tag);
            }
        }
        if (strGroundIds.length() == 0) {
            COSToast.showNormalToast(context, "请至少添加一个标签");
        } else {
            modifyCoachServiceInfo(strGroundIds);
        }
    }

    private void modifyCoachServiceInfo(String strGroundIds){
        showWaiting("");
        List<Param> params = new ArrayList<Param>();
        // All ids go in one "ids" parameter, in the trailing-comma form built by judgeToModify.
        params.add(new Param("ids", strGroundIds));
        getHttp().get(ClientHttpConfig.CHANGE_COACH_GROUND, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d(FLAG, "Success!" + responseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // On error_no 1 the screen closes with result code 5. Otherwise the server's
                    // "msg" is shown and the screen stays open so the user can try again.
                    if (obj.getInt("error_no") == 1) {
                        intent=new Intent();
                        setResult(5,intent);
                        // The extra is put on the same Intent object already passed to setResult;
                        // its value is sendtagList turned into an Object array of Tag.
                        intent.putExtra("tagsSel",(Serializable)sendtagList.toArray());
                        finish();
                    } else
                        COSToast.showNormalToast(context, obj.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                Log.d(FLAG, "Failure!");
                dismissWaiting();
                COSToast.showNormalToast(context, "修改标签信息失败");
            }
        });
    }
}
