/*
 * Lets the user pick car types from the full list the server returns, with the types passed in
 * shown as already chosen. initDataSet copies the "tagArray" extra into tagItems, then getCarList
 * fetches all types. parserData builds allCarItems, setUpCarData turns each type into a Tag that
 * is checked when its id appears in tagItems, and only then is the adapter attached. Taps toggle a
 * tag's checked state, and commit returns the whole tag list under "tagsSel" with result code 6,
 * provided at least one tag is checked.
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
import com.daltevio.model.CoachCarTypeItem;
import com.daltevio.model.Param;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.view.BottomViewScrollAnimBind;
import com.daltevio.view.COSToast;
import com.daltevio.widget.tagview.Tag;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melnykov.fab.ScrollDirectionListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车型
 */
public class CarModelChooseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    private Intent intent;
    private TextView title_center;
    private ListView lv_tags;
    private RelativeLayout rl_bottom;
    /**
     * tagItems holds the caller's selection; allCarItems holds every type from the server.
     */
    private List<CoachCarTypeItem> tagItems;
    private List<CoachCarTypeItem> allCarItems;
    private final int[] tagBgResIds = new int[]{R.drawable.service_tag_bg_d9f1e4, R.drawable.service_tag_bg_dbf2fc,
            R.drawable.service_tag_bg_f8e3d0, R.drawable.service_tag_bg_fadbdb};
    private CarOrGroundSelectAdapter adapter;
    /**
     * Tags backing the adapter; the same list is returned on commit, so checked states set by taps
     * travel back to the caller.
     */
    private final List<Tag> tagList = new ArrayList<>();
    private final String FLAG = "CarModelChooseActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_model_choose);
        initViews();
        initDataSet();
    }


    private void initViews() {
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        lv_tags = (ListView) findViewById(R.id.lv_tags);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        title_center.setText("选择车型");
        initEvent();
    }

    private void initDataSet() {
        tagItems = new ArrayList<>();
        allCarItems = new ArrayList<>();
        // The extra must be present and contain CoachCarTypeItem objects; an empty array means no
        // type starts checked.
        Object[] objs = (Object[]) getIntent().getSerializableExtra("tagArray");
        for (int i = 0; i < objs.length; i++) {
            CoachCarTypeItem item = (CoachCarTypeItem) objs[i];
            tagItems.add(item);
        }
        getCarList();
    }

    private void initEvent() {
        lv_tags.setOnItemClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        // Binds the bottom bar to the list's scrolling through BottomViewScrollAnimBind; the
        // direction callbacks add no behaviour of their own.
        BottomViewScrollAnimBind binder = new BottomViewScrollAnimBind(this, rl_bottom);
        binder.attachToListView(lv_tags, new ScrollDirectionListener() {

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrollUp() {
            }
        });
    }

    private void setUpCarData() {
        // Clearing first lets the tags be rebuilt without duplicates if this runs again.
        tagList.clear();
        for (int i = 0; i < allCarItems.size(); i++) {
            CoachCarTypeItem allItem = allCarItems.get(i);
            Tag tag = new Tag();
            tag.setId(allItem.getId());
            tag.setTitle(allItem.getName());
            // A tag is checked when any caller-selected item has the same id; the inner loop keeps
            // going after a match.
            for (int j = 0; j < tagItems.size(); j++) {
                CoachCarTypeItem item = tagItems.get(j);
                if (item.getId() == allItem.getId())
                    tag.setChecked(true);
            }
            int type = 0;
            try {
                type = allItem.getId();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Text colour comes from fixed id groups. Ids 1, 6, 9, 13, 15, 17 and 18 get blue, ids
            // 2, 5, 7, 8, 10, 12 and 14 get green, 3 gets orange, 4, 11 and 16 get red, and any
            // other id gets dark grey. The value passed is a packed colour from Color.rgb.
            switch (type) {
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
            // 随机选一个标签背景
            int index = ((int) (Math.random() * 4));
            // Math.random() is below 1, so index is 0 to 3; the clamp keeps it inside the
            // four-entry array regardless.
            tag.setBackgroundResId(tagBgResIds[index > 3 ? 3 : index]);
            tagList.add(tag);
        }
    }

    private void getCarList() {
        showWaiting("");
        // No query parameters are sent, so the request asks for every car type.
        List<Param> params = new ArrayList<>();
        getHttp().get(ClientHttpConfig.GET_ALL_CAR_TYPE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d(FLAG, "Success!" + responseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // Only error_no 1 builds the list, and the raw data is then cached for this
                    // user via setMyCard. Other codes or malformed JSON leave the screen without
                    // an adapter.
                    if (obj.getInt("error_no") == 1) {
                        String json = obj.getString("data");
                        parserData(json);
                        SharedPreferencesUtil.setMyCard(context, json, getLoginUser().getUserId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String message) {
                e.printStackTrace();
                Log.d(FLAG, "Failure!");
                dismissWaiting();
            }
        });
    }

    private void parserData(String json) {
        try {
            // Each element needs an integer id and a string name. A JSONException stops parsing,
            // keeps the items already added, and skips setting the adapter.
            JSONArray obj_car = new JSONArray(json);
            for(int i=0;i<obj_car.length();i++){
                JSONObject obj = obj_car.getJSONObject(i);
                CoachCarTypeItem item = new CoachCarTypeItem();
                item.setId(obj.getInt("id"));
                item.setName(obj.getString("name"));
                allCarItems.add(item);
            }
            setUpCarData();
            adapter=new CarOrGroundSelectAdapter(context,tagList);
            lv_tags.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:
                judgeToModify();
                break;
            case R.id.title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item at the tapped position is the Tag itself, so flipping it changes
        // tagList directly before the list redraws.
        Tag tag = (Tag) adapter.getItem(position);
        tag.setChecked(!tag.isChecked());
        adapter.notifyDataSetChanged();
    }

    private void judgeToModify() {
        // Checked ids are joined with trailing commas, e.g. checked ids 2 and 5 give "2,5,". An
        // empty string means nothing is checked, and a toast asks for at least one.
        String ids = "";
        for (int i = 0; i < tagList.size(); i++) {
            if (tagList.get(i).isChecked()) {
                ids += tagList.get(i).getId() + ",";
            }
        }
        if (ids.length() == 0) {
            COSToast.showNormalToast(context, "请至少添加一个标签");
        } else {
            intent = new Intent();
            // Result code 6 is used rather than RESULT_OK, so the caller must test for 6. The
            // whole tagList, checked and unchecked, is sent as an array under "tagsSel".
            setResult(6, intent);
            intent.putExtra("tagsSel", tagList.toArray());
            finish();
        }
    }
}
