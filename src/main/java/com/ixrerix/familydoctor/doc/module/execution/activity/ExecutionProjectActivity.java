/*
 * Shows the list of service execution items for one signed resident and routes each tap to the
 * screen that handles that item. Companion.start packs the resident's sign id, personal details
 * and agreement URL into intent extras, under the keys exposed by the static getters. initView
 * reads those extras, shows the name with a masked ID number and builds the adapter over the
 * shared mDatas list. initData and onRefresh fill that list from the server. setListener attaches
 * tap handling only if initView has already created the adapter. A "commit success" event reloads
 * the list, and onDestroy cancels any request still tagged with this activity.
 */
package com.ixrerix.familydoctor.doc.module.execution.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.ExecutionProjectBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.execution.adapter.ExecutionProjectAdapter;
import com.ixrerix.familydoctor.doc.module.news.activity.NewsContentActivity;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.GroupTypes;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.UrlBuilder;
import unnamed.ToastUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 服务执行单详情
 */
public final class ExecutionProjectActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        Toolbar.OnMenuItemClickListener {
    /**
     * Single instance created in the static block at the end of the class; the static start method
     * delegates to it.
     */
    public static final Companion companion;
    /**
     * Each extra key below is read by initView, initData or onRefresh and written by
     * Companion.start through the matching getter, so a key renamed here changes both sides.
     */
    private static String SIGN_ID = "signId";
    //上个页面传递过来的数据
    private static String EXTRA_NAME = "EXTRA_NAME";
    private static String EXTRA_SEX = "EXTRA_SEX";
    private static String EXTRA_AGE = "EXTRA_AGE";
    private static String EXTRA_ID_CARD = "EXTRA_ID_CARD";
    private static String EXTRA_TELEPHONE = "EXTRA_TELEPHONE";
    private static String EXTRA_SIGN_TIME = "EXTRA_SIGN_TIME";
    private static String EXTRA_SIGN_URL = "EXTRA_SIGN_URL";

    public static final String getSignIdKey() {
        return SIGN_ID;
    }

    public static final String getNameKey() {
        return EXTRA_NAME;
    }

    public static final String getSexKey() {
        return EXTRA_SEX;
    }

    public static final String getAgeKey() {
        return EXTRA_AGE;
    }

    public static final String getIdCardKey() {
        return EXTRA_ID_CARD;
    }

    public static final String getTelephoneKey() {
        return EXTRA_TELEPHONE;
    }

    public static final String getSignTimeKey() {
        return EXTRA_SIGN_TIME;
    }

    public static final String getSignUrlKey() {
        return EXTRA_SIGN_URL;
    }

    /**
     * Created in initView and left null if building the view throws, which is why setListener and
     * onRefresh check it before use.
     */
    private ExecutionProjectAdapter mAdapter;
    /**
     * Backing list shared with the adapter, so onRefresh replaces its contents in place rather
     * than assigning a new list.
     */
    private List<ExecutionProjectBean.DataBean> mDatas;
    /**
     * Agreement page URL taken from the extras in initData and opened by the toolbar menu item.
     */
    private String agreementUrl;
    /**
     * Sign id of the resident, sent as the "signId" parameter of every list request and handed to
     * the adapter and to ExeSerParActivity.
     */
    private String signId;

    public static final void start(Context context, String signId, String name,
                             int sex, String age, String idCard, String telephone,
                             String signTime, String agreementUrl) {
        companion.start(context, signId, name, sex, age, idCard, telephone, signTime, agreementUrl);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_execution_project;
    }

    @Override
    public boolean registEventBus() {
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {
        mDatas = new ArrayList<>();
        // Read outside the try block, so the sign id is set even if building the view fails.
        signId = getIntent().getStringExtra(SIGN_ID);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String name = intent.getStringExtra(EXTRA_NAME);
                String idCard = intent.getStringExtra(EXTRA_ID_CARD);

                TextView tvPersonInfo = (TextView) findViewById(R.id.tvPersonInfo);
                String shownIdCard;
                //身份证号为18位时部分打码显示
                if (TextUtils.isEmpty(idCard)) {
                    shownIdCard = getString(R.string.tv_data_error);
                } else if (idCard.length() == 18) {
                    // Only 18-character ID numbers are masked; the regex comes from a string
                    // resource, and the replacement keeps its groups 1 and 2 with four asterisks
                    // between them.
                    shownIdCard = idCard.replaceAll(getString(R.string.replaceIDCardNum), "$1****$2");
                } else {
                    shownIdCard = idCard;
                }
                tvPersonInfo.setText(name + "\t" + shownIdCard);

                // A missing sex extra reaches the adapter as -1.
                mAdapter = new ExecutionProjectAdapter(this, mDatas, signId, name, intent.getIntExtra(EXTRA_SEX, -1),
                        intent.getStringExtra(EXTRA_AGE), idCard, intent.getStringExtra(EXTRA_TELEPHONE),
                        intent.getStringExtra(EXTRA_SIGN_TIME));
                RecyclerView mRecyclerview = (RecyclerView) findViewById(R.id.mRecyclerview);
                mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerview.setAdapter(mAdapter);
                ((Toolbar) findViewById(R.id.toolbar)).setTitle("服务执行项目");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading extras or building views is reduced to a "data error"
            // hint; the list and adapter are then not set up.
            showHint("数据错误");
        }
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        initToolbar();
        ((Toolbar) findViewById(R.id.toolbar)).setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        ((Toolbar) findViewById(R.id.toolbar)).setTitleTextColor(getColorR(R.color.white));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
        ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(this);

        // The fully configured toolbar is handed to the base class after its colours, icon and
        // listeners are set.
        getToolbarView((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    public void setListener() {
        //刷新
        ((SwipeRefreshLayout) findViewById(R.id.srlRefresh)).setOnRefreshListener(this);
        // 设置item点击事件
        if (mAdapter != null) {
            // Registered here rather than in initView, so the adapter must already exist when this
            // method runs; otherwise taps do nothing.
            mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    //点击事件
                    if (position < 0 || position >= mDatas.size()) {
                        return;
                    }
                    final ExecutionProjectBean.DataBean containsBean = mDatas.get(position);
                    // Group title rows only show a hint and are never opened.
                    if (containsBean.isTitle) {
                        showHint(R.string.msg_hint_info5);
                        return;
                    }
                    //此时正在刷新
                    if (((SwipeRefreshLayout) findViewById(R.id.srlRefresh)).isRefreshing()) {
                        showHint(R.string.msg_hint_info2);
                        return;
                    }

                    // Items with no executions left, or whose target equals the UNDER_LINE group
                    // key, are blocked; the server's own message is shown when present, else a
                    // generic hint.
                    if (containsBean.executionCount == 0 || GroupTypes.UNDER_LINE.getKey().equals(containsBean.target)) {
                        if (TextUtils.isEmpty(containsBean.message)) {
                            showHint(R.string.msg_hint_info1);
                        } else {
                            showHint(containsBean.message);
                        }
                        return;
                    }

                    ToastUtils.debugMessage(APP.context, "点击：" + position);
                    // Items with both hideExeButton and phEnabled set open a dialog to choose
                    // between viewing and editing the form in a web page; all other items go to
                    // ExeSerParActivity.
                    if (containsBean.hideExeButton && containsBean.phEnabled) {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                //查看和修改弹出框
                                UrlBuilder builder = UrlBuilder.INSTANCE;
                                String phlUrl = containsBean.phlUrl;
                                UrlBuilder urlBuilder = builder.setUrl(phlUrl);
                                // The item's optional extra query parameter is added only when it
                                // has a key.
                                if (!TextUtils.isEmpty(containsBean.paramsKey)) {
                                    //参数
                                    String paramsKey = containsBean.paramsKey;
                                    String paramsValue = containsBean.paramsValue;
                                    urlBuilder.addParams(paramsKey, paramsValue);
                                }

                                // which is -2 (DialogInterface.BUTTON_NEGATIVE, the "修改" button)
                                // for edit, giving model 1; the positive "查看" button gives model
                                // 2. residentId is sent as both "id" and "residentId".
                                String url = urlBuilder.addInt("model", which == -2 ? 1 : 2)
                                        .addString("id", containsBean.residentId)
                                        .addString("residentId", containsBean.residentId)
                                        .addInt("source", 1)
                                        .build();
                                ExecutionWebViewActivity.Companion.start(ExecutionProjectActivity.this, url);
                            }
                        };
                        new AlertDialog.Builder(ExecutionProjectActivity.this).setTitle("查看或修改执行表单？")
                                .setPositiveButton("查看", listener).setNegativeButton("修改", listener).show();
                    } else {
                        boolean isPhlEdit;
                        // Web editing is offered only when phlUrl begins with "http" and the item
                        // is phEnabled; e.g. an empty or relative phlUrl gives false even when
                        // phEnabled is true.
                        if (TextUtils.isEmpty(containsBean.phlUrl) || !containsBean.phlUrl.startsWith("http")) {
                            isPhlEdit = false;
                        } else {
                            isPhlEdit = true;
                        }
                        isPhlEdit = containsBean.phEnabled && isPhlEdit;
                        ExeSerParActivity.start(ExecutionProjectActivity.this, containsBean, signId,
                                isPhlEdit);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder,
                                               int position) {
                    //长按事件
                    if (!mDatas.get(position).isTitle) {
                        ToastUtils.debugMessage(APP.context, "长按：" + position);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void initData() {
        // The agreement URL is re-read on every call, including the reloads triggered by
        // onMessageEvent.
        agreementUrl = getIntent().getStringExtra(EXTRA_SIGN_URL);
        //自动刷新
        ((SwipeRefreshLayout) findViewById(R.id.srlRefresh)).measure(0, 0);
        ((SwipeRefreshLayout) findViewById(R.id.srlRefresh)).setRefreshing(true);
        // Called directly because setRefreshing does not invoke the OnRefreshListener; the pull
        // gesture calls onRefresh the same way.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        JsonRequest<ExecutionProjectBean> request = new JsonRequest<>(ApiConfig.EXECUTION_SERVICE_INFO_LIST_URL, ExecutionProjectBean.class);
        // Both timeouts are 60 000 ms.
        request.setReadTimeout(60000);
        request.setConnectTimeout(60000);
        request.add("signId", signId);
        // The cancel sign is this activity's TAG, matching the cancelBySign call in onDestroy.
        request.setCancelSign(TAG);
        CallServer.INSTANCE.add(37, request, new HttpCallback<ExecutionProjectBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<ExecutionProjectBean> response) {
                ExecutionProjectBean bean = response.getResult();
                if (bean != null) {
                    // A status of 0 means success; any other status shows the server message, or a
                    // generic hint if it is null.
                    if (bean.status == 0) {
                        List<ExecutionProjectBean.DataBean> beanData = bean.data;
                        // On an empty result mDatas is not cleared, so rows from an earlier load
                        // stay on screen beneath the "no more data" view.
                        if (beanData == null || beanData.isEmpty()) {
                            showHint(R.string.no_more_data);
                            TextView tvNoMoreData = (TextView) findViewById(R.id.tvNoMoreData);
                            tvNoMoreData.setVisibility(View.VISIBLE);
                        } else {
                            TextView tvNoMoreData = (TextView) findViewById(R.id.tvNoMoreData);
                            tvNoMoreData.setVisibility(View.GONE);
                            List<ExecutionProjectBean.DataBean> datas = mDatas;
                            datas.clear();
                            List<ExecutionProjectBean.DataBean> datas2 = mDatas;
                            datas2.addAll(beanData);
                            List<ExecutionProjectBean.DataBean> datas3 = mDatas;
                            if (!datas3.isEmpty()) {
                                List<ExecutionProjectBean.DataBean> datas4 = mDatas;
                                int i = 0;
                                // Numbers the groups. A counter rises at each title whose count is
                                // -1, and every row, title included, takes the current value. For
                                // example, the rows [title(-1), a, b, title(-1), c] get counts 1,
                                // 1, 1, 2, 2.
                                for (ExecutionProjectBean.DataBean dataBean : datas4) {
                                    if (dataBean.isTitle && dataBean.count == -1) {
                                        i++;
                                    }
                                    dataBean.count = i;
                                }
                            }
                            ExecutionProjectAdapter adapter = mAdapter;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        String message = bean.message;
                        if (message == null) {
                            message = getString(R.string.msg_hint_info3);
                        }
                        showHint(message);
                    }
                } else {
                    // A null result writes the error text into the empty view if nothing is listed
                    // yet; otherwise it only shows a hint and keeps the current rows.
                    List<ExecutionProjectBean.DataBean> datas = mDatas;
                    if (datas.isEmpty()) {
                        TextView tvNoMoreData = (TextView) findViewById(R.id.tvNoMoreData);
                        tvNoMoreData.setVisibility(View.VISIBLE);
                        TextView tvNoMoreData1 = (TextView) findViewById(R.id.tvNoMoreData);
                        tvNoMoreData1.setText(R.string.msg_hint_info3);
                    } else {
                        showHint(R.string.msg_hint_info3);
                    }
                }
            }

            @Override
            public void onFailed(int what) {
                // The hint is shown here and again in the non-empty branch below, so a failure
                // with rows already listed raises it twice.
                showHint(R.string.msg_hint_info3);
                List<ExecutionProjectBean.DataBean> datas = mDatas;
                if (datas.isEmpty()) {
                    TextView tvNoMoreData = (TextView) findViewById(R.id.tvNoMoreData);
                    tvNoMoreData.setVisibility(View.VISIBLE);
                    TextView tvNoMoreData1 = (TextView) findViewById(R.id.tvNoMoreData);
                    tvNoMoreData1.setText(R.string.msg_hint_info3);
                } else {
                    showHint(R.string.msg_hint_info3);
                }
            }

            @Override
            public void onFinish(int what) {
                super.onFinish(what);
                // Clears the indicator set in initData or by the pull gesture; the null check
                // covers a layout with no such view.
                SwipeRefreshLayout srlRefresh = (SwipeRefreshLayout) findViewById(R.id.srlRefresh);
                if (srlRefresh != null) {
                    srlRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.execution_agreement, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Opens whatever agreementUrl initData stored, under the title "签约协议".
        NewsContentActivity.start(this, agreementUrl, "签约协议");
        return true;
    }

    @Subscribe
    public final void onMessageEvent(String msg) {
        // Only the commit-success string triggers a reload, and only when rows are already listed;
        // the reload goes through initData, so the spinner shows as well.
        if (!TextUtils.isEmpty(msg) && msg.equals(getResources().getString(R.string.commit_success))) {
            if (mDatas != null) {
                List<ExecutionProjectBean.DataBean> datas = mDatas;
                if (!datas.isEmpty()) {
                    initData();
                }
            }
        }
        // The commit-success sticky event is removed for any string received, so a later
        // subscriber does not get the stale event again.
        EventBus.getDefault().removeStickyEvent(getResources().getString(R.string.commit_success));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Activity销毁时，同时撤销网络请求
        CallServer callServer = CallServer.INSTANCE;
        String tag = TAG;
        // Cancels every request tagged with this activity's TAG, so no callback reaches its views
        // after destruction.
        callServer.cancelBySign(tag);
    }

    public static final class Companion {
        private Companion() {
        }

        public final void start(Context context, String signId, String name, int sex,
                                String age, String idCard, String telephone,
                                String signTime, String agreementUrl) {
            Intent intent = new Intent();
            intent.setClass(context, ExecutionProjectActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and removes the
            // activities above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(getSignIdKey(), signId);
            intent.putExtra(getNameKey(), name);
            intent.putExtra(getSexKey(), sex);
            intent.putExtra(getAgeKey(), age);
            intent.putExtra(getIdCardKey(), idCard);
            intent.putExtra(getTelephoneKey(), telephone);
            intent.putExtra(getSignTimeKey(), signTime);
            intent.putExtra(getSignUrlKey(), agreementUrl);
            // Sex is stored as an int extra, matching getIntExtra in initView; all other values
            // are strings.
            context.startActivity(intent);
        }
    }

    static {
        companion = new Companion();
    }
}
