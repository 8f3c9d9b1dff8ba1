/*
 * Lets the user pick service tags from a list passed in by the caller and sends the choice to the
 * server. onCreate builds the views first, then turns the intent's "tagArray" items into tagList,
 * a list of Tag display objects that the adapter shows and that item clicks toggle. Pressing
 * commit joins the checked tag ids into one string and sends it as a GET request. On a reply with
 * error_no 1, the whole tagList, checked and unchecked, goes back to the caller under "tagsSel"
 * with result code 4.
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
import com.daltevio.adapter.ServiceTagModifyAdapter;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.model.Param;
import com.daltevio.model.ServiceTagItem;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCharacteristicsModifyActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView title_center;

    private ListView lv_tags;

    private RelativeLayout rl_bottom;

    /**
     * {@link com.daltevio.adapter.ServiceTagModifyAdapter} instance
     */
    private ServiceTagModifyAdapter adapter;
    private Context context;

    /**
     * tag items passed in via the intent extra "tagArray"
     */
    private List<ServiceTagItem> tagItems;
    private Intent intent;
    /**
     * Tag background drawables; setUpTagData picks one of these four at random for each tag, so
     * backgrounds can differ each time the screen is built.
     */
    private final int[] tagBgResIds = {
            R.drawable.service_tag_bg_d9f1e4, R.drawable.service_tag_bg_dbf2fc,
            R.drawable.service_tag_bg_f8e3d0, R.drawable.service_tag_bg_fadbdb
    };
    /**
     * Display copy of tagItems in the same order; it is the list handed to the adapter and the one
     * judgeToModify reads when collecting checked ids.
     */
    private final List<Tag> tagList = new ArrayList<>();
    private final String FLAG = "ServiceModifyActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_characteristics_modify);
        // initViews must run before initDataSet, because initDataSet sets the adapter on lv_tags,
        // which initViews looks up.
        initViews();
        initDataSet();
    }

    private void initViews() {
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        lv_tags = (ListView) findViewById(R.id.lv_tags);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        title_center.setText("选择标签");
        initEvent();
    }

    private void initDataSet() {
        tagItems = new ArrayList<ServiceTagItem>();
        // The extra must be an object array whose elements are all ServiceTagItem; a missing extra
        // or any other element type makes this loop throw.
        for (Object cobj : (Object[]) getIntent().getSerializableExtra("tagArray")) {
            ServiceTagItem item = (ServiceTagItem) cobj;
            tagItems.add(item);
        }
        setUpTagData();
        adapter = new ServiceTagModifyAdapter(context, tagList);
        lv_tags.setAdapter(adapter);
    }

    private void initEvent() {
        lv_tags.setOnItemClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        // Links rl_bottom's scroll animation to the list; the direction callbacks passed here do
        // nothing.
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

    private void setUpTagData() {
        // Clearing first keeps repeated calls from adding duplicate tags.
        tagList.clear();
        for (int i = 0; i < tagItems.size(); i++) {
            ServiceTagItem item = tagItems.get(i);
            Tag tag = new Tag();
            tag.setId(item.getItemId());
            // Only an itemIsChoose of exactly 1 counts as preselected; any other value leaves the
            // tag unchecked.
            if (item.getItemIsChoose() == 1) {
                tag.setChecked(true);
            } else {
                tag.setChecked(false);
            }
            tag.setTitle(item.getItemName());
            int style = 0;
            try {
                // A non-numeric or null icon style leaves style at 0, which falls to the default
                // grey below.
                style = Integer.parseInt(item.getItemIconStyle());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Style codes map to four text colours, blue, green, orange and red, and any code
            // outside 1 to 18 gets grey; for example style 11 gives rgb(232, 74, 74).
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
            // Math.random() is below 1, so index is 0 to 3; the clamp on the next line also keeps
            // it inside the four-entry array.
            int index = (int) (Math.random() * 4);
            tag.setBackgroundResId(tagBgResIds[index > 3 ? 3 : index]);
            // The icon drawable is found by name, the prefix plus the raw style string;
            // getIdentifier returns 0 when no drawable has that name.
            String picId = Constants.NATIVE_PIC_PREFIX + item.getItemIconStyle();
            int resId = getResources()
                    .getIdentifier(picId, "drawable", context.getPackageName());
            tag.setLeftDrawableResId(resId);
            tagList.add(tag);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_commit:
                judgeToModify();
                break;

            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tag tag = (Tag) adapter.getItem(position);
        // Flips the tapped tag's checked state, then redraws the list so the change shows.
        tag.setChecked(!tag.isChecked());
        adapter.notifyDataSetChanged();
    }

    private void judgeToModify() {
        // Ids are joined with a trailing comma, so checked tags 3 and 7 give "3,7,"; an empty
        // string means nothing is checked, and a toast is shown instead of sending a request.
        String ids = "";
        for (int i = 0; i < tagList.size(); i++) {
            if (tagList.get(i).isChecked()) {
                ids += tagList.get(i).getId() + ",";
            }
        }
        if (ids.length() == 0) {
            COSToast.showNormalToast(context, "请至少添加一个标签");
        } else {
            modifyCoachServiceInfo(ids);
        }
    }

    private void modifyCoachServiceInfo(String ids) {
        // The waiting dialog is dismissed in both onSuccess and onFailure.
        showWaiting("");
        List<Param> params = new ArrayList<>();
        params.add(new Param("ids", ids));
        getHttp().get(ClientHttpConfig.COACH_SERVICE_LIST_MODIFY, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d(FLAG, "Success!" + responseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // Only error_no 1 counts as success; any other value shows the server's msg
                    // and keeps the screen open, and a body that fails JSON parsing is only
                    // printed.
                    if (obj.getInt("error_no") == 1) {
                        intent = new Intent();
                        // toArray gives an Object[], which matches how "tagArray" was read back as
                        // Object[] on the way in.
                        intent.putExtra("tagsSel", (Serializable) tagList.toArray());
                        setResult(4, intent);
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
                COSToast.showNormalToast(context, "修改标签信息失败");
            }
        });
    }
}
