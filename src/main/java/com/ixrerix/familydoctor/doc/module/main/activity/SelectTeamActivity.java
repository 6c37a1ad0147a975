package com.ixrerix.familydoctor.doc.module.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.TeamInfoBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseListActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.ixrerix.familydoctor.doc.widget.gallery.GalleryLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.GalleryItemTransformer;
import kotlin.Metadata;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import unnamed.OnItemClickListener;

/**
 * 用途: 选择团队页面
 */

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = "\u00006\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\b\u0018\0 \u001b2\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00030\u0001:\u0001\u001bB\u0005\u00a2\u0006\u0002\u0010\u0004J \u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u00112\u0006\u0010\u0012\u001a\u00020\u00022\u0006\u0010\u0013\u001a\u00020\u0014H\u0014J\b\u0010\u0015\u001a\u00020\u000fH\u0014J\b\u0010\u0016\u001a\u00020\u000fH\u0014J\b\u0010\u0017\u001a\u00020\u0014H\u0014J\b\u0010\u0018\u001a\u00020\u0014H\u0014J\b\u0010\u0019\u001a\u00020\u000fH\u0014J\b\u0010\u001a\u001a\u00020\u000fH\u0014R\u001c\u0010\u0005\u001a\u0004\u0018\u00010\u0003X\u0094\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0006\u0010\u0007\"\u0004\b\b\u0010\tR\u0010\u0010\n\u001a\u0004\u0018\u00010\u000bX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\rX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u001c", d2 = {"Lcom/ixrerix/familydoctor/doc/module/main/activity/SelectTeamActivity;", "Lcom/ixrerix/familydoctor/doc/module/base/activity/BaseListActivity;", "Lcom/ixrerix/familydoctor/doc/bean/TeamInfoBean;", "Landroid/support/v7/widget/RecyclerView;", "()V", "mRecyclerview", "getMRecyclerview", "()Landroid/support/v7/widget/RecyclerView;", "setMRecyclerview", "(Landroid/support/v7/widget/RecyclerView;)V", "password", "", "savePassword", "", "childConvert", "", "holder", "Lcom/ixrerix/familydoctor/doc/recyclerview/base/ViewHolder;", "bean", "position", "", "childInitView", "childSetListener", "getChildLayoutResID", "getItemLayoutId", "initData", "initView", "Companion", "app_prod_defaultRelease"}, k = 1)
public final class SelectTeamActivity extends BaseListActivity<TeamInfoBean, RecyclerView> {
    @NotNull

    public static final String PASSWORD = "SELECT_TEAM_ACTIVITY_PASSWORD";
    @NotNull

    public static final String DATA_LIST = "SELECT_TEAM_ACTIVITY_DATA_LIST";
    @NotNull

    public static final String SAVE_PASSWORD = "SELECT_TEAM_ACTIVITY_SAVE_PASSWORD";
    @NotNull

    public static final String SELECT_TEAM_ACTIVITY_BEAN = "SELECT_TEAM_ACTIVITY_BEAN";
    public static final Companion Companion = new Companion(null);
    private boolean savePassword;
    private String password;
    @Nullable
    private RecyclerView mRecyclerview;

    @Override
    @Nullable
    public RecyclerView getMRecyclerview() {
        return mRecyclerview;
    }

    @Override
    public void setMRecyclerview(@Nullable RecyclerView recyclerView) {
        mRecyclerview = recyclerView;
    }

    @Override
    public void initView() {
        initLayoutView();
        DisplayMetrics display = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(display);
        int width = display.widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) ((((float) width) * 468.0f) / 720.0f));
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_top);
        frameLayout.setLayoutParams(params);
        final int itemLayoutId = getItemLayoutId();
        final SelectTeamActivity selectTeamActivity = this;
        final List listData = getListData();
        selectTeamActivity.setMAdapter((CommonAdapter) new CommonAdapter<TeamInfoBean>(selectTeamActivity, itemLayoutId, listData) {
            @Override
            public void convert(ViewHolder holder, TeamInfoBean item, int position) {
                bindItem(holder, item, position);
            }

            protected void bindItem(@NotNull ViewHolder holder, @Nullable TeamInfoBean bean, int position) {
                // Positions from the wrapper include the header rows
                int position2 = position;
                if (SelectTeamActivity.getWrapper(SelectTeamActivity.this) != null) {
                    HeaderAndFooterWrapper wrapper = SelectTeamActivity.getWrapper(SelectTeamActivity.this);
                    position2 = position - wrapper.getHeadersCount();
                }
                if (bean != null) {
                    SelectTeamActivity.this.childConvert(holder, bean, position2);
                } else {
                    AppLog.error("解析item对象失败，请确认该对象是否正常：" + position);
                }
            }
        });
        View headerView = getHeaderView();
        if (headerView != null) {
            setMHeaderWrapper(new HeaderAndFooterWrapper<TeamInfoBean>(getMAdapter()));
            HeaderAndFooterWrapper wrapper = getMHeaderWrapper();
            wrapper.addHeaderView(headerView);
        }
        GalleryLayoutManager layoutManager = new GalleryLayoutManager(1);
        layoutManager.attach(getMRecyclerview(), 0);
        layoutManager.setItemTransformer(new GalleryItemTransformer());
        if (getMHeaderWrapper() != null) {
            RecyclerView mRecyclerview = getMRecyclerview();
            if (mRecyclerview != null) {
                mRecyclerview.setAdapter(getMHeaderWrapper());
            }
        } else {
            RecyclerView mRecyclerview = getMRecyclerview();
            if (mRecyclerview != null) {
                mRecyclerview.setAdapter(getMAdapter());
            }
        }
        childInitView();
    }

    @Override
    protected void childConvert(@NotNull ViewHolder holder, @NotNull TeamInfoBean bean, int position) {
        holder.setText(R.id.teamName, bean.teamName);
        holder.setText(R.id.teamLevelName, bean.teamLevelName);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("所属单位：");
        String str = bean.unitName;
        if (str == null) {
            str = "无";
        }
        stringBuilder.append(str);
        holder.setText(R.id.unitName, stringBuilder.toString());
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("单位地址：");
        String str2 = bean.unitAddress;
        if (str2 == null) {
            str2 = "无";
        }
        stringBuilder2.append(str2);
        holder.setText(R.id.unitAddress, stringBuilder2.toString());
        stringBuilder = new StringBuilder();
        stringBuilder.append("单位电话：");
        str = bean.unitTelephone;
        if (str == null) {
            str = "无";
        }
        stringBuilder.append(str);
        holder.setText(R.id.unitTelephone, stringBuilder.toString());
    }

    @Override
    public void childSetListener() {
        setAdapterListener(new OnItemClickListener<TeamInfoBean>() {
            @Override
            public void childOnItemClick(@NotNull View view, @NotNull RecyclerView.ViewHolder holder, int position, @NotNull TeamInfoBean bean) {
                Intent intent = new Intent();
                intent.putExtra(SELECT_TEAM_ACTIVITY_BEAN, (Parcelable) bean);
                SelectTeamActivity.this.setResult(112, intent);
                SelectTeamActivity.this.finish();
            }

            @Override
            public boolean childOnItemLongClick(@NotNull View view, @NotNull RecyclerView.ViewHolder holder, int position, @NotNull TeamInfoBean bean) {
                return true;
            }
        });
    }

    @Override
    public void initData() {
        ArrayList data = getIntent().getParcelableArrayListExtra(DATA_LIST);
        savePassword = getIntent().getBooleanExtra(SAVE_PASSWORD, false);
        password = getIntent().getStringExtra(PASSWORD);
        getListData().addAll(data);
        CommonAdapter mAdapter = getMAdapter();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getChildLayoutResID() {
        return R.layout.activity_select_team;
    }

    @Override
    public void childInitView() {
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.login_item_select_team;
    }

    @Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = "\0F\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0004\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002JG\u0010\b\u001a\u00020\t2\u0006\u0010\n\u001a\u00020\u000b2\u0016\u0010\f\u001a\u0012\u0012\u0004\u0012\u00020\u000e0\rj\b\u0012\u0004\u0012\u00020\u000e`\u000f2\b\u0010\u0010\u001a\u0004\u0018\u00010\u00112\b\u0010\u0012\u001a\u0004\u0018\u00010\u00042\u0006\u0010\u0013\u001a\u00020\u0014\u00a2\u0006\u0002\u0010\u0015JG\u0010\b\u001a\u00020\t2\u0006\u0010\u0016\u001a\u00020\u00172\u0016\u0010\f\u001a\u0012\u0012\u0004\u0012\u00020\u000e0\rj\b\u0012\u0004\u0012\u00020\u000e`\u000f2\b\u0010\u0010\u001a\u0004\u0018\u00010\u00112\b\u0010\u0012\u001a\u0004\u0018\u00010\u00042\u0006\u0010\u0013\u001a\u00020\u0014\u00a2\u0006\u0002\u0010\u0018R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0019", d2 = {"Lcom/ixrerix/familydoctor/doc/module/main/activity/SelectTeamActivity$Companion;", "", "()V", "DATA_LIST", "", "PASSWORD", "SAVE_PASSWORD", "SELECT_TEAM_ACTIVITY_BEAN", "startActivityForResult", "", "activity", "Landroid/app/Activity;", "list", "Ljava/util/ArrayList;", "Lcom/ixrerix/familydoctor/doc/bean/TeamInfoBean;", "Lkotlin/collections/ArrayList;", "savePassword", "", "password", "requestCode", "", "(Landroid/app/Activity;Ljava/util/ArrayList;Ljava/lang/Boolean;Ljava/lang/String;I)V", "fragment", "Landroid/support/v4/app/Fragment;", "(Landroid/support/v4/app/Fragment;Ljava/util/ArrayList;Ljava/lang/Boolean;Ljava/lang/String;I)V", "app_prod_defaultRelease"}, k = 1)
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void startActivityForResult(@NotNull Fragment fragment, @NotNull ArrayList<TeamInfoBean> arrayList, @Nullable Boolean bool, @Nullable String password, int requestCode) {
            Intent intent = new Intent(fragment.getContext(), SelectTeamActivity.class);
            intent.addFlags(603979776);
            intent.putExtra(SelectTeamActivity.DATA_LIST, (Serializable) arrayList);
            intent.putExtra(SelectTeamActivity.SAVE_PASSWORD, (Serializable) bool);
            intent.putExtra(SelectTeamActivity.PASSWORD, password);
            fragment.startActivityForResult(intent, requestCode);
        }

        public final void startActivityForResult(@NotNull Activity activity, @NotNull ArrayList<TeamInfoBean> arrayList, @Nullable Boolean bool, @Nullable String password, int requestCode) {
            Intent intent = new Intent(activity, SelectTeamActivity.class);
            intent.addFlags(603979776);
            intent.putExtra(SelectTeamActivity.DATA_LIST, (Serializable) arrayList);
            intent.putExtra(SelectTeamActivity.SAVE_PASSWORD, (Serializable) bool);
            intent.putExtra(SelectTeamActivity.PASSWORD, password);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Nullable
    public static final HeaderAndFooterWrapper getWrapper(SelectTeamActivity $this) {
        return $this.getMHeaderWrapper();
    }

    public static final void setWrapper(SelectTeamActivity $this, @Nullable HeaderAndFooterWrapper headerAndFooterWrapper) {
        $this.setMHeaderWrapper(headerAndFooterWrapper);
    }
}
