package com.ixrerix.familydoctor.doc.module.offline.activity.pubhealth;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.HtmlBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.DividerItemDecoration;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.greenrobot.eventbus.Subscribe;

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = "\0B\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\u0002\b\u0004\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\u0002\u0018\u00002\u00020\u00012\u00020\u0002B\u0005\u00a2\u0006\u0002\u0010\u0003J\b\u0010\n\u001a\u00020\u000bH\u0014J\b\u0010\f\u001a\u00020\rH\u0014J\b\u0010\u000e\u001a\u00020\rH\u0014J\b\u0010\u000f\u001a\u00020\rH\u0014J\u0010\u0010\u0010\u001a\u00020\r2\u0006\u0010\u0011\u001a\u00020\u0012H\u0007J\b\u0010\u0013\u001a\u00020\rH\u0016J\b\u0010\u0014\u001a\u00020\u0015H\u0014J\b\u0010\u0016\u001a\u00020\rH\u0014R\"\u0010\u0004\u001a\u0016\u0012\u0004\u0012\u00020\u0006\u0018\u00010\u0005j\n\u0012\u0004\u0012\u00020\u0006\u0018\u0001`\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0016\u0010\b\u001a\n\u0012\u0004\u0012\u00020\u0006\u0018\u00010\tX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u0017", d2 = {"Lcom/ixrerix/familydoctor/doc/module/offline/activity/pubhealth/HtmlListActivity;", "Lcom/ixrerix/familydoctor/doc/module/base/activity/BaseActivity;", "Landroid/support/v4/widget/SwipeRefreshLayout$OnRefreshListener;", "()V", "listData", "Ljava/util/ArrayList;", "Lcom/ixrerix/familydoctor/doc/bean/HtmlBean;", "Lkotlin/collections/ArrayList;", "mAdapter", "Lcom/ixrerix/familydoctor/doc/recyclerview/CommonAdapter;", "getLayoutResID", "", "initData", "", "initTitleBar", "initView", "onMessageEvent", "msg", "", "onRefresh", "registEventBus", "", "setListener", "app_prod_defaultRelease"}, k = 1)
public final class HtmlListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ArrayList<HtmlBean> listData;
    private CommonAdapter<HtmlBean> mAdapter;

    @Override
    public void initView() {
        this.listData = CollectionsKt.arrayListOf(new HtmlBean("第1次产前检查服务记录表", "antenatalCareOne", 0), new HtmlBean("第2次产前随访服务记录表", "antenatalManyService", 2, 1), new HtmlBean("第3次产前随访服务记录表", "antenatalManyService", 3, 2), new HtmlBean("第4次产前随访服务记录表", "antenatalManyService", 4, 3), new HtmlBean("第5次产前随访服务记录表", "antenatalManyService", 5, 4), new HtmlBean("1月龄儿童健康检查记录表", "childHealth1", 1, 5), new HtmlBean("3月龄儿童健康检查记录表", "childHealth1", 3, 6), new HtmlBean("6月龄儿童健康检查记录表", "childHealth1", 6, 7), new HtmlBean("8月龄儿童健康检查记录表", "childHealth1", 8, 8), new HtmlBean("12月龄儿童健康检查记录表", "childHealth2", 12, 9), new HtmlBean("18月龄儿童健康检查记录表", "childHealth2", 18, 10), new HtmlBean("24月龄儿童健康检查记录表", "childHealth2", 24, 11), new HtmlBean("30月龄儿童健康检查记录表", "childHealth2", 30, 12), new HtmlBean("3岁儿童健康检查记录表", "childHealth3", 3, 13), new HtmlBean("4岁儿童健康检查记录表", "childHealth3", 4, 14), new HtmlBean("5岁儿童健康检查记录表", "childHealth3", 5, 15), new HtmlBean("6岁儿童健康检查记录表", "childHealth3", 6, 16), new HtmlBean("6~36月龄儿童中医药健康管理服务", "chinesMedicineChild", 17), new HtmlBean("2型糖尿病患者健康管理服务规范", "diabetesService", 18), new HtmlBean("老年人中医药健康管理服务记录表", "elderlyHealth", 19), new HtmlBean("健康教育活动记录表", "healthEdu", 20), new HtmlBean("高血压患者随访服务记录表", "hypertensivePatientsService", 21), new HtmlBean("严重精神障碍患者随访服务记录表", "mentalDidseaseVist", 22), new HtmlBean("严重精神障碍患者个人信息补充表", "mentalDiseaseInfo", 23), new HtmlBean("新生儿家庭访视记录表", "neonatalHomeVisit", 24), new HtmlBean("产后42天健康检查记录表", "postnatalHealthCheck", 25), new HtmlBean("产后访视记录表", "postnatalService", 26), new HtmlBean("老年人生活自理能力评估表", "selfCareAbility", 27), new HtmlBean("肺结核患者第一次入户随访记录表", "tuberculosisVisit", 28), new HtmlBean("肺结核患者随访服务记录表", "tuberculosisVisitMore", 29));
        Context context = this;
        this.mAdapter = new CommonAdapter<HtmlBean>(context, R.layout.item_html_list, this.listData) {
            @Override
            protected void convert(@Nullable ViewHolder holder, @Nullable HtmlBean bean, int position) {
                if (holder == null) {
                    Intrinsics.throwNpe();
                }
                TextView textView = (TextView) holder.getView(R.id.tv_list);
                if (position == position) {
                    Intrinsics.checkExpressionValueIsNotNull(textView, "tv_list");
                    textView.setText(bean != null ? bean.getName() : null);
                }
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rview);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rview");
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ((RecyclerView) findViewById(R.id.rview)).addItemDecoration(new DividerItemDecoration(context, 1));
        RecyclerView recyclerView2 = (RecyclerView) findViewById(R.id.rview);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "rview");
        recyclerView2.setAdapter(this.mAdapter);
    }

    @Override
    public void initTitleBar() {
        super.initToolbar();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_html_list;
    }

    @Override
    public boolean registEventBus() {
        return true;
    }

    @Override
    public void setListener() {
        ((SwipeRefreshLayout) findViewById(R.id.srefresh)).setOnRefreshListener(this);
        CommonAdapter<HtmlBean> commonAdapter = this.mAdapter;
        if (commonAdapter == null) {
            Intrinsics.throwNpe();
        }
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@Nullable View view, @Nullable RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent();
                intent.setClass(HtmlListActivity.this, ConfirmActivity.class);
                ArrayList<HtmlBean> list = listData;
                if (list == null) {
                    Intrinsics.throwNpe();
                }
                HtmlBean targetBean = list.get(position);
                Intrinsics.checkExpressionValueIsNotNull(targetBean, "listData!![position]");
                intent.putExtra("target", targetBean.getTarget());
                ArrayList<HtmlBean> list1 = listData;
                if (list1 == null) {
                    Intrinsics.throwNpe();
                }
                HtmlBean paramsBean = list1.get(position);
                Intrinsics.checkExpressionValueIsNotNull(paramsBean, "listData!![position]");
                intent.putExtra("params", paramsBean.getParams());
                ArrayList<HtmlBean> list2 = listData;
                if (list2 == null) {
                    Intrinsics.throwNpe();
                }
                HtmlBean positionBean = list2.get(position);
                Intrinsics.checkExpressionValueIsNotNull(positionBean, "listData!![position]");
                intent.putExtra("position", positionBean.getPosition());
                HtmlListActivity.this.startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(@Nullable View view, @Nullable RecyclerView.ViewHolder holder, int position) {
                return true;
            }
        });
    }

    @Override
    public void initData() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srefresh);
        Intrinsics.checkExpressionValueIsNotNull(swipeRefreshLayout, "srefresh");
        swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout) findViewById(R.id.srefresh)).measure(0, 0);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srefresh);
        Intrinsics.checkExpressionValueIsNotNull(swipeRefreshLayout, "srefresh");
        swipeRefreshLayout.setRefreshing(false);
        CommonAdapter<HtmlBean> commonAdapter = this.mAdapter;
        if (commonAdapter == null) {
            Intrinsics.throwNpe();
        }
        commonAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public final void onMessageEvent(@NotNull String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        if (!TextUtils.isEmpty(msg) && Intrinsics.areEqual(msg, "提交成功")) {
            finish();
        }
    }
}
