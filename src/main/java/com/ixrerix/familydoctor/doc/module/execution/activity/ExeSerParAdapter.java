/*
 * Binds each execution record of a service project. Doctor, time and address labels fall back to a
 * placeholder when empty, and the next-visit line is hidden when empty. Up to two images are shown
 * at the fixed size passed to the constructor and loaded with Glide. Detail and evaluation links
 * open web pages. A long press hands the record's ids to the activity's delete prompt. The adapter
 * inflates layoutId, while isPhl is derived only from whether itemLayoutId equals the
 * public-health list layout.
 */
package com.ixrerix.familydoctor.doc.module.execution.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.ExeSerParBean;
import com.ixrerix.familydoctor.doc.module.news.activity.NewsContentActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 项目执行记录：服务医生、时间、地址、照片、下次随访日期；长按删除记录
 */
public class ExeSerParAdapter extends CommonAdapter<ExeSerParBean.DataBean.ListBean> {
    private final int imageWidth, imageHeight;
    private final boolean isPhl;
    private final ExeSerParActivity activity;

    public ExeSerParAdapter(Context context, int imageWidth, int imageHeight, int itemLayoutId, ExeSerParActivity activity,
                            int layoutId, List<ExeSerParBean.DataBean.ListBean> datas) {
        super(context, layoutId, datas);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        // isPhl comes from comparing the layout id, with no flag in the data.
        this.isPhl = itemLayoutId == R.layout.item_phl_execution_project_list;
        this.activity = activity;
    }

    @Override
    protected void convert(ViewHolder holder, ExeSerParBean.DataBean.ListBean bean, int position) {
        holder.setText(R.id.tv_doctor_name, "服务医生：" + valueOf(bean.doctorName));
        holder.setText(R.id.tv_service_time, "服务时间：" + valueOf(bean.serviceTime));
        holder.setText(R.id.tv_service_address, "服务地址：" + valueOf(bean.serviceAddress));
        // The text is set unconditionally, and the next line hides it when the date is empty, so
        // an empty or null date is never visible.
        holder.setText(R.id.tv_next_visit_date, "下次随访日期：" + bean.nextVisitDate);
        holder.setVisible(R.id.tv_next_visit_date, !TextUtils.isEmpty(bean.nextVisitDate));
        showImage(holder.getView(R.id.iv_service_img), bean.serviceImgUrl);
        // 公卫表单只有现场照片
        showImage(holder.getView(R.id.iv_execution_img), isPhl ? null : bean.executionImgUrl);
        holder.setVisible(R.id.tv_view_detail, !TextUtils.isEmpty(bean.viewUrl));
        // Click listeners are replaced on every bind, so a recycled row always acts on the bean
        // bound last.
        holder.getView(R.id.tv_view_detail).setOnClickListener(v -> ExecutionWebViewActivity.Companion.start(mContext, bean.viewUrl));
        // The evaluation link needs both hasEvaluate and a non-empty URL, and the listener is set
        // even while hidden.
        holder.setVisible(R.id.tv_evaluate, bean.hasEvaluate && !TextUtils.isEmpty(bean.evaluateUrl));
        holder.getView(R.id.tv_evaluate).setOnClickListener(v -> NewsContentActivity.start(mContext, bean.evaluateUrl, "服务评价"));
        holder.getConvertView().setOnLongClickListener(v -> {
            // Returning true consumes the long press, so no ordinary click follows it.
            activity.deletePromptDialog(mContext, bean.serExeId, bean.serviceExecutionId);
            return true;
        });
    }

    private void showImage(ImageView imageView, String url) {
        // An empty URL hides the view and skips Glide entirely.
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        // The existing layout params are mutated and then reapplied, because changing the width
        // and height alone does not relayout the view.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        imageView.setLayoutParams(params);
        Glide.with(mContext).load(url).into(imageView);
    }

    private static String valueOf(String text) {
        // For example, valueOf(null) and valueOf("") both yield the placeholder, and any other
        // text passes through unchanged.
        return TextUtils.isEmpty(text) ? "无" : text;
    }
}
