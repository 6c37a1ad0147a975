/*
 * Adapter for a RecyclerView list that mixes team title rows with the doctor rows of each team,
 * choosing one of two item delegates per bean by its isTitle flag. Both delegates share the outer
 * titleCount counter. Titles take a running index from it the first time they are bound, and that
 * index picks one of two alternating header colours. Checking a title's box copies the state onto
 * every other bean with the same teamId. cleanTitleCount restarts the numbering from zero.
 */
package com.ixrerix.familydoctor.doc.netease.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.TelDocListBean;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

import java.util.List;

import unnamed.ItemDelegate;
import unnamed.GlideImageLoader;

public class TelemedicineDocListAdapter extends MultiItemTypeAdapter<TelDocListBean.DataBean> {
    private Context context;
    private List<TelDocListBean.DataBean> datas;
    /**
     * Number of titles indexed so far, which is also the index the next unindexed title gets.
     */
    private int titleCount;

    public TelemedicineDocListAdapter(Context context, List<TelDocListBean.DataBean> datas) {
        super(context, datas);
        this.context = context;
        this.datas = datas;
        addItemViewDelegate(new TelemedicineDocListAdapter.TitleItemDelegate());
        addItemViewDelegate(new TelemedicineDocListAdapter.DoctorItemDelegate());
    }

    /**
     * 医生团队
     */
    class TitleItemDelegate implements ItemDelegate<TelDocListBean.DataBean> {
        private TitleItemDelegate() {}

        @Override
        public boolean isForViewType(TelDocListBean.DataBean item, int position) {
            // Titles go here and every other bean goes to DoctorItemDelegate, so each bean matches
            // exactly one delegate.
            return item.isTitle;
        }

        @Override
        public void convert(ViewHolder holder, final TelDocListBean.DataBean bean, final int position) {
            // A count of -1 marks a bean with no index yet. Each title is indexed only once, so
            // rebinding it keeps its colour: the first three titles bound get 0, 1 and 2.
            if (bean.count == -1) {
                bean.count = titleCount++;
            }
            holder.setFakeBoldText(R.id.tv_execution_title, bean.teamName);
            CheckBox checkBox = holder.getView(R.id.cb_check);
            // Detach the listener first so that setChecked on a recycled holder does not fire the
            // previous bean's listener.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(bean.isChecked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    bean.isChecked = isChecked;
                    // Only the model fields change here, and no rebind is triggered. The bound row
                    // is skipped, while any other bean sharing the teamId, title or doctor, gets
                    // the new state.
                    for (int i = 0; i < datas.size(); i++) {
                        if (i != position) {//不能改变自己的状态哟
                            TelDocListBean.DataBean bean1 = datas.get(i);
                            if (bean.teamId == bean1.teamId) {//在同一个团队中的所有人都需要保持状态一致
                                bean1.isSelectDoctor = isChecked;
                            }
                        }
                    }
                }
            });

            // Even indexes use the top colour and odd ones the bottom colour, so titles 0, 1 and 2
            // alternate.
            if (bean.count % 2 == 0) {
                holder.setBackgroundColor(R.id.ll_title, ContextCompat.getColor(context, R.color.bg_execution_item_top));
            } else {
                holder.setBackgroundColor(R.id.ll_title, ContextCompat.getColor(context, R.color.bg_execution_item_bottom));
            }
        }

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_telemedicine_doc_list_title;
        }
    }

    /**
     * 团队中的医生
     */
    class DoctorItemDelegate implements ItemDelegate<TelDocListBean.DataBean> {
        private DoctorItemDelegate() {}

        @Override
        public boolean isForViewType(TelDocListBean.DataBean item, int position) {
            return !item.isTitle;
        }

        @Override
        public void convert(ViewHolder holder, TelDocListBean.DataBean bean, int position) {
            if (bean.count == -1) {
                // Takes titleCount without incrementing it. For example, after the first title
                // gets 0, a doctor bound next gets 1.
                bean.count = titleCount;
            }
            // Both action buttons are hidden on every bind.
            holder.getView(R.id.bt_online).setVisibility(View.GONE);
            holder.getView(R.id.bt_call_phone).setVisibility(View.GONE);
            String title = bean.title;
            // An empty job title is shown as "暂无", and the specialty below is treated the same
            // way.
            holder.setText(R.id.tv_toolbar_title, new StringBuilder().append(bean.docName).append("    职位：")
                    .append(TextUtils.isEmpty(title) ? "暂无" : title).toString());
            String specialty = bean.specialty;
            holder.setText(R.id.tv_headline, new StringBuilder().append("简介：").
                    append(TextUtils.isEmpty(specialty) ? "暂无" : specialty).toString());
            // An image is loaded only for a non-empty icon, with ic_launcher as the placeholder.
            if (!(TextUtils.isEmpty(bean.icon))) {
                GlideImageLoader.loadImage(context, bean.icon,
                        R.mipmap.ic_launcher, (ImageView) holder.getView(R.id.iv_img));
            }
        }

        @Override
        public int getItemViewLayoutId() {
            return R.layout.doctor_list_item;
        }
    }

    /**
     * 清空团队排序
     */
    public void cleanTitleCount() {
        // Only beans whose count is still -1 are renumbered from zero.
        titleCount = 0;
    }
}
