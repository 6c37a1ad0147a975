package com.ixrerix.familydoctor.doc.module.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.VisitPlanDetailBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.OnResponseListener2;
import unnamed.HttpCallback;
import unnamed.AbstractRequest;
import unnamed.JsonRequest;
import unnamed.SnackbarUtils;
import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = "\0R\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010!\n\0\n\u0002\u0018\u0002\n\u0002\b\b\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\t\u0018\0 '2\u00020\u00012\u00020\u0002:\u0001'B\u0005\u00a2\u0006\u0002\u0010\u0003J\b\u0010\u001a\u001a\u00020\u001bH\u0014J\u0010\u0010\u001c\u001a\u00020\u001d2\u0006\u0010\u001e\u001a\u00020\u001fH\u0002J\b\u0010 \u001a\u00020\u001dH\u0014J\b\u0010!\u001a\u00020\u001dH\u0014J\b\u0010\"\u001a\u00020\u001dH\u0014J\b\u0010#\u001a\u00020\u001dH\u0016J\b\u0010$\u001a\u00020\u001dH\u0014J\u0010\u0010%\u001a\u00020\u001d2\u0006\u0010&\u001a\u00020\u0007H\u0004R\u0010\u0010\u0004\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0006\u001a\u0004\u0018\u00010\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\b\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\t\u001a\u0004\u0018\u00010\nX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u000b\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0016\u0010\f\u001a\n\u0012\u0004\u0012\u00020\u000e\u0018\u00010\rX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0016\u0010\u000f\u001a\n\u0012\u0004\u0012\u00020\u000e\u0018\u00010\u0010X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0016\u0010\u0011\u001a\n\u0012\u0004\u0012\u00020\u000e\u0018\u00010\u0012X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0013\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0014\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0015\u001a\u0004\u0018\u00010\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0016\u001a\u0004\u0018\u00010\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0017\u001a\u0004\u0018\u00010\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0018\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0019\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006(", d2 = {"Lcom/ixrerix/familydoctor/doc/module/main/activity/VisitPlanDetailActivity;", "Lcom/ixrerix/familydoctor/doc/module/base/activity/BaseActivity;", "Landroid/support/v4/widget/SwipeRefreshLayout$OnRefreshListener;", "()V", "address", "Landroid/widget/TextView;", "groupTypeCode", "", "idCard", "ivSex", "Landroid/widget/ImageView;", "lineBg", "mAdapter", "Lcom/ixrerix/familydoctor/doc/recyclerview/CommonAdapter;", "Lcom/ixrerix/familydoctor/doc/bean/VisitPlanDetailBean$DataBean;", "mDatas", "", "mHeaderAdapter", "Lcom/ixrerix/familydoctor/doc/recyclerview/wrapper/HeaderAndFooterWrapper;", "nation", "phone", "planVisitTime", "projectName", "residentId", "residentName", "tvAge", "getLayoutResID", "", "getNetData", "", "isRefresh", "", "initData", "initTitleBar", "initView", "onRefresh", "setListener", "setNoMoreData", "msg", "Companion", "app_prod_defaultRelease"}, k = 1)
public final class VisitPlanDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static final Launcher launcher;
    @NotNull
    private static String residentIdKey;
    @NotNull
    private static String groupTypeKey;
    @NotNull
    private static String planVisitTimeKey;
    @NotNull
    private static String projectNameKey;
    private TextView addressView;
    private HeaderAndFooterWrapper<VisitPlanDetailBean.DataBean> headerAdapter;
    private String groupType;
    private String planVisitTime;
    private String projectName;
    private TextView residentNameView;
    private ImageView sexView;
    private TextView nationView;
    private TextView phoneView;
    private TextView lineBg;
    private TextView idCard;
    private CommonAdapter<VisitPlanDetailBean.DataBean> adapter;
    private List<VisitPlanDetailBean.DataBean> datas;
    private String residentId;
    private TextView tvAge;

    static {
        residentIdKey = "residentId";
        planVisitTimeKey = "planVisitTime";
        projectNameKey = "projectName";
        groupTypeKey = "groupType";
        launcher = new Launcher((DefaultConstructorMarker) null);
        residentIdKey = "residentId";
        groupTypeKey = "groupType";
        planVisitTimeKey = "planVisitTime";
        projectNameKey = "projectName";
    }

    @NotNull
    public static final String getGroupTypeKey() {
        return VisitPlanDetailActivity.groupTypeKey;
    }

    @NotNull
    public static final String getPlanVisitTimeKey() {
        return VisitPlanDetailActivity.planVisitTimeKey;
    }

    @NotNull
    public static final String getProjectNameKey() {
        return VisitPlanDetailActivity.projectNameKey;
    }

    @Nullable
    public static final TextView getResidentNameView(final VisitPlanDetailActivity activity) {
        return activity.residentNameView;
    }

    public static final void setSexView(final VisitPlanDetailActivity activity, @Nullable final ImageView sexView) {
        activity.sexView = sexView;
    }

    public static final void setResidentNameView(final VisitPlanDetailActivity activity, @Nullable final TextView residentNameView) {
        activity.residentNameView = residentNameView;
    }

    public static final void setAdapter(final VisitPlanDetailActivity activity, @Nullable final CommonAdapter adapter) {
        activity.adapter = adapter;
    }

    public static final void showHintMessage(final VisitPlanDetailActivity activity, final String message) {
        activity.showHint(message);
    }

    public static final void setDatas(final VisitPlanDetailActivity activity, @Nullable final List datas) {
        activity.datas = datas;
    }

    @Nullable
    public static final ImageView getSexView(final VisitPlanDetailActivity activity) {
        return activity.sexView;
    }

    public static final void setPhoneView(final VisitPlanDetailActivity activity, @Nullable final TextView phoneView) {
        activity.phoneView = phoneView;
    }

    @Nullable
    public static final TextView getPhoneView(final VisitPlanDetailActivity activity) {
        return activity.phoneView;
    }

    public static final void setNationView(final VisitPlanDetailActivity activity, @Nullable final TextView nationView) {
        activity.nationView = nationView;
    }

    @Nullable
    public static final TextView getNationView(final VisitPlanDetailActivity activity) {
        return activity.nationView;
    }

    public static final void setIdCard(final VisitPlanDetailActivity activity, @Nullable final TextView idCard) {
        activity.idCard = idCard;
    }

    @Nullable
    public static final TextView getIdCard(final VisitPlanDetailActivity activity) {
        return activity.idCard;
    }

    public static final void setAddressView(final VisitPlanDetailActivity activity, @Nullable final TextView addressView) {
        activity.addressView = addressView;
    }

    @Nullable
    public static final TextView getAddressView(final VisitPlanDetailActivity activity) {
        return activity.addressView;
    }

    public static final void setTvAge(final VisitPlanDetailActivity activity, @Nullable final TextView tvAge) {
        activity.tvAge = tvAge;
    }

    @Nullable
    public static final TextView getTvAge(final VisitPlanDetailActivity activity) {
        return activity.tvAge;
    }

    public static final void setLineBg(final VisitPlanDetailActivity activity, @Nullable final TextView lineBg) {
        activity.lineBg = lineBg;
    }

    @Nullable
    public static final TextView getLineBg(final VisitPlanDetailActivity activity) {
        return activity.lineBg;
    }

    @Nullable
    public static final List getDatas(final VisitPlanDetailActivity activity) {
        return activity.datas;
    }

    @Nullable
    public static final CommonAdapter getAdapter(final VisitPlanDetailActivity activity) {
        return activity.adapter;
    }

    @NotNull
    public static final String getResidentIdKey() {
        return VisitPlanDetailActivity.residentIdKey;
    }

    @Override
    public void onRefresh() {
        this.loadRecords(true);
    }

    @Override
    public void initTitleBar() {
        this.initToolbar();
    }

    @Override
    public void initView() {
        this.residentId = this.getIntent().getStringExtra(VisitPlanDetailActivity.residentIdKey);
        this.groupType = this.getIntent().getStringExtra(VisitPlanDetailActivity.groupTypeKey);
        this.planVisitTime = this.getIntent().getStringExtra(VisitPlanDetailActivity.planVisitTimeKey);
        this.projectName = this.getIntent().getStringExtra(VisitPlanDetailActivity.projectNameKey);
        this.datas = new ArrayList<VisitPlanDetailBean.DataBean>();
        final Context context = (Context) this;
        this.adapter = new CommonAdapter(context, R.layout.item_visit_plan_detail, this.datas) {
            @Override
            public void convert(ViewHolder holder, Object o, int i) {
                this.bindItem(holder, (VisitPlanDetailBean.DataBean)o, i);
            }

            protected void bindItem(@NotNull final ViewHolder holder, @NotNull final VisitPlanDetailBean.DataBean dataBean, final int position) {
                Intrinsics.checkParameterIsNotNull(holder, "holder");
                Intrinsics.checkParameterIsNotNull(dataBean, "dataBean");
                holder.setText(R.id.tv_execution_project, "服务项目：" + dataBean.visitType);
                holder.setText(R.id.tv_real_time, "实际随访日期：" + dataBean.visitDate);
                holder.setText(R.id.tv_doctor, "随访医生：" + dataBean.doctorName);
                holder.setText(R.id.mTvOrgType, "随访机构：" + dataBean.unitName);
                holder.itemView.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        final VisitPlanWebViewActivity.Launcher companion = VisitPlanWebViewActivity.Companion;
                        final Context context = (Context)VisitPlanDetailActivity.this;
                        final String viewUrl = dataBean.viewUrl;
                        companion.start(context, viewUrl);
                    }
                });
            }
        };
        final RecyclerView recyclerView = (RecyclerView)this.findViewById(R.id.mRecyclerview);
        if (recyclerView != null) {
            recyclerView.setLayoutManager((RecyclerView.LayoutManager)new LinearLayoutManager(context));
        }
        this.headerAdapter = new HeaderAndFooterWrapper<VisitPlanDetailBean.DataBean>((RecyclerView.Adapter)this.adapter);
        final View header = LayoutInflater.from(context).inflate(R.layout.visit_plan_detail_header, (ViewGroup)this.findViewById(16908290), false);
        this.residentNameView = (TextView)header.findViewById(2131297569);
        this.sexView = (ImageView)header.findViewById(R.id.iv_sex);
        this.tvAge = (TextView)header.findViewById(2131297469);
        this.nationView = (TextView)header.findViewById(2131297570);
        this.idCard = (TextView)header.findViewById(2131297538);
        this.addressView = (TextView)header.findViewById(R.id.tv_address);
        this.phoneView = (TextView)header.findViewById(2131297603);
        this.lineBg = (TextView)header.findViewById(R.id.tv_line_bg);
        final HeaderAndFooterWrapper<VisitPlanDetailBean.DataBean> headerAdapter = this.headerAdapter;
        if (headerAdapter != null) {
            headerAdapter.addHeaderView(header);
        }
        final RecyclerView recyclerView2 = (RecyclerView)this.findViewById(R.id.mRecyclerview);
        if (recyclerView2 != null) {
            recyclerView2.setAdapter((RecyclerView.Adapter)this.headerAdapter);
        }
    }

    @Override
    public void setListener() {
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.srlRefresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener)this);
        }
    }

    @Override
    public void initData() {
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.srlRefresh);
        if (swipeRefreshLayout == null) {
            Intrinsics.throwNpe();
        }
        if (!swipeRefreshLayout.isRefreshing()) {
            final SwipeRefreshLayout swipeRefreshLayout2 = (SwipeRefreshLayout)this.findViewById(R.id.srlRefresh);
            if (swipeRefreshLayout2 != null) {
                swipeRefreshLayout2.measure(0, 0);
            }
            final SwipeRefreshLayout swipeRefreshLayout3 = (SwipeRefreshLayout)this.findViewById(R.id.srlRefresh);
            if (swipeRefreshLayout3 != null) {
                swipeRefreshLayout3.setRefreshing(true);
            }
        }
        this.onRefresh();
    }

    private final void loadRecords(final boolean isRefresh) {
        final String url = ApiConfig.VISIT_RECORD_LIST_URL;
        Intrinsics.checkExpressionValueIsNotNull((Object)url, "FDConstants.POST_URL_PHL_VISIT_RECORD_LIST");
        final JsonRequest request = new JsonRequest(url, RequestMethod.POST, (Class)VisitPlanDetailBean.class);
        request.add("groupType", this.groupType).add("residentId", this.residentId).add("source", 0);
        CallServer.INSTANCE.add(4099, (AbstractRequest)request, (OnResponseListener2)new HttpCallback<VisitPlanDetailBean>() {
            @Override
            @SuppressLint({ "SetTextI18n" })
            public void onSucceed(final int what, @NotNull final HttpResponse<VisitPlanDetailBean> response) {
                Intrinsics.checkParameterIsNotNull(response, "result");
                final VisitPlanDetailBean result = response.getResult();
                if (result != null) {
                    if (result.status == 0) {
                        final VisitPlanDetailBean.MetaBean dataBean = result.data;
                        if (!dataBean.list.isEmpty()) {
                            VisitPlanDetailActivity.this.runOnUiThread((Runnable)new Runnable() {
                                @Override
                                public final void run() {
                                    final TextView residentNameView = VisitPlanDetailActivity.getResidentNameView(VisitPlanDetailActivity.this);
                                    if (residentNameView != null) {
                                        final String residentName = dataBean.residentName;
                                        residentNameView.setText((CharSequence)((residentName == null) ? "无" : residentName));
                                    }
                                    if (Intrinsics.areEqual((Object)dataBean.gender, (Object)"男")) {
                                        final ImageView sexView = VisitPlanDetailActivity.getSexView(VisitPlanDetailActivity.this);
                                        if (sexView != null) {
                                            sexView.setImageResource(R.mipmap.ic_sex01);
                                        }
                                    }
                                    else {
                                        final ImageView sexView2 = VisitPlanDetailActivity.getSexView(VisitPlanDetailActivity.this);
                                        if (sexView2 != null) {
                                            sexView2.setImageResource(R.mipmap.ic_sex00);
                                        }
                                    }
                                    final TextView phoneView = VisitPlanDetailActivity.getPhoneView(VisitPlanDetailActivity.this);
                                    if (phoneView != null) {
                                        final StringBuilder append = new StringBuilder().append("联系电话：");
                                        final String telephone = dataBean.telephone;
                                        phoneView.setText((CharSequence)append.append((telephone == null) ? "无" : telephone).toString());
                                    }
                                    final TextView nationView = VisitPlanDetailActivity.getNationView(VisitPlanDetailActivity.this);
                                    if (nationView != null) {
                                        final StringBuilder append2 = new StringBuilder().append("民族：");
                                        final String nationalName = dataBean.nationalName;
                                        nationView.setText((CharSequence)append2.append((nationalName == null) ? "无" : nationalName).toString());
                                    }
                                    final TextView idCard = VisitPlanDetailActivity.getIdCard(VisitPlanDetailActivity.this);
                                    if (idCard != null) {
                                        final StringBuilder append3 = new StringBuilder().append("证件号：");
                                        final String idCard2 = dataBean.idCard;
                                        idCard.setText((CharSequence)append3.append((idCard2 == null) ? "无" : idCard2).toString());
                                    }
                                    final TextView addressView = VisitPlanDetailActivity.getAddressView(VisitPlanDetailActivity.this);
                                    if (addressView != null) {
                                        final StringBuilder append4 = new StringBuilder().append("现住址：");
                                        final String nowAddress = dataBean.nowAddress;
                                        addressView.setText((CharSequence)append4.append((nowAddress == null) ? "无" : nowAddress).toString());
                                    }
                                    final TextView tvAge = VisitPlanDetailActivity.getTvAge(VisitPlanDetailActivity.this);
                                    if (tvAge != null) {
                                        final StringBuilder append5 = new StringBuilder().append("年龄：");
                                        final String age = dataBean.age;
                                        tvAge.setText((CharSequence)append5.append((age == null) ? "无" : age).toString());
                                    }
                                    final TextView lineBg = VisitPlanDetailActivity.getLineBg(VisitPlanDetailActivity.this);
                                    if (lineBg != null) {
                                        lineBg.setBackgroundColor(VisitPlanDetailActivity.this.getResources().getColor(R.color.line_bg));
                                    }
                                }
                            });
                            if (isRefresh) {
                                final List list = VisitPlanDetailActivity.getDatas(VisitPlanDetailActivity.this);
                                if (list != null) {
                                    list.clear();
                                }
                            }
                            final List list2 = VisitPlanDetailActivity.getDatas(VisitPlanDetailActivity.this);
                            if (list2 != null) {
                                final List records = dataBean.list;
                                Intrinsics.checkExpressionValueIsNotNull((Object)records, "dataBean.list");
                                list2.addAll((Collection<?>)records);
                            }
                            final CommonAdapter adapter = VisitPlanDetailActivity.getAdapter(VisitPlanDetailActivity.this);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            if (isRefresh) {
                                final List list3 = VisitPlanDetailActivity.getDatas(VisitPlanDetailActivity.this);
                                if (list3 != null) {
                                    list3.clear();
                                }
                                final CommonAdapter adapter2 = VisitPlanDetailActivity.getAdapter(VisitPlanDetailActivity.this);
                                if (adapter2 != null) {
                                    adapter2.notifyDataSetChanged();
                                }
                            }
                            final VisitPlanDetailActivity activity = VisitPlanDetailActivity.this;
                            final String s = VisitPlanDetailActivity.this.getString(R.string.no_more_data);
                            Intrinsics.checkExpressionValueIsNotNull((Object)s, "getString(R.string.no_more_data)");
                            activity.showStatusMessage(s);
                        }
                    }
                    else {
                        SnackbarUtils.showLongSnackbar((SwipeRefreshLayout)VisitPlanDetailActivity.this.findViewById(R.id.srlRefresh), (CharSequence)(VisitPlanDetailActivity.this.getString(R.string.msg_hint_info4) + result.message));
                    }
                }
                else {
                    SnackbarUtils.showLongSnackbar((SwipeRefreshLayout)VisitPlanDetailActivity.this.findViewById(R.id.srlRefresh), (CharSequence)VisitPlanDetailActivity.this.getString(R.string.msg_hint_info3));
                }
            }
            
            @Override
            public void onFailed(final int what) {
                showHintMessage(VisitPlanDetailActivity.this, VisitPlanDetailActivity.this.getString(R.string.msg_hint_info3));
            }
            
            @Override
            public void onFinish(final int what) {
                super.onFinish(what);
                if (VisitPlanDetailActivity.this.findViewById(R.id.srlRefresh) != null) {
                    final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)VisitPlanDetailActivity.this.findViewById(R.id.srlRefresh);
                    if (swipeRefreshLayout == null) {
                        Intrinsics.throwNpe();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    protected final void showStatusMessage(@NotNull final String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        final TextView textView = (TextView)this.findViewById(R.id.loading_text);
        Intrinsics.checkExpressionValueIsNotNull((Object)textView, "loading_text");
        textView.setText((CharSequence)msg);
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.srlRefresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_visit_plan_detail;
    }

    @Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = "\0\"\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\t\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J.\u0010\r\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u00042\u0006\u0010\u0012\u001a\u00020\u00042\u0006\u0010\u0013\u001a\u00020\u00042\u0006\u0010\u0014\u001a\u00020\u0004R\u0014\u0010\u0003\u001a\u00020\u0004X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006R\u0014\u0010\u0007\u001a\u00020\u0004X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\b\u0010\u0006R\u0014\u0010\t\u001a\u00020\u0004X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\n\u0010\u0006R\u0014\u0010\u000b\u001a\u00020\u0004X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\f\u0010\u0006\u00a8\u0006\u0015", d2 = {"Lcom/ixrerix/familydoctor/doc/module/main/activity/VisitPlanDetailActivity$Companion;", "", "()V", "GROUP_TYPE", "", "getGROUP_TYPE", "()Ljava/lang/String;", "PLAN_VISIT_TIME", "getPLAN_VISIT_TIME", "PROJECT_NAME", "getPROJECT_NAME", "RESIDENT_ID", "getRESIDENT_ID", "start", "", "context", "Landroid/content/Context;", "residentId", "groupType", "planVisitTime", "projectName", "app_prod_defaultRelease"}, k = 1)
    public static final class Launcher
    {
        private Launcher() {}

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final String getResidentIdKey() {
            return VisitPlanDetailActivity.getResidentIdKey();
        }
        
        @NotNull
        public final String getGroupTypeKey() {
            return VisitPlanDetailActivity.getGroupTypeKey();
        }
        
        @NotNull
        public final String getPlanVisitTimeKey() {
            return VisitPlanDetailActivity.getPlanVisitTimeKey();
        }
        
        @NotNull
        public final String getProjectNameKey() {
            return VisitPlanDetailActivity.getProjectNameKey();
        }
        
        public final void start(@NotNull final Context context, @NotNull final String residentId, @NotNull final String groupType, @NotNull final String planVisitTime, @NotNull final String projectName) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(residentId, "residentId");
            Intrinsics.checkParameterIsNotNull(groupType, "groupType");
            Intrinsics.checkParameterIsNotNull(planVisitTime, "planVisitTime");
            Intrinsics.checkParameterIsNotNull(projectName, "projectName");
            final Intent intent = new Intent(context, (Class)VisitPlanDetailActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
            intent.addFlags(603979776);
            intent.putExtra(this.getResidentIdKey(), residentId);
            intent.putExtra(this.getGroupTypeKey(), groupType);
            intent.putExtra(this.getPlanVisitTimeKey(), planVisitTime);
            intent.putExtra(this.getProjectNameKey(), projectName);
            context.startActivity(intent);
        }
    }
}
