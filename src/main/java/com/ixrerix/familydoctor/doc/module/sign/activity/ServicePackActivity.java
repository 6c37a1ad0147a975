/*
 * Shows a resident's service packages in a pull-to-refresh list and opens a tapped package's page
 * in NewsContentActivity. start puts the doctor id and resident uid into the intent. initView
 * reads them back and turns the spinner on. initData ties the adapter to the shared servicePacks
 * list and runs the first load through onRefresh. Each load posts the resident uid, then either
 * replaces servicePacks or shows an error hint, and onFinish stops the spinner; requests carry TAG
 * as their cancel sign so that onDestroy can cancel them.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.ServicePackBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.news.activity.NewsContentActivity;
import com.ixrerix.familydoctor.doc.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.ServicePackAdapter;
import unnamed.SnackbarUtils;

/**
 * 服务包.
 */
public class ServicePackActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Serves both as the cancel sign set on each request and as the sign cancelled in onDestroy,
     * so the two uses must stay the same value.
     */
    private static final String TAG = "ServicePackActivity";
    /**
     * Extra keys shared by start, which writes them, and initView, which reads them; changing one
     * side alone breaks the handoff.
     */
    private static final String RESIDENT_UID_KEY = "residentUid";
    private static final String DOCTOR_ID_KEY = "doctorId";

    @BindView(R.id.lv_service_pack)
    ListView lv_service_pack;

    @BindView(R.id.swipe_container)
    RefreshLayout swipe_container;

    @BindView(R.id.tv_hint)
    TextView tvHint;

    private ServicePackAdapter adapter;

    private String doctorId;
    private long residentUid;

    /**
     * The same list instance is handed to ServicePackAdapter, so it is changed in place with clear
     * and addAll and the adapter is then notified, instead of a new list being assigned.
     */
    private List<ServicePackBean.DataBean> servicePacks;

    {
        servicePacks = new ArrayList<>();
    }

    public static void start(Context context, String doctorId, long residentUid) {
        Intent intent = new Intent(context, ServicePackActivity.class);
        // CLEAR_TOP together with SINGLE_TOP makes a launch reuse an instance already in the task,
        // closing any activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(DOCTOR_ID_KEY, doctorId);
        intent.putExtra(RESIDENT_UID_KEY, residentUid);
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

    @Override
    public void setListener() {
        lv_service_pack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes servicePacks directly, which holds because the list shows the
                // adapter built on this very list with no header rows.
                ServicePackBean.DataBean dataBean = servicePacks.get(position);
                // 跳转内容页.
                NewsContentActivity.start(ServicePackActivity.this, dataBean.viewUrl, dataBean.packageName);
            }
        });
    }

    @Override
    public void initView() {
        // start always puts both extras, so getExtras is non-null on that path; a launch that
        // omits the long extra gets 0 for residentUid.
        doctorId = getIntent().getExtras().getString(DOCTOR_ID_KEY);
        residentUid = getIntent().getExtras().getLong(RESIDENT_UID_KEY);

        swipe_container.setOnRefreshListener(this);
        // Shows the spinner for the first load started from initData; onFinish hides it again.
        swipe_container.setRefreshing(true);
        swipe_container.setColorSchemeResources(
                R.color.black,
                R.color.black,
                R.color.black,
                R.color.black);  //设置下拉刷新颜色
    }

    @Override
    public void initData() {
        // Must run after initView, because onRefresh sends residentUid and would send the field
        // default 0 before the extras are read.
        adapter = new ServicePackAdapter(this, servicePacks);
        lv_service_pack.setAdapter(adapter);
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

    /**
     * 获取服务包数据.
     *
     * @param context  上下文
     * @param doctorId 医生Uid
     */
    private void loadServicePacks(Context context, String doctorId) {
        JsonRequest<ServicePackBean> request = new JsonRequest<>(ApiConfig.SERVICE_PACKAGE_URL, ServicePackBean.class);
        request.setCancelSign(TAG);
        // The resident uid is the only parameter added to the request.
        request.add("residentUid", residentUid);

        CallServer.INSTANCE.add(8, request, new HttpCallback<ServicePackBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<ServicePackBean> response) {
                ServicePackBean bean = response.getResult();
                String hint;
                // The failure paths are told apart here: no parsed result gives the retry message,
                // and a non-zero status or a null data list gives the error text joined with the
                // server message. Each failure path shows the hint and a long snackbar and leaves
                // servicePacks as it was, so earlier rows stay visible under the hint.
                if (bean != null) {
                    if (bean.status == 0) {
                        List<ServicePackBean.DataBean> data = bean.data;
                        if (data != null) {
                            // The no-package hint shows whenever the response is empty, and the
                            // current list is cleared. Otherwise the list is replaced by the
                            // response and the hint is hidden.
                            if (data.isEmpty()) {
                                servicePacks.clear();
                                adapter.notifyDataSetChanged();
                                tvHint.setText(R.string.tv_no_member_no_package);
                                tvHint.setVisibility(View.VISIBLE);
                            } else {
                                tvHint.setVisibility(View.INVISIBLE);
                                servicePacks.clear();
                                servicePacks.addAll(data);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            hint = getString(R.string.get_service_package_error) + bean.message;
                            tvHint.setText(hint);
                            tvHint.setVisibility(View.VISIBLE);
                            SnackbarUtils.showLongSnackbar(swipe_container, hint);
                        }
                    } else {
                        hint = getString(R.string.get_service_package_error) + bean.message;
                        tvHint.setText(hint);
                        tvHint.setVisibility(View.VISIBLE);
                        SnackbarUtils.showLongSnackbar(swipe_container, hint);
                    }
                } else {
                    tvHint.setText(R.string.get_service_package_error_reset);
                    tvHint.setVisibility(View.VISIBLE);
                    SnackbarUtils.showLongSnackbar(swipe_container, getString(R.string.get_service_package_error_reset));
                }
            }

            @Override
            public void onFinish(int what) {
                // Stopping the spinner here rather than in onSucceed ties it to the request's end
                // instead of to a parsed result. The null check covers the field having been
                // cleared by the binding's unbind.
                super.onFinish(what);
                if (swipe_container != null) {
                    swipe_container.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reached both from a pull gesture, through the listener set in initView, and directly
        // from initData for the first load.
        loadServicePacks(this, doctorId);
    }

    @Override
    public void onDestroy() {
        // Cancels the requests marked with TAG before the activity is torn down.
        CallServer.INSTANCE.cancelBySign(TAG);
        super.onDestroy();
    }
}
