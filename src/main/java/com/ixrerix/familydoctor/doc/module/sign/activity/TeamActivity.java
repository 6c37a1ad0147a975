/*
 * Shows the doctor teams of one organisation and returns the chosen team to whatever screen is
 * listening. start() passes the organisation id as an extra, initView reads it and shows the
 * refresh spinner, and initData attaches the adapter and triggers the first load. onRefresh,
 * whether from a pull or from initData, sends a GET request tagged with TAG and replaces the
 * shared list in place when the response succeeds. Tapping a row posts that team on the default
 * EventBus and closes the screen. initView must run before initData, since the request uses orgId.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.TeamBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.TeamAdapter;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import org.greenrobot.eventbus.EventBus;

/**
 * 医生团队
 */
public class TeamActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Also serves as the cancel sign for every team request, so onDestroy can cancel them as a
     * group.
     */
    private static final String TAG = "TeamActivity";

    /**
     * The same list instance the adapter reads. It is cleared and refilled rather than replaced,
     * so the adapter never holds a stale list.
     */
    private List<TeamBean.DataBean> teams = new ArrayList<>();
    private TeamAdapter adapter;
    @BindView(R.id.swipe_container)
    RefreshLayout swipe_container;
    @BindView(R.id.lv_doctor_team)
    ListView lv_doctor_team;

    private String orgId;

    /**
     * Stores orgId under the key "orgId", which initView reads back.
     */
    public static void start(Context context, String orgId) {
        Intent intent = new Intent(context, TeamActivity.class);
        intent.putExtra("orgId", orgId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_doctor_team;
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.doctor_team_toolbar);
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        toolbar.setTitleTextColor(getColorR(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon); // 返回图标
        // The back arrow behaves like the system back key and closes the screen without posting
        // anything.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void setListener() {
        lv_doctor_team.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes teams directly, so the list must match what the adapter
                // shows. Any subscriber for TeamBean.DataBean receives the pick after this screen
                // finishes.
                EventBus.getDefault().post(teams.get(position));
                finish();
            }
        });
    }

    @Override
    public void initData() {
        adapter = new TeamAdapter(this, teams);
        lv_doctor_team.setAdapter(adapter);

        // Runs the first load directly; the spinner for it was already started in initView.
        onRefresh();
    }

    @Override
    public void initView() {
        orgId = getIntent().getExtras().getString("orgId");
        swipe_container.setOnRefreshListener(this);
        // The spinner starts at once and stops only in a request callback below.
        swipe_container.setRefreshing(true);
        swipe_container.setColorSchemeResources(R.color.black, R.color.black, R.color.black, R.color.black);
    }

    @Override
    public void onRefresh() {
        loadTeams(this, orgId);
    }

    /**
     * Sends one GET request to ORGAN_TEAM_URL with orgId as the only parameter. Both callbacks
     * stop the spinner, but only a successful response with status 0 changes the list.
     */
    private void loadTeams(final Context context, String orgId) {
        JsonRequest<TeamBean> request = new JsonRequest<>(ApiConfig.ORGAN_TEAM_URL, RequestMethod.GET, TeamBean.class);
        request.setCancelSign(TAG);
        request.add("orgId", orgId);
        CallServer.INSTANCE.add(16, request, new HttpCallback<TeamBean>() {
            @Override
            public void onFailed(int what) {
                // On failure the previously shown teams stay in place.
                swipe_container.setRefreshing(false);
            }

            @Override
            public void onSucceed(int what, HttpResponse<TeamBean> response) {
                swipe_container.setRefreshing(false);
                TeamBean result = response.getResult();
                // A null result or a non-zero status leaves the current list untouched. With
                // status 0 the old rows are dropped and result.data is copied in.
                if (result != null && result.status == 0) {
                    teams.clear();
                    teams.addAll(result.data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still carrying TAG, so its callbacks do not touch the views of a
        // destroyed screen.
        CallServer.INSTANCE.cancelBySign(TAG);
    }
}
