package com.ixrerix.familydoctor.doc.module.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.text.TextPaint;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.NoticeBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseLoadMoreListActivity;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.JvmStatic;
import kotlin.jvm.internal.Lambda;
import kotlin.Metadata;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.Unit;

/**
 * 消息列表
 */
public final class NoticeActivity extends BaseLoadMoreListActivity<NoticeBean> {
    @Override
    public void childInitView() {
        childOnRefresh();
    }

    @Override
    public void childSetListener() {

    }



    @Override
    protected void childConvert(@NotNull ViewHolder holder, @NotNull NoticeBean bean, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(bean, "bean");
        TextView tv = (TextView)this.findViewById(R.id.tv_msg_content);
        TextView tvDate = (TextView)this.findViewById(R.id.tv_msg_date);
        if(tv != null && tvDate != null) {
            TextPaint paint = tv.getPaint();
            Intrinsics.checkExpressionValueIsNotNull(paint, "tv.paint");
            paint.setFakeBoldText(true);
            TextPaint datePaint = tvDate.getPaint();
            Intrinsics.checkExpressionValueIsNotNull(datePaint, "tvDate.paint");
            datePaint.setFakeBoldText(true);
        }
        holder.setText(R.id.tv_msg_content, bean.message);
        holder.setText(R.id.tv_msg_date, bean.date);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_notice;
    }

    @Override
    public void childOnRefresh() {
        NoticeBean notice = new NoticeBean("未读", "我是消息内容。。。。", "2018-08-07");
        // fills the list with sample notices; the task hands the list and its views to the UI thread
        final class FillNoticesTask extends Lambda implements Function1 {
            @Override
            public Object invoke(Object arg) {
                this.fillNotices((AnkoAsyncContext) arg);
                return Unit.INSTANCE;
            }

            public final void fillNotices(@NotNull AnkoAsyncContext<NoticeActivity> it) {
                Intrinsics.checkParameterIsNotNull(it, "$receiver");
                NoticeActivity.this.runOnUiThread(() -> {
                    ArrayList items = NoticeActivity.getItems(NoticeActivity.this);
                    items.clear();
                    CollectionsKt.addAll((Collection) items, new NoticeBean[]{notice, notice, notice});
                    NoticeActivity.showEmptyText(NoticeActivity.this, R.string.no_more_data);
                    LoadMoreWrapper wrapper = NoticeActivity.accessLoadMoreWrapper(NoticeActivity.this);
                    if (wrapper == null) {
                        Intrinsics.throwNpe();
                    }

                    wrapper.setLoading(false);
                    LoadMoreWrapper refreshedWrapper = NoticeActivity.accessLoadMoreWrapper(NoticeActivity.this);
                    if (refreshedWrapper == null) {
                        Intrinsics.throwNpe();
                    }

                    refreshedWrapper.notifyDataSetChanged();
                });
            }

            FillNoticesTask() {
                super(1);
            }
        }
        AsyncKt.doAsync$default((Object) this, null, (Function1) new FillNoticesTask(), 1, (Object) null);
    }

    @Override
    public void childOnLoadMoreRequested() {

    }

    @Override
    public int getChildLayoutResID() {
        return R.layout.activity_notice;
    }


    @JvmStatic
    public static void start(@NotNull Context context, @Nullable Intent extras) {
        companion.start(context, extras);
    }

    @JvmStatic
    public static void start(@NotNull Context context) {
        companion.start(context);
    }

    @Metadata(
            mv = {1, 1, 11},
            bv = {1, 0, 2},
            k = 1,
            d1 = {"\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0007J\u001a\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\bH\u0007\u00a8\u0006\t"},
            d2 = {"Lcom/ixrerix/familydoctor/doc/module/personal/activity/NoticeActivity$Companion;", "", "()V", "start", "", "context", "Landroid/content/Context;", "extras", "Landroid/content/Intent;", "app_prod_defaultRelease"}
    )
    public static final class Companion {
        @JvmStatic
        public final void start(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            this.start(context, (Intent) null);
        }

        @JvmStatic
        public final void start(@NotNull Context context, @Nullable Intent extras) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intent intent = new Intent(context, NoticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (extras != null) {
                intent.putExtras(extras);
            }

            context.startActivity(intent);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    @NotNull
    public static final ArrayList getItems(NoticeActivity activity) {
        return activity.getListData();
    }

    public static final void showEmptyText(NoticeActivity activity, @StringRes int msg) {
        activity.setNoMoreData(msg);
    }

    public static final void accessSetLoadMoreWrapper(NoticeActivity activity, @Nullable LoadMoreWrapper wrapper) {
        activity.setLoadMoreWrapper(wrapper);
    }

    @Nullable
    public static final LoadMoreWrapper accessLoadMoreWrapper(NoticeActivity activity) {
        return activity.getLoadMoreWrapper();
    }

    public static final NoticeActivity.Companion companion = new NoticeActivity.Companion((DefaultConstructorMarker) null);
}
