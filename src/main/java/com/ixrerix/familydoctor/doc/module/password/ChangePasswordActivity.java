/*
 * Lets the logged-in user change the password. commit() checks the old password, then the new
 * one's length, then the confirmation. It stops at the first failure and focuses that field.
 * Otherwise it posts the old and new passwords to the update URL. On status 0 it shows a toast,
 * rewrites the locally remembered password on a background thread, and finishes. Any other status
 * shows the server message or a generic error. The request carries TAG as its cancel sign, and
 * onDestroy cancels it by that sign.
 */
package com.ixrerix.familydoctor.doc.module.password;

import android.text.TextUtils;
import android.widget.EditText;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.AddResidentBean;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.dao.UserDao;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import unnamed.ApiConfig;
import unnamed.BeanFactory;
import unnamed.CallServer;
import unnamed.DesUtils;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initTitleBar() {
        initToolbar("修改密码");
    }

    @Override
    protected void setListener() {
        findViewById(R.id.bt_sure).setOnClickListener(v -> commit());
    }

    @Override
    protected void initData() {
    }

    private void commit() {
        EditText oldView = findViewById(R.id.old_password);
        EditText newView = findViewById(R.id.new_password);
        EditText sureView = findViewById(R.id.sure_password);
        String oldPassword = oldView.getText().toString().trim();
        // Both values are trimmed, so leading or trailing spaces are neither checked nor sent.
        String newPassword = newView.getText().toString().trim();
        EditText focusView = null;
        if (TextUtils.isEmpty(oldPassword)) {
            oldView.setError("请输入原密码！");
            focusView = oldView;
        } else if (newPassword.length() <= 5) {// 密码至少多于5个字符
            newView.setError(getString(R.string.error_invalid_password));
            focusView = newView;
        } else if (!newPassword.equals(sureView.getText().toString().trim())) {
            sureView.setError("两次密码不一致！");
            focusView = sureView;
        }
        // Only one error shows at a time. focusView holds the first failing field, and no request
        // is made while it is set.
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        JsonRequest<AddResidentBean> request = new JsonRequest<>(ApiConfig.UPDATE_PASSWORD_URL, RequestMethod.POST, AddResidentBean.class);
        request.setCancelSign(TAG);
        request.add("oldPassword", oldPassword).add("newPassword", newPassword);
        // 122 is the request's what code. The progress text shows while the request runs.
        CallServer.INSTANCE.add(this, "正在修改", 122, request, new HttpCallback<AddResidentBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<AddResidentBean> response) {
                AddResidentBean bean = response.getResult();
                if (bean.status == 0) {
                    ToastUtils.showToastNoContext("修改密码成功!");
                    // Runs only after the server reports success, so the local copy never holds a
                    // password the server rejected.
                    saveRememberedPassword(newPassword);
                    finish();
                } else {
                    showHint(TextUtils.isEmpty(bean.message) ? getString(R.string.data_error_try_again) : bean.message);
                }
            }
        });
    }

    /**
     * 登录时记住了密码的，同步更新本地保存的密码
     */
    private void saveRememberedPassword(String password) {
        // The database write runs off the main thread. APP.context is used because the activity
        // finishes right after this call.
        new Thread(() -> {
            UserDao userDao = BeanFactory.createInstanceWithContext(UserDao.class, APP.context);
            UserBean.DataBean user = userDao.getById("uid", UserSession.uid);
            // Rewrites only when a password is already stored for this uid. An empty pwd stays
            // empty, so the change never starts remembering a password that was not remembered
            // before.
            if (user != null && !TextUtils.isEmpty(user.pwd)) {
                try {
                    // The new password goes through DesUtils.encrypt before it is stored, so the
                    // row keeps the encrypted form. Any failure is only logged, and the old value
                    // stays.
                    user.pwd = DesUtils.encrypt(password);
                    userDao.update(user, "uid", UserSession.uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the request by TAG so a late response does not call back into a destroyed
        // activity.
        CallServer.INSTANCE.cancelBySign(TAG);
    }
}
