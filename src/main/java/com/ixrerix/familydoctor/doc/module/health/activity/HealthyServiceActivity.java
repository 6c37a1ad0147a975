/*
 * Lists the organisations that offer health services in one region and opens the team page of the
 * one tapped. The region comes from the "regionCode" extra, which start sets. initView turns the
 * spinner on, and initData attaches the adapter and calls onRefresh, which sends the region to the
 * region-select endpoint. Only a reply with status 0 replaces serviceList and notifies the
 * adapter; any other outcome just stops the spinner. Replies are cached per region, and the cached
 * reply is read when the network request fails.
 */
package com.ixrerix.familydoctor.doc.module.health.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.yanzhenjie.nohttp.rest.CacheMode;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.HealthServiceBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.TeamActivity;
import com.ixrerix.familydoctor.doc.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.HealthServiceAdapter;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;

/**
 * 有哪些健康服务
 */

public class HealthyServiceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "HealthyServiceActivity";
    @BindView(R.id.lv_healthy_service)
    ListView lv_healthy_service;
    @BindView(R.id.swipe_container)
    RefreshLayout swipe_container;
    private HealthServiceAdapter serviceAdapter;
    private List<HealthServiceBean.DataBean> serviceList = new ArrayList<>();
    private String regionCode;

    /**
     * Builds the launch intent with the region code that initView reads back.
     */
    public static void start(Context mContext, String regionCode) {
        Intent intent = new Intent(mContext, HealthyServiceActivity.class);
        intent.putExtra("regionCode", regionCode);
        mContext.startActivity(intent);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_healthy_service;
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.healthy_service_toolbar);
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        toolbar.setTitleTextColor(getColorR(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    @Override
    public void setListener() {
        lv_healthy_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // There is no header row here, so the click position indexes serviceList directly.
                String id = serviceList.get(i).orgId;
                TeamActivity.start(HealthyServiceActivity.this, id);
            }
        });
    }


    @Override
    public void initData() {
        serviceAdapter = new HealthServiceAdapter(this, serviceList);
        lv_healthy_service.setAdapter(serviceAdapter);
        // Loads directly, because setRefreshing(true) in initView only shows the spinner.
        onRefresh();
    }

    @Override
    public void initView() {
        // Requires extras on the intent, because getExtras returns null otherwise.
        regionCode = getIntent().getExtras().getString("regionCode");
        swipe_container.setOnRefreshListener(this);
        swipe_container.setRefreshing(true);
        swipe_container.setColorSchemeResources(R.color.black, R.color.black, R.color.black, R.color.black);
    }

    @Override
    public void onRefresh() {
        loadServices(this, regionCode);
    }

    private void loadServices(Context context, String regionCode) {
        JsonRequest<HealthServiceBean> request = new JsonRequest<>(ApiConfig.REGION_SELECT_URL, HealthServiceBean.class);
        request.setCancelSign(TAG);
        // The key includes the region, so each region's reply is cached separately.
        request.setCacheKey(ApiConfig.REGION_SELECT_URL + regionCode);
        // Tries the network first and falls back to the cached reply for this key when the request
        // fails.
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request.add("regionCode", regionCode);

        // Request id 7; neither callback here checks it.
        CallServer.INSTANCE.add(7, request, new HttpCallback<HealthServiceBean>() {
            @Override
            public void onFailed(int what) {
                swipe_container.setRefreshing(false);
            }

            @Override
            public void onSucceed(int what, HttpResponse<HealthServiceBean> response) {
                swipe_container.setRefreshing(false);
                HealthServiceBean result = response.getResult();
                // The list is replaced only on status 0. A null result or any other status keeps
                // the previous list on screen.
                if (result != null && result.status == 0) {
                    serviceList.clear();
                    serviceList.addAll(result.data);
                    serviceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request still pending under TAG.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

}
