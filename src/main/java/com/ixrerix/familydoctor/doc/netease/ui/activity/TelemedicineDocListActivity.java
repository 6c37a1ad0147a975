/*
 * Fetches a list of doctors from the server into a pull-to-refresh RecyclerView and, when the
 * toolbar confirm button is tapped, posts the chosen doctors and teams as a guidance team for the
 * tid and owner passed in the launch intent. initView must run before initData, since onRefresh
 * refills the mDatas list that the adapter was built with. The confirm handler reads the same
 * list, so the isSelectDoctor and isChecked flags on its items decide what is sent. Both requests
 * carry TAG as their cancel sign, so onDestroy cancels whichever is still pending.
 */
package com.ixrerix.familydoctor.doc.netease.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.AddSuperiorDoctorBean;
import com.ixrerix.familydoctor.doc.bean.TelDocListBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.netease.adapter.TelemedicineDocListAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.UserSession;
import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.GetRequest;
import unnamed.AppLog;
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;

public class TelemedicineDocListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "TelemedicineDocListActivity";
	@BindView(R.id.srl_refresh)
	SwipeRefreshLayout srlRefresh;
	@BindView(R.id.recyclerview)
	RecyclerView mRecyclerview;
	@BindView(R.id.tv_no_more_data)
	TextView tvNoMoreData;

	/**
	 * This one list instance is shared with the adapter; onRefresh refills it in place rather than
	 * replacing it, so the adapter keeps seeing the current items.
	 */
	private List<TelDocListBean.DataBean> mDatas;
	private TelemedicineDocListAdapter mAdapter;
	/**
	 * tid and owner are read from the launch intent and sent unchanged with the add request; they
	 * stay null if the extras are missing.
	 */
	private String tid;
	private String owner;

	public static void start(Context context, String tid, String owner) {
		Intent intent = new Intent();
		intent.setClass(context, TelemedicineDocListActivity.class);
		// If an instance already exists in the task, the activities above it are finished and that
		// instance is brought forward instead of a new one being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("tid", tid);
		intent.putExtra("owner", owner);
		context.startActivity(intent);
	}

	@Override
	public void initView() {
		mDatas = new ArrayList<>();
		mAdapter = new TelemedicineDocListAdapter(this, mDatas);
		mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerview.setAdapter(mAdapter);
		Intent intent = getIntent();
		if (intent != null) {
			tid = intent.getStringExtra("tid");
			owner = intent.getStringExtra("owner");
		}
	}

	@Override
	public void setListener() {
		srlRefresh.setOnRefreshListener(this);
	}

	@Override
	public void initData() {
		// measure first so the refresh indicator can show before the first layout pass
		srlRefresh.measure(0, 0);
		// setRefreshing(true) only shows the spinner and does not fire the listener, so the first
		// load calls onRefresh directly.
		srlRefresh.setRefreshing(true);
		onRefresh();
	}

	@Override
	public void initTitleBar() {
		setStateColor();
		initToolbar();
	}

	@Override
	public void getToolbarView(Toolbar toolbar) {
		TextView tvConfirm = toolbar.findViewById(R.id.tv_confirm);
		tvConfirm.setOnClickListener(v -> {
			// members collects the non-empty accids of items flagged isSelectDoctor, and teamId
			// joins the positive teamIds of checked items with commas; only the team list decides
			// whether a request is sent, so doctors selected without any checked team just show
			// the hint.
			if (!mDatas.isEmpty()) {
				ArrayList<String> members = new ArrayList<>();
				StringBuilder teamId = new StringBuilder();
				for (TelDocListBean.DataBean dataBean : mDatas) {
					if (dataBean.isSelectDoctor) {
						String accid = dataBean.accid;
						if (!TextUtils.isEmpty(accid)) {
							members.add(accid);
						}
					}
					if (dataBean.isChecked) {
						long teamNum = dataBean.teamId;
						if (teamNum > 0) {
							teamId.append(teamNum).append(",");
						}
					}
				}
				if (teamId.length() > 0) {
					// Drops the trailing comma: checked teams 12 and 34 build "12,34," and send
					// "12,34".
					String teamIdStr = teamId.toString().substring(0, teamId.length() - 1);
					AppLog.verbose("选择医生为：\n" + "团队为：" + teamIdStr);
					// members is sent as JSON array text, for example ["a1","b2"], or [] when no
					// doctor is selected.
					addSuperior(JSON.toJSONString(members), teamIdStr);
				} else {
					SnackbarUtils.showLongSnackbar(mRecyclerview, getString(R.string.no_select_doctor_team));
				}
			} else {
				SnackbarUtils.showLongSnackbar(mRecyclerview, getString(R.string.no_select_doctor_team));
			}
		});
	}

	private void addSuperior(String members, String teamId) {
		// Sent with RequestMethod.POST; the four parameters below are added in this order, and
		// what value 51 keeps its callbacks apart from the list request's 50.
		GetRequest<AddSuperiorDoctorBean> request = new GetRequest<>(ApiConfig.TELEMEDICINE_TEAM_ADD_URL, RequestMethod.POST, AddSuperiorDoctorBean.class);
		request.setCancelSign(TAG);
		request.add("tid", tid);
		request.add("owner", owner);
		request.add("members", members);
		request.add("teamId", teamId);
		AppLog.verbose("doctorId："+UserSession.uid+"\ntid："+tid+"\nowner："+owner+"\nmembers："+members+"\nteamId："+teamId);
		CallServer.INSTANCE.add(this, "正在添加指导团队...", false, 51, request, new HttpCallback<AddSuperiorDoctorBean>() {
			@Override
			public void onSucceed(int what, HttpResponse<AddSuperiorDoctorBean> response) {
				AddSuperiorDoctorBean result = response.getResult();
				if (result != null) {
					// Status 0 means success and closes the screen; any other status shows the
					// server message after the generic hint, and a null result shows only the
					// generic hint.
					if (result.getStatus() == 0) {
						ToastUtils.showToastNoContext("添加指导成功");
						TelemedicineDocListActivity.this.finish();
					} else {
						SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.msg_hint_info4) + result.getMessage());
					}
				} else {
					SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.msg_hint_info3));
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		JsonRequest<TelDocListBean> request = new JsonRequest<>(ApiConfig.TELEMEDICINE_DOC_LIST_URL, TelDocListBean.class);
		request.setCancelSign(TAG);
		CallServer.INSTANCE.add(50, request, new HttpCallback<TelDocListBean>() {
			@Override
			public void onSucceed(int what, HttpResponse<TelDocListBean> response) {
				TelDocListBean result = response.getResult();
				if (result != null) {
					if (result.status == 0) {
						List<TelDocListBean.DataBean> data = result.data;
						if (data != null && !data.isEmpty()) {
							tvNoMoreData.setVisibility(View.GONE);
							// Clears and refills the shared list, then resets the adapter's title
							// count before notifyDataSetChanged so the new rows are bound from a
							// fresh state.
							mDatas.clear();
							mDatas.addAll(data);
							mAdapter.cleanTitleCount();
							mAdapter.notifyDataSetChanged();
						} else {
							// An empty or null list leaves the previously shown items in place and
							// only shows the empty-state text, using the server message when one
							// is given.
							SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.no_more_data));
							tvNoMoreData.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(result.message)) {
								tvNoMoreData.setText(result.message);
							}
						}
					} else {
						SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.msg_hint_info4) + result.message);
						tvNoMoreData.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(result.message)) {
							tvNoMoreData.setText(result.message);
						}
					}
				} else {
					SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.msg_hint_info3));
					tvNoMoreData.setVisibility(View.VISIBLE);
					tvNoMoreData.setText(R.string.msg_hint_info3);
				}
			}

			@Override
			public void onFailed(int what) {
				//请求失败
				SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.msg_hint_info3));
				tvNoMoreData.setVisibility(View.VISIBLE);
				tvNoMoreData.setText(R.string.msg_hint_info3);
			}

			@Override
			public void onFinish(int what) {
				super.onFinish(what);
				// onFinish follows both success and failure; the null check covers the view having
				// been cleared by the binding's unbind.
				if (srlRefresh != null) {
					srlRefresh.setRefreshing(false);
				}
			}
		});
	}

	@Override
	public int getLayoutResID() {
		return R.layout.activity_telemedicine_doc_list;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any request still tagged TAG so no callback reaches views of a destroyed screen.
		CallServer.INSTANCE.cancelBySign(TAG);
	}
}
