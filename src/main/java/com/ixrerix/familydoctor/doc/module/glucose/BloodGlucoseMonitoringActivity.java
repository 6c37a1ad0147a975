/*
 * Lists residents signed to the team and lets the user pick one to measure. `onRefresh` asks for
 * the first 100 residents from the sign list. When a keyword is typed, it is sent as either an
 * ID-number search or a name search, depending on `ID_CARD`. The result replaces `residents` and
 * updates the hint line. Tapping a row passes the resident's uid to `startMeasure`, which opens
 * `GlucoseActivity`. `getTitleText` and `startMeasure` are protected, so a subclass can change the
 * title and the measurement screen.
 */
package com.ixrerix.familydoctor.doc.module.glucose;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.EceResidentBean;
import com.ixrerix.familydoctor.doc.bluetooth.gls.GlucoseActivity;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.SnackbarUtils;

/**
 * 血糖记录：先选择本团队的签约居民，再进入蓝牙血糖仪测量并上传（GlucoseActivity）
 */
public class BloodGlucoseMonitoringActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Sign used to tag this screen's requests and cancel them in `onDestroy`. Declared here, it
     * hides any inherited `TAG` inside this class.
     */
    protected static final String TAG = "MonitoringActivity";
    /** 身份证号：15位数字，或17位数字加校验位 */
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    /**
     * Backing list of `adapter`; a successful refresh clears and refills it in place.
     */
    private final List<EceResidentBean.DataBean> residents = new ArrayList<>();
    private SwipeRefreshLayout srlRefresh;
    private EditText etKeyword;
    private TextView tvHint;
    private CommonAdapter<EceResidentBean.DataBean> adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_monitoring_residents;
    }

    /** 标题 */
    protected String getTitleText() {
        return "血糖记录";
    }

    /** 选中居民后打开测量页面 */
    protected void startMeasure(String residentId) {
        GlucoseActivity.companion.start(this, residentId);
    }

    @Override
    protected void initView() {
        srlRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_monitoring);
        etKeyword = (EditText) findViewById(R.id.et_monitoring_keyword);
        tvHint = (TextView) findViewById(R.id.tv_monitoring_hint);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_monitoring);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<EceResidentBean.DataBean>(this, R.layout.item_execution_resident, residents) {
            @Override
            protected void convert(ViewHolder holder, EceResidentBean.DataBean bean, int position) {
                holder.setText(R.id.tv_name, bean.name, "无");
                // Sex code 1 shows male; every other value, including 0 or a missing code, shows
                // female.
                holder.setText(R.id.tv_sex, bean.sex == 1 ? "男" : "女");
                holder.setText(R.id.tv_certificate_type, bean.cerTypeName, "证件号码");
                holder.setText(R.id.tv_certificate, bean.idCard, "无");
                holder.setText(R.id.tv_phone, bean.telephone, "无");
                holder.setText(R.id.tv_sign_doc, bean.signDoctorName, "无");
                holder.setText(R.id.tv_sign_state, bean.validateName, "");
                holder.setText(R.id.tv_sign_time, bean.time, "");
                holder.setText(R.id.tv_service_package, bean.packageName, "");
                // The agreement button from the shared item layout is hidden on this screen.
                holder.getView(R.id.bt_check_agreement).setVisibility(View.GONE);
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                EceResidentBean.DataBean bean = residents.get(position);
                // Rows without a uid cannot be measured, so only a hint is shown.
                if (TextUtils.isEmpty(bean.uid)) {
                    showHint("居民信息错误");
                    return;
                }
                startMeasure(bean.uid);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initTitleBar() {
        initToolbar(getTitleText());
    }

    @Override
    protected void setListener() {
        srlRefresh.setOnRefreshListener(this);
        // The search button runs the same query with the current keyword. It does not turn the
        // spinner on, but `onFinish` still turns it off.
        findViewById(R.id.bt_monitoring_search).setOnClickListener(v -> onRefresh());
    }

    @Override
    protected void initData() {
        srlRefresh.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        String keyword = etKeyword.getText().toString().trim();
        JsonRequest<EceResidentBean> request = new JsonRequest<>(ApiConfig.EXECUTION_RESIDENT_SIGN_LIST_URL, EceResidentBean.class);
        request.setCancelSign(TAG);
        // Always the first page of 100 rows; there is no paging, so only those residents can be
        // picked.
        request.add("start", 0);
        request.add("length", 100);
        if (!TextUtils.isEmpty(keyword)) {
            // 像身份证号的按证件号查，其余按姓名查
            request.add("sv", keyword);
            // `svType` 1 is an ID-number search and 0 a name search. For example, 17 digits plus
            // "X" matches and sends 1, while a name or 16 digits sends 0.
            request.add("svType", ID_CARD.matcher(keyword).matches() ? 1 : 0);
        }
        CallServer.INSTANCE.add(4120, request, new HttpCallback<EceResidentBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<EceResidentBean> response) {
                EceResidentBean bean = response.getResult();
                // A missing result keeps the previous list and only shows a snackbar.
                if (bean == null) {
                    SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.msg_hint_info3));
                    return;
                }
                // A non-zero status shows the server message and also leaves the list as it was.
                if (bean.status != 0) {
                    showHint(getString(R.string.msg_hint_info4) + bean.message);
                    return;
                }
                // Replaced only on status 0. A null data array yields an empty list and the "no
                // residents found" hint.
                residents.clear();
                if (bean.data != null) {
                    residents.addAll(bean.data);
                }
                adapter.notifyDataSetChanged();
                tvHint.setText(residents.isEmpty() ? "未查找到签约居民" : "请选择需要测量的签约居民");
            }

            @Override
            public void onFailed(int what) {
                SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.msg_hint_info3));
            }

            @Override
            public void onFinish(int what) {
                srlRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels pending list requests before the base class tears the activity down.
        CallServer.INSTANCE.cancelBySign(TAG);
        super.onDestroy();
    }
}
