/*
 * Shows the details of one offline signing record. start() puts a SignContractInfoBean into the
 * intent, initData reads it back, and showInfo looks up the matching resident in ResidentInfoDao
 * by certificate number, then renders both into one text block. The two edit buttons pass both
 * beans to the update screens, but only after the resident lookup has found a record. The activity
 * listens on EventBus: when a string containing the affirm_success text arrives, it reloads the
 * signing record by _id and redraws, so edits made on the update screens appear here.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.signcontract;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.ResidentInfoBean;
import com.ixrerix.familydoctor.doc.bean.SignContractInfoBean;
import com.ixrerix.familydoctor.doc.dao.ResidentInfoDao;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

import unnamed.BeanFactory;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * 离线签约详情：居民信息和签约信息，可进入修改居民信息、修改签约信息
 */
public class PeoPleInfoActivity extends BaseActivity {
    /**
     * Extra key shared by start() and initData(). Both must use the same string, or
     * getParcelableExtra returns null.
     */
    private static final String SIGN_BEAN_KEY = "signBean";

    private SignContractInfoBean signBean;
    /**
     * Set by each showInfo() call. It is null when no local resident row has this record's ID card
     * number, and then both edit buttons only show a toast.
     */
    private ResidentInfoBean residentBean;

    public static void start(Context context, SignContractInfoBean signBean) {
        Intent intent = new Intent(context, PeoPleInfoActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance at the top of the task
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(SIGN_BEAN_KEY, signBean);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_offline_people_info;
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.offline_info_toolbar);
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        toolbar.setTitleTextColor(getColorR(R.color.white));
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void setListener() {
        findViewById(R.id.bt_update_people).setOnClickListener(v -> {
            // The update screens need the resident record as well as the signing record, so a
            // missing resident stops navigation here.
            if (residentBean == null) {
                ToastUtils.showToastNoContext("未找到该居民的信息");
            } else {
                PeoPleUpdateActivity.Companion.start(this, residentBean, signBean);
            }
        });
        findViewById(R.id.bt_update_sign_info).setOnClickListener(v -> {
            if (residentBean == null) {
                ToastUtils.showToastNoContext("未找到该居民的信息");
            } else {
                SignTheContractUpdateActivity.Companion.start5(this, residentBean, signBean);
            }
        });
    }

    @Override
    public void initData() {
        // This must run before showInfo(), which reads signBean.residentIdCard for its lookup.
        signBean = getIntent().getParcelableExtra(SIGN_BEAN_KEY);
        showInfo();
    }

    @Override
    protected boolean registEventBus() {
        return true;
    }

    /**
     * 修改后重新从数据库读出并显示
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        // Only messages containing the success text trigger a reload; any other string posted on
        // the bus is ignored. The null check covers an event that arrives before initData has set
        // signBean.
        if (msg.contains(getString(R.string.affirm_success)) && signBean != null) {
            SignContractInfoBean stored = BeanFactory.createInstanceWithContext(com.ixrerix.familydoctor.doc.dao.SignContractInfoDao.class, this).getById("_id", signBean._id);
            // If no row matches the _id, the previous bean is kept. showInfo still runs, so the
            // resident half is re-read either way.
            if (stored != null) signBean = stored;
            showInfo();
        }
    }

    private void showInfo() {
        // Queried again on every redraw, so residentBean always matches the database at the last
        // refresh and the buttons use that copy.
        residentBean = BeanFactory.createInstanceWithContext(ResidentInfoDao.class, this).getById("certificateNumber", signBean.residentIdCard);
        StringBuilder sb = new StringBuilder();
        sb.append("姓名：").append(signBean.residentName).append('\n');
        sb.append("证件号：").append(signBean.residentIdCard).append('\n');
        if (residentBean != null) {
            sb.append("证件类型：").append(residentBean.certificateType).append('\n');
            // A sex value of 1 prints male and 2 prints female; any other value leaves the field
            // blank.
            sb.append("性别：").append(residentBean.sex == 1 ? "男" : residentBean.sex == 2 ? "女" : "").append('\n');
            sb.append("出生日期：").append(residentBean.birthday).append('\n');
            sb.append("民族：").append(residentBean.nation).append('\n');
            sb.append("联系电话：").append(residentBean.phone).append('\n');
            sb.append("现住址：").append(residentBean.address).append('\n');
        }
        sb.append("服务包：").append(signBean.servicePackage).append('\n');
        // A null focus group prints as an empty field rather than the text "null".
        sb.append("重点人群：").append(signBean.focusGroup == null ? "" : signBean.focusGroup).append('\n');
        // The team name comes from the current session, not from the stored signing record.
        sb.append("签约团队：").append(UserSession.teamName).append('\n');
        sb.append("签约时间：").append(signBean.signTime);
        ((TextView) findViewById(R.id.tv_offline_people_info)).setText(sb.toString());
    }
}
