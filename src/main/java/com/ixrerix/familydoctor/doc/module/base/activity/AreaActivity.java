/*
 * Shows the child regions of one region code in a pull-to-refresh list, and lets the user drill
 * down level by level. start() passes the code in the intent. BaseActivity.onCreate then calls
 * initView (reads the code and shows the spinner), initTitleBar, setListener and initData
 * (attaches the adapter and fires the first load), in that order. onRefresh sends a GET for the
 * code, and a status-0 reply replaces the list contents in place. A tapped item either opens
 * another AreaActivity or leaves the region screens, depending on its code length.
 */
package com.ixrerix.familydoctor.doc.module.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.FuzzyQueryBean;
import com.ixrerix.familydoctor.doc.module.health.activity.HealthyServiceActivity;
import com.ixrerix.familydoctor.doc.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.FuzzyQueryAdapter;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;

public class AreaActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = "AreaActivity";
    @BindView(R.id.lv_area)
    ListView lv_area;
    /**
     * Rows for the current level. The adapter is built over this instance, and loadAreas refills
     * it with clear/addAll instead of reassigning it. The click handler reads it by the tapped
     * position.
     */
    private List<FuzzyQueryBean.DataBean> dataList = new ArrayList<FuzzyQueryBean.DataBean>();
    private FuzzyQueryAdapter adapter;
    @BindView(R.id.swipe_container)
    RefreshLayout swipe_container;
    /**
     * Parent region code taken from the intent. It is sent as the query parameter on every
     * refresh.
     */
    private String regionCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleBar() {
        setStateColor();
        Toolbar toolbar = findViewById(R.id.fuzzy_query_toolbar);
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        toolbar.setTitleTextColor(getColorR(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        toolbar.setNavigationOnClickListener((View v) -> {
            onBackPressed();
        });
    }

    /**
     * Used both for entry and for drill-down, so each level is its own activity on the back stack.
     * Pressing back returns to the parent level.
     */
    public static void start(Context context, String regionCode) {
        Intent intent = new Intent(context, AreaActivity.class);
        intent.putExtra("regionCode", regionCode);
        context.startActivity(intent);
    }

    @Override
    protected void setListener() {
        lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FuzzyQueryBean.DataBean data = dataList.get(position);
                String regionCode = data.regionCode;
                // The code's length picks the action. For example, a 6-character code opens
                // another AreaActivity listing its children, while an 8-character code opens
                // HealthyServiceActivity. Any length other than 4, 6 or 8 falls through the switch
                // and does nothing.
                int area = regionCode.length();
                // 8-digit codes are the lowest level; 4 and 6 digits drill down further
                switch (area){
                    case 8:
                        HealthyServiceActivity.start(AreaActivity.this,regionCode);
                        break;
                    case 4:
                    case 6:
                        AreaActivity.start(AreaActivity.this,regionCode);
                        break;
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Runs before initData in BaseActivity.onCreate, so regionCode is set before the first
        // onRefresh. getExtras() returns null if the activity was started without any extras, such
        // as not through start().
        regionCode = getIntent().getExtras().getString("regionCode");
        swipe_container.setOnRefreshListener(this);
        // The spinner is shown up front because initData fires the first load. Both callbacks turn
        // it off.
        swipe_container.setRefreshing(true);
        swipe_container.setColorSchemeResources(R.color.black,R.color.black,R.color.black,R.color.black);
    }

    @Override
    protected void initData() {
        adapter = new FuzzyQueryAdapter(this, dataList);
        lv_area.setAdapter(adapter);
        // The first load goes through the same path as pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_area;
    }

    private void loadAreas(Context context, String regionCode){
        JsonRequest<FuzzyQueryBean> jsonRequest = new JsonRequest<FuzzyQueryBean>(ApiConfig.REGION_SELECT_URL, RequestMethod.GET, FuzzyQueryBean.class);
        // Tagging with TAG lets onDestroy cancel this request by sign.
        jsonRequest.setCancelSign(TAG);
        jsonRequest.add("regionCode",regionCode);

        // The 7 is the request's what code, handed back to both callbacks. Neither callback here
        // reads it.
        CallServer.INSTANCE.add(7, jsonRequest, new HttpCallback<FuzzyQueryBean>() {
            @Override
            public void onFailed(int what) {
                // A failure only stops the spinner, so the list keeps whatever it showed before.
                swipe_container.setRefreshing(false);
            }

            @Override
            public void onSucceed(int what, HttpResponse<FuzzyQueryBean> response) {
                swipe_container.setRefreshing(false);
                FuzzyQueryBean result = response.getResult();
                if (result != null){
                    // Only status 0 replaces the rows. A null result or any other status leaves
                    // the previous list untouched.
                    if (result.status == 0){
                        dataList.clear();
                        dataList.addAll(result.data);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadAreas(this,regionCode);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still queued under TAG for this screen.
        CallServer.INSTANCE.cancelBySign(TAG);
    }
}
