/*
 * Shows a fixed, read-only list of driving-school service standards. initViews sets the title and
 * wires the back button, then initDataSet builds an in-memory list of section titles and text
 * blocks and hands it to a ServiceAdapter bound to the ListView. Nothing is loaded from storage or
 * the network, so the content changes only by editing the list here.
 */
package com.daltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.ServiceAdapter;
import com.daltevio.model.ServiceItem;

import java.util.ArrayList;
import java.util.List;

public class ServiceActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;
    private Context context;

    private TextView title_center;

    private ListView lv_service;

    private ServiceAdapter adapter;
    private List<ServiceItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        initViews();
        initDataSet();
    }

    private void initViews() {
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);
        lv_service = (ListView) findViewById(R.id.lv_service);

        title_center.setText(getResources().getString(R.string.service_specification));

        initEvent();
    }

    private void initDataSet() {

        // The order of additions is the display order: an intro paragraph, then four numbered
        // title/content pairs. The second constructor argument of each title is its section
        // number, 1 to 4.
        items = new ArrayList<ServiceItem>();
        // type 1: content text, type 0: numbered section title
        items.add(new ServiceItem(1, "　　示例驾培服务指标为签约教练员、驾校在驾考服务过程中需要遵循的服务标准。对服务态度、学员的学时要求、收费标准等要求如下："));
        items.add(new ServiceItem(0, 1, "服务态度："));
        items.add(new ServiceItem(1, "(1) 教练不得遗失学员证件；\n(2) 教练不讽刺、挖苦、侮辱打骂学员；\n(3) 教练不无故推托、消极教学；\n(4) 教练不得向学员索要烟、酒、红包等礼品；\n(5) 教练员预约学员练车，定点接送学员；"));
        items.add(new ServiceItem(0, 2, "学车时间："));
        items.add(new ServiceItem(1, "(1) 约车次数：为每一位学员制作新卡（计时计程学员卡），并严格按照新培训大纲学时要求进行培训，学员一周至少可约车两次，每次不少于2学时；\n(2) 练车时间：教练场地练车时间为每日上午8点至下午六点；"));
        items.add(new ServiceItem(0, 3, "收费事项："));
        items.add(new ServiceItem(1, "(1) 教练及工作人员和学员就餐费用实行AA制；\n(2) 学员练车，不收取任何场地费用；\n(3) 学员补考费用按车管所标准收费；\n(4) 中途不加收二次培训费；\n(5) 中途不加收长途费（学员自愿要求除外）；\n(6) 中途不加收捷达车费（科目二）。"));
        items.add(new ServiceItem(0, 4, "其他保证："));
        items.add(new ServiceItem(1, "(1) 教练不得无故停止学员训练；\n(2) 教练不得要求学员履行非法定义务；\n(3) 在教学过程中，重视学员的感受，重视学员的意见，并做好相应的解释工作。"));


        // The adapter is set only after the list is fully built, so the ListView shows all nine
        // entries on its first layout: one intro, four titles and four content blocks.
        adapter = new ServiceAdapter(context, items, getAdjustment());
        lv_service.setAdapter(adapter);

    }


    private void initEvent() {
        findViewById(R.id.title_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:// 左上角返回按钮
                finish();
                break;
        }

    }


}
