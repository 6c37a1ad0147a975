package com.ixrerix.familydoctor.doc.module.execution.temp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.DeleteHypertensionBean;
import com.ixrerix.familydoctor.doc.bean.HypertensionExeBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionWebViewActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.ToastUtils;

/**
 * 重点人群随访记录：查看、修改随访表单，长按作废
 */
public class TempHypertensionExeSerParActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String RESIDENT_ID = "RESIDENT_ID";
    private static final String START_TIME = "START_TIME";
    private static final String END_TIME = "END_TIME";
    private static final String GROUP_TYPE = "GROUP_TYPE";
    /**
     * A single shared launcher; its private constructor makes this the only instance.
     */
    public static final Launcher launcher = new Launcher();

    /**
     * This same list instance is the inner adapter's backing list, so it is cleared and refilled
     * in place, never reassigned.
     */
    private final List<HypertensionExeBean.DataBean.ListBean> mDatas = new ArrayList<>();
    /**
     * The inner adapter wrapped with the header row. Refreshes notify this wrapper, which places
     * the header ahead of the record rows.
     */
    private HeaderAndFooterWrapper<HypertensionExeBean.DataBean.ListBean> headerAdapter;
    private TextView headerTextView;
    private SwipeRefreshLayout srlRefresh;

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * @param startTime 随访开始时间，null 不限
         * @param endTime   随访结束时间，null 不限
         * @param groupType 重点人群类型（GroupTypes.T_BP 等）
         */
        public void start(Context context, String residentId, String startTime, String endTime, String groupType) {
            // `CLEAR_TOP` with `SINGLE_TOP` removes activities stacked above an existing instance
            // of this screen instead of piling up a new one.
            context.startActivity(new Intent(context, TempHypertensionExeSerParActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(RESIDENT_ID, residentId).putExtra(START_TIME, startTime).putExtra(END_TIME, endTime)
                    .putExtra(GROUP_TYPE, groupType));
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_exe_ser_par;
    }

    @Override
    protected void initTitleBar() {
        initToolbar("随访记录");
    }

    @Override
    protected void initView() {
        srlRefresh = findViewById(R.id.srlRefresh);
        CommonAdapter<HypertensionExeBean.DataBean.ListBean> adapter = new CommonAdapter<HypertensionExeBean.DataBean.ListBean>(this,
                R.layout.item_phl_execution_project_list, mDatas) {
            @Override
            protected void convert(ViewHolder holder, HypertensionExeBean.DataBean.ListBean bean, int position) {
                // Doctor name and visit type share one line, joined by a full-width space. Empty
                // fields show the placeholder from `valueOf`.
                holder.setText(R.id.tv_doctor_name, "随访医生：" + valueOf(bean.doctorName) + "　" + valueOf(bean.visitType));
                holder.setText(R.id.tv_service_time, "随访日期：" + valueOf(bean.visitDate));
                holder.setText(R.id.tv_service_address, "随访地址：" + valueOf(bean.serviceAddress));
                holder.setText(R.id.tv_next_visit_date, "下次随访日期：" + valueOf(bean.nextVisitDate));
                ImageView ivService = holder.getView(R.id.iv_service_img);
                // The service image width is set to half the screen width on every bind.
                ivService.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 2;
                // Visibility is reset on every bind, so a recycled row that showed an image hides
                // it when this record has no URL.
                ivService.setVisibility(TextUtils.isEmpty(bean.serviceImgUrl) ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(bean.serviceImgUrl)) {
                    Glide.with(TempHypertensionExeSerParActivity.this).load(bean.serviceImgUrl).into(ivService);
                }
                // The execution image is never shown in this list.
                holder.setVisible(R.id.iv_execution_img, false);
                holder.setVisible(R.id.tv_view_detail, !TextUtils.isEmpty(bean.viewUrl));
                // Listeners are reattached on each bind and capture the current bean, so a
                // recycled holder opens the record it now shows.
                holder.getView(R.id.tv_view_detail).setOnClickListener(v -> ExecutionWebViewActivity.Companion.start(mContext, bean.viewUrl, true));
                // The evaluate button is relabelled as "modify" here. It appears only when the
                // record has an `updateUrl`.
                holder.setText(R.id.tv_evaluate, "修改");
                holder.setVisible(R.id.tv_evaluate, !TextUtils.isEmpty(bean.updateUrl));
                holder.getView(R.id.tv_evaluate).setOnClickListener(v -> ExecutionWebViewActivity.Companion.start(mContext, bean.updateUrl, true));
                // Returning true consumes the long press, so it does not also trigger a click.
                // Voiding happens only after the dialog's positive button.
                holder.getConvertView().setOnLongClickListener(v -> {
                    new AlertDialog.Builder(TempHypertensionExeSerParActivity.this).setTitle(R.string.hint_title)
                            .setMessage("确定作废此随访记录？")
                            .setPositiveButton(R.string.button_positive, (di, which) -> invalidForm(bean))
                            .setNegativeButton(R.string.button_cancel, null)
                            .show();
                    return true;
                });
            }
        };
        headerAdapter = new HeaderAndFooterWrapper<>(adapter);
        // Inflated against the content view for layout params but not attached; the wrapper adds
        // it as the header row.
        View header = LayoutInflater.from(this).inflate(R.layout.execution_project_header, findViewById(android.R.id.content), false);
        headerTextView = header.findViewById(R.id.tv_header);
        headerAdapter.addHeaderView(header);
        RecyclerView recyclerView = findViewById(R.id.mRecyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(headerAdapter);
    }

    @Override
    protected void setListener() {
        srlRefresh.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // Measures the layout once so that `setRefreshing(true)` can show the spinner before the
        // first layout pass.
        srlRefresh.measure(0, 0);
        srlRefresh.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        JsonRequest<HypertensionExeBean> request = new JsonRequest<>(ApiConfig.HYPERTENSIVE_VISIT_RECORD_URL, RequestMethod.POST, HypertensionExeBean.class);
        request.setCancelSign(TAG);
        // The parameters come from the launching intent, so every refresh repeats the same
        // resident, group and time range.
        request.add("residentId", getIntent().getStringExtra(RESIDENT_ID)).add("groupType", getIntent().getStringExtra(GROUP_TYPE))
                .add("startTime", getIntent().getStringExtra(START_TIME)).add("endTime", getIntent().getStringExtra(END_TIME));
        CallServer.INSTANCE.add(4100, request, new HttpCallback<HypertensionExeBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<HypertensionExeBean> response) {
                HypertensionExeBean result = response.getResult();
                // Cleared before the status check, so a failed response also empties the list and
                // leaves only the header message.
                mDatas.clear();
                // A null result or an empty message gives the generic hint. Otherwise the server
                // message is appended to the failure prefix.
                if (result == null || result.status != 0 || result.data == null) {
                    headerTextView.setText(result == null || TextUtils.isEmpty(result.message) ? getString(R.string.msg_hint_info3)
                            : getString(R.string.msg_hint_info4) + result.message);
                } else {
                    HypertensionExeBean.DataBean data = result.data;
                    // Only 18-character ID numbers are masked, keeping the two groups captured by
                    // the resource pattern around "****". Other lengths and null are shown
                    // unchanged.
                    String idCard = data.idCard != null && data.idCard.length() == 18
                            ? data.idCard.replaceAll(getString(R.string.replaceIDCardNum), "$1****$2") : data.idCard;
                    // The resource format takes five values in order: name, gender, age, ID
                    // number, phone. Empty values show the placeholder.
                    headerTextView.setText(String.format(Locale.getDefault(), getString(R.string.tv_execution_project_list_info),
                            valueOf(data.residentName), valueOf(data.gender), valueOf(data.age), valueOf(idCard), valueOf(data.telephone)));
                    // An empty or missing record list leaves the rows empty and appends a
                    // no-more-data line under the resident summary.
                    if (data.list == null || data.list.isEmpty()) {
                        headerTextView.append("\n" + getString(R.string.no_more_data));
                    } else {
                        mDatas.addAll(data.list);
                    }
                }
                // Runs for every success branch, so the header and rows always match `mDatas`.
                headerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what) {
                // A network failure only changes the header text. Rows from the previous load stay
                // in `mDatas`.
                headerTextView.setText(R.string.msg_hint_info3);
            }

            @Override
            public void onFinish(int what) {
                // Runs after success or failure, so the spinner always stops.
                srlRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * 作废随访记录
     */
    private void invalidForm(HypertensionExeBean.DataBean.ListBean bean) {
        JsonRequest<DeleteHypertensionBean> request = new JsonRequest<>(ApiConfig.INVALID_FORMS_URL, RequestMethod.POST, DeleteHypertensionBean.class);
        request.setCancelSign(TAG);
        // The server identifies the record by its visit id together with its target.
        request.add("id", bean.visitId).add("target", bean.target);
        // This overload also takes the activity and a progress text ("voiding...") for the
        // duration of the request.
        CallServer.INSTANCE.add(this, "正在作废...", 4101, request, new HttpCallback<DeleteHypertensionBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<DeleteHypertensionBean> response) {
                DeleteHypertensionBean result = response.getResult();
                // Status 0 means success. `initData` then turns the spinner on and reloads the
                // list, so the voided record disappears.
                if (result != null && result.status == 0) {
                    ToastUtils.showToastNoContext("作废成功");
                    initData();
                } else {
                    // A failure shows the server message when one is present, otherwise a generic
                    // "please retry" text.
                    showHint(result != null && !TextUtils.isEmpty(result.message) ? "作废失败：" + result.message : "作废失败，请重试");
                }
            }
        });
    }

    /**
     * Null and empty strings both map to the placeholder shown in rows and header.
     */
    private static String valueOf(String text) {
        return TextUtils.isEmpty(text) ? "无" : text;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with `TAG`, so no callback runs against this destroyed
        // screen's views.
        CallServer.INSTANCE.cancelBySign(TAG);
    }
}
