/*
 * Runs the review of one sign-contract application inside fl_container. initView shows
 * SignContractInfoFragment for the parcelable bean, or shows a toast and finishes when the bean is
 * missing. The fragments call back through onAgreement, onRefuse and onToolbarBackPressed. A
 * refusal from the info fragment pushes the refuse fragment onto the back stack. onAgreement posts
 * to AGREE_REJECT_URL with auditStatus 1 and the dates from the info fragment, or auditStatus 2
 * and the reason from the refuse fragment, and then shows CommitInfoFragment.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.SignContractBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.sign.fragment.CommitInfoFragment;
import com.ixrerix.familydoctor.doc.module.sign.fragment.SignContractInfoFragment;
import com.ixrerix.familydoctor.doc.module.sign.fragment.SignContractRefuseInfoFragment;

import unnamed.ApiConfig;
import unnamed.AppLog;
import unnamed.CallServer;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.OnSignContractButtonListener;
import unnamed.ToastUtils;

public final class SignContractInfoActivity extends BaseActivity implements OnSignContractButtonListener {
    /**
     * Holds the same text as the literal key that SignContractLauncher writes, which is what lets
     * initView find the bean.
     */
    public static final String EXTRA_SIGN_CONTRACT_BEAN = "SignContractBean";
    /**
     * The only SignContractLauncher instance, since its constructor is private; callers start this
     * screen through it.
     */
    public static final SignContractLauncher companion = new SignContractLauncher();

    @Override
    public int getLayoutResID() {
        return R.layout.activity_sign_contract_info;
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initView() {
        SignContractBean.DataBean extra = getIntent().getParcelableExtra(EXTRA_SIGN_CONTRACT_BEAN);
        if (extra != null) {
            switchFragment(R.id.fl_container, SignContractInfoFragment.Companion.newInstance(extra));
        } else {
            ToastUtils.showToastResNoContext(R.string.error_data);
            finish();
        }
    }

    /**
     * backToHome 为 true 时清空回退栈并替换当前页，否则隐藏当前页、添加新页并压栈.
     */
    private void switchNextFragment(Fragment oldFragment, Fragment nextFragment, boolean backToHome) {
        FragmentTransaction fragmentTransaction;
        if (mFragmentManager != null) {
            fragmentTransaction = mFragmentManager.beginTransaction();
        } else {
            fragmentTransaction = null;
        }
        if (backToHome) {
            int n = mFragmentManager != null ? mFragmentManager.getBackStackEntryCount() : 0;
            if (n > 0) {
                for (int i = 0; i < n; i++) {
                    if (mFragmentManager != null) {
                        mFragmentManager.popBackStack();
                    }
                }
            }
            if (fragmentTransaction != null) {
                fragmentTransaction.replace(R.id.fl_container, nextFragment);
            }
        } else {
            if (fragmentTransaction != null) {
                fragmentTransaction.hide(oldFragment);
            }
            if (fragmentTransaction != null) {
                fragmentTransaction.add(R.id.fl_container, nextFragment);
            }
            if (fragmentTransaction != null) {
                fragmentTransaction.addToBackStack(null);
            }
        }
        if (fragmentTransaction != null) {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onAgreement(final Fragment fragment, final String tag, SignContractBean.DataBean bean) {
        JsonRequest<SignContractBean> request = new JsonRequest<>(ApiConfig.AGREE_REJECT_URL, RequestMethod.POST, SignContractBean.class);
        request.add("applyId", bean.applyId);
        // The hash case only narrows the choice and the equals check decides. A tag from any other
        // fragment adds neither auditStatus nor its extra fields.
        switch (tag.hashCode()) {
            case -1933286463:
                if (tag.equals("SignContractRefuseInfoFragment")) {
                    request.add("auditStatus", 2);
                    request.add("refuseReson", bean.cause);
                }
                break;
            case -740725555:
                if (tag.equals("SignContractInfoFragment")) {
                    request.add("auditStatus", 1);
                    request.add("startDate", bean.startDate);
                    request.add("endDate", bean.endDate);
                }
        }

        // tag and fragment are captured as final so the reply can choose the message and the
        // fragment to replace.
        CallServer.INSTANCE.add(this, "", 132, request, new HttpCallback<SignContractBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<SignContractBean> response) {
                SignContractBean resultBean = response.getResult();
                if (resultBean != null) {
                    if (resultBean.status == 0) {
                        String title = "提交成功";
                        String message = "提交成功";
                        // Each tag gets its own title and fallback text, which are used when the
                        // server message is null; an unknown tag keeps the generic success text.
                        switch (tag.hashCode()) {
                            case -1933286463:
                                if (tag.equals("SignContractRefuseInfoFragment")) {
                                    title = "提交成功";
                                    message = resultBean.message;
                                    if (message == null) {
                                        message = "系统将通知用户相应的驳回原因";
                                    }
                                }
                                break;
                            case -740725555:
                                if (tag.equals("SignContractInfoFragment")) {
                                    title = "设置申请成功";
                                    message = resultBean.message;
                                    if (message == null) {
                                        message = "系统将通知用户相应的签约时间";
                                    }
                                }
                        }

                        // A result code is set only on success, so the caller sees it only after
                        // the request is accepted. On success the back stack is cleared, so the
                        // user cannot return to the submitted form.
                        setResult(102);
                        switchNextFragment(fragment, CommitInfoFragment.Companion.newInstance(title, message, true), true);
                    } else {
                        // On a non-zero status the result page is pushed onto the back stack
                        // without backToHome, so back returns to the form to try again.
                        String message = resultBean.message;
                        switchNextFragment(fragment, CommitInfoFragment.Companion.newInstance("设置申请失败",
                                message == null ? "设置申请失败" : message, false), false);
                    }
                } else {
                    switchNextFragment(fragment, CommitInfoFragment.Companion.newInstance("设置申请失败",
                            "设置申请失败", false), false);
                }

            }
        });
    }

    @Override
    public void onRefuse(Fragment fragment, String tag, SignContractBean.DataBean bean) {
        // Only the info fragment's tag opens the refuse form; any other tag does nothing.
        switch (tag.hashCode()) {
            case -740725555:
                if (tag.equals("SignContractInfoFragment")) {
                    switchNextFragment(fragment, SignContractRefuseInfoFragment.Companion.newInstance(bean), false);
                }
            default:
        }
    }

    @Override
    public void onToolbarBackPressed(String tag) {
        AppLog.info("点击Toolbar返回");
        onBackPressed();
    }

    public static final class SignContractLauncher {
        private SignContractLauncher() {

        }

        /**
         * A null bean starts nothing, so the caller gets no result for that request code.
         */
        public final void startForResult(Activity context, SignContractBean.DataBean bean, int requestCode) {
            if (bean != null) {
                Intent intent = new Intent();
                intent.setClass(context, SignContractInfoActivity.class);
                intent.addFlags(603979776);
                // The Parcelable cast picks that putExtra overload, so the bean's runtime class
                // must implement Parcelable or the cast throws.
                intent.putExtra("SignContractBean", (Parcelable) bean);
                context.startActivityForResult(intent, requestCode);
            }
        }
    }
}
