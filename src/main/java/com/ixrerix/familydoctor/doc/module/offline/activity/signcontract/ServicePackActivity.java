/*
 * Lists the service packages saved in the offline data so one can be picked during offline
 * signing. initData reads the ChoiceConditionDao row with type 5, parses its JSON data into
 * ServicePackBean.DataBean items, and hands the list to ServicePackAdapter. If nothing is stored,
 * the list stays empty and a hint asks the user to update the offline data first. setListener
 * registers nothing.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.signcontract;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.ChoiceConditionBean;
import com.ixrerix.familydoctor.doc.bean.ServicePackBean;
import com.ixrerix.familydoctor.doc.dao.ChoiceConditionDao;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.BeanFactory;
import unnamed.ServicePackAdapter;

/**
 * 离线签约选择服务包：列出离线数据中保存的服务包（类型 5），选中后通过 EventBus 回传
 */
public class ServicePackActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ServicePackActivity.class);
        // Reuses an instance already at the top instead of opening a second package list.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_service_pack;
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.service_pack_toolbar);
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        toolbar.setTitleTextColor(getColorR(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Pull-to-refresh is turned off because the list comes only from local storage and has no
     * source to refresh from.
     */
    @Override
    public void initView() {
        ((RefreshLayout) findViewById(R.id.swipe_container)).setEnabled(false);
    }

    @Override
    public void initData() {
        List<ServicePackBean.DataBean> servicePacks = new ArrayList<>();
        // Reads the single stored row whose type column is 5. Its data field holds the package
        // list as a JSON array.
        ChoiceConditionBean choiceCondition = BeanFactory.createInstanceWithContext(ChoiceConditionDao.class, this).getById("type", 5);
        if (choiceCondition != null) {
            servicePacks.addAll(JSON.parseArray(choiceCondition.data, ServicePackBean.DataBean.class));
        }
        // This covers both a missing row and a stored array with no items. The adapter below is
        // still set with the empty list, so the hint and an empty list show together.
        if (servicePacks.isEmpty()) {
            TextView tvHint = (TextView) findViewById(R.id.tv_hint);
            tvHint.setText("暂无服务包，请先更新离线数据！");
            tvHint.setVisibility(View.VISIBLE);
        }
        ((ListView) findViewById(R.id.lv_service_pack)).setAdapter(new ServicePackAdapter(this, servicePacks));
    }

    @Override
    public void setListener() {
    }
}
