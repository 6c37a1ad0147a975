/*
 * Lists consultation history rows in a RecyclerView with dividers. Each row shows a headline built
 * from the patient's name and sex, the attending doctors' names joined together, and an info text,
 * along with a date and an icon. initView creates the list and adapter that initData then fills
 * and setListener attaches click handlers to, so it must run first. The three entries are built
 * locally by getDataBean rather than loaded, and a click or long click only shows a debug message
 * with the position.
 */
package com.ixrerix.familydoctor.doc.netease.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.ConsultHistoryBean;
import com.ixrerix.familydoctor.doc.module.base.fragment.BaseFragment;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.DividerItemDecoration;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.GlideImageLoader;
import unnamed.ToastUtils;

public class ConsultHistoryListFragment extends BaseFragment {
	RecyclerView rvRecyclerView;
	private List<ConsultHistoryBean.DataBean> data;
	private CommonAdapter<ConsultHistoryBean.DataBean> mAdapter;
	private LoadMoreWrapper mLoadMoreWrapper;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_consult_history, null);
		rvRecyclerView = view.findViewById(R.id.rv_recyclerView);
		return view;
	}

	@Override
	public void initView() {
		data = new ArrayList<>();
		rvRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		rvRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
		mAdapter = new CommonAdapter<ConsultHistoryBean.DataBean>(APP.context, R.layout.consult_history_item, data) {
			@Override
			protected void convert(ViewHolder holder, ConsultHistoryBean.DataBean dataBean, int position) {
				ConsultHistoryBean.DataBean.UserBean user = dataBean.user;
				StringBuilder sb = new StringBuilder();
				String history_info = getString(R.string.consult_history_info);
				// Joins doctor names with the enumeration comma and no trailing separator: doctors
				// A and B give "A、B", and an empty list gives "".
				for (int i = 0; i < dataBean.doctor.size(); i++) {
					ConsultHistoryBean.DataBean.DoctorBean doctor = dataBean.doctor.get(i);
					sb.append(doctor.docName);
					if (i < dataBean.doctor.size() - 1) {
						sb.append("、");
					}
				}
				// The format resource takes four arguments in this order: name, sex, doctor names
				// and info; sex 1 maps to the male text and any other value to the female text.
				holder.setText(R.id.tv_headline, String.format(Locale.getDefault(), history_info, user.name, user.sex == 1 ? "男" : "女", sb.toString(), user.info));
				// Appending "" turns the date into text whatever its field type.
				holder.setText(R.id.tv_time, dataBean.user.date + "");
				GlideImageLoader.loadImage(ConsultHistoryListFragment.this, dataBean.user.icon, R.mipmap.ic_launcher, (ImageView) holder.getView(R.id.iv_img));
			}
		};
		rvRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void setListener() {
		mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				ToastUtils.debugMessage(APP.context, "Click pos = " + position);
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				ToastUtils.debugMessage(APP.context, "LongClick pos = " + position);
				return true;
			}
		});
	}

	@Override
	public void initData() {
		// Each entry's name is the loop index followed by the suffix, so the three rows read 0, 1
		// and 2 plus that suffix.
		for (int i = 0; i < 3; i++) {
			ConsultHistoryBean.DataBean dataBean = getDataBean(i, "--大头");
			data.add(dataBean);
		}
		mAdapter.notifyDataSetChanged();
	}

	@NonNull
	private ConsultHistoryBean.DataBean getDataBean(int i, String s) {
		ConsultHistoryBean.DataBean dataBean = new ConsultHistoryBean.DataBean();
		dataBean.doctor = new ArrayList<>();
		// Sex is always 1 here, so every row shows the male text, and each entry gets the same two
		// doctors, which the headline then joins.
		dataBean.user = new ConsultHistoryBean.DataBean.UserBean(i + s, 1, 18, "http://192.168.4.29:8080/tomcat.png", "不知道有什么病", "20170101");
		dataBean.doctor.add(new ConsultHistoryBean.DataBean.DoctorBean("隔壁老王"));
		dataBean.doctor.add(new ConsultHistoryBean.DataBean.DoctorBean("隔壁老宋"));
		return dataBean;
	}
}
