/*
 * One screen handles both adding and editing a service plan. The mode is decided only by whether a
 * PLAN_ID extra is present. start supplies package, sign, resident, item and contains ids without
 * a plan id, which means add. startEdit and its alias startUpdate supply the plan id, time and
 * remark, which means edit. The screen relies on BaseActivity calling initView before
 * initTitleBar, because the title depends on planId. commit posts to the add or update URL. A
 * status of 0 shows a toast, posts a sticky success string on EventBus and finishes. onDestroy
 * cancels requests tagged with TAG.
 */
package com.ixrerix.familydoctor.doc.module.execution.executionplan.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.CommitDateBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.DatePickDialog;
import unnamed.DatePickType;
import unnamed.DateUtils;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.ToastUtils;

/**
 * 新增服务计划，或修改服务计划的执行时间和说明
 */
public class AddExecutionPlanActivity extends BaseActivity {
    private static final String COTAINS_NAME = "COTAINS_NAME";
    private static final String PACKAGE_ID = "PACKAGE_ID";
    private static final String SIGN_ID = "SIGN_ID";
    private static final String RESIDENT_ID = "RESIDENT_ID";
    private static final String ITEM_ID = "ITEM_ID";
    private static final String CONTAINS_ID = "CONTAINS_ID";
    private static final String NAME = "NAME";
    private static final String PLAN_ID = "PLAN_ID";
    private static final String PLAN_TIME = "PLAN_TIME";
    private static final String REMARK = "REMARK";

    /**
     * planId is null in add mode. planTime holds the time shown on screen, and commit refuses to
     * send while it is empty.
     */
    private String planId, planTime;
    /**
     * Created lazily and reused, so the picker's configuration is applied only once per activity.
     */
    private DatePickDialog pickTimeDialog;

    /**
     * 新增服务计划
     */
    public static void start(Context context, String cotainsName, String packageId, String signId, String residentId,
                             String itemId, long containsId, String name) {
        context.startActivity(new Intent(context, AddExecutionPlanActivity.class).putExtra(COTAINS_NAME, cotainsName)
                .putExtra(PACKAGE_ID, packageId).putExtra(SIGN_ID, signId).putExtra(RESIDENT_ID, residentId)
                .putExtra(ITEM_ID, itemId).putExtra(CONTAINS_ID, containsId).putExtra(NAME, name));
    }

    /**
     * 修改服务计划
     */
    public static void startEdit(Context context, String cotainsName, String name, String planId, String planTime, String remark) {
        context.startActivity(new Intent(context, AddExecutionPlanActivity.class).putExtra(COTAINS_NAME, cotainsName)
                .putExtra(NAME, name).putExtra(PLAN_ID, planId).putExtra(PLAN_TIME, planTime).putExtra(REMARK, remark));
    }

    /**
     * Same as startEdit, taking the same arguments.
     */
    public static void startUpdate(Context context, String cotainsName, String name, String planId, String planTime, String remark) {
        startEdit(context, cotainsName, name, planId, planTime, remark);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_add_execution_plan;
    }

    @Override
    protected void initView() {
        // Must run before initTitleBar, which reads planId to choose the title.
        planId = getIntent().getStringExtra(PLAN_ID);
    }

    @Override
    protected void initTitleBar() {
        initToolbar(TextUtils.isEmpty(planId) ? "新增服务计划" : "修改服务计划");
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_plan_time).setOnClickListener(v -> showDatePicker());
        findViewById(R.id.bt_commit).setOnClickListener(v -> commit());
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_cotains_name)).setText("服务项目：" + getIntent().getStringExtra(COTAINS_NAME));
        ((TextView) findViewById(R.id.tv_resident_name)).setText("居民姓名：" + getIntent().getStringExtra(NAME));
        ((EditText) findViewById(R.id.et_remark)).setText(getIntent().getStringExtra(REMARK));
        // In add mode there is no PLAN_TIME extra, so planTime stays null and the label keeps its
        // layout text until a date is picked.
        showPlanTime(getIntent().getStringExtra(PLAN_TIME));
    }

    private void showPlanTime(String time) {
        planTime = time;
        if (!TextUtils.isEmpty(time)) {
            ((TextView) findViewById(R.id.tv_plan_time)).setText("计划执行时间：" + time);
        }
    }

    private void showDatePicker() {
        if (pickTimeDialog == null) {
            pickTimeDialog = new DatePickDialog(this);
            // The picker starts at the current date.
            pickTimeDialog.setStartDate(DateUtils.getDate());
            pickTimeDialog.setYearRange(1, 3, true);
            pickTimeDialog.setTitle("选择计划执行时间");
            pickTimeDialog.setType(DatePickType.TYPE_YMDHM);
            pickTimeDialog.setCancelable(false);
            // The chosen date is stored as minute-precision, 24-hour text in yyyy-MM-dd HH:mm
            // form, which is also the value sent as planTime.
            pickTimeDialog.setOnSureListener(date -> showPlanTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date)));
        }
        // Prevents a second show while the picker is already open.
        if (!pickTimeDialog.isShowing()) {
            pickTimeDialog.show();
        }
    }

    private void commit() {
        if (TextUtils.isEmpty(planTime)) {
            showHint("请选择计划执行时间");
            return;
        }
        // Re-derived here from planId, so commit and the title always agree on the mode.
        boolean isAdd = TextUtils.isEmpty(planId);
        JsonRequest<CommitDateBean> request = new JsonRequest<>(isAdd ? ApiConfig.ADD_PLAN_URL : ApiConfig.UPDATE_PLAN_URL,
                RequestMethod.POST, CommitDateBean.class);
        // The tag lets onDestroy cancel this request if the screen closes first.
        request.setCancelSign(TAG);
        if (isAdd) {
            request.add("signId", getIntent().getStringExtra(SIGN_ID)).add("packageId", getIntent().getStringExtra(PACKAGE_ID))
                    .add("residentId", getIntent().getStringExtra(RESIDENT_ID)).add("itemId", getIntent().getStringExtra(ITEM_ID))
                    .add("containsId", getIntent().getLongExtra(CONTAINS_ID, 0));
        } else {
            request.add("planId", planId);
        }
        // The remark is trimmed, and both modes send it along with planTime.
        request.add("planTime", planTime).add("remark", ((EditText) findViewById(R.id.et_remark)).getText().toString().trim());
        CallServer.INSTANCE.add(this, "正在提交...", false, 96, request, new HttpCallback<CommitDateBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<CommitDateBean> response) {
                CommitDateBean result = response.getResult();
                // A null result or any status other than 0 is treated as failure.
                if (result != null && result.status == 0) {
                    ToastUtils.showToastNoContext(isAdd ? "添加服务计划成功！" : "修改服务计划成功！");
                    // 计划列表刷新
                    EventBus.getDefault().postSticky(getString(R.string.commit_success));
                    finish();
                } else {
                    // The server message is shown when there is one, and otherwise a generic retry
                    // hint.
                    showHint(result != null && !TextUtils.isEmpty(result.message) ? "提交失败：" + result.message : "提交失败，请重试");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests still in flight are cancelled, so their callbacks cannot touch a destroyed
        // activity.
        CallServer.INSTANCE.cancelBySign(TAG);
    }
}
