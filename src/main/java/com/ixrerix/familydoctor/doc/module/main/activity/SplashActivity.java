package com.ixrerix.familydoctor.doc.module.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;

import kotlin.Metadata;

/**
 * 用途: 启动页面
 */

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = "\0\"\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\u0002\b\u0004\n\u0002\u0010\u000b\n\u0002\b\u0002\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0014J\b\u0010\u0005\u001a\u00020\u0006H\u0014J\b\u0010\u0007\u001a\u00020\u0006H\u0014J\b\u0010\b\u001a\u00020\u0006H\u0016J\u0010\u0010\t\u001a\u00020\u00062\u0006\u0010\n\u001a\u00020\u000bH\u0016J\b\u0010\f\u001a\u00020\u0006H\u0014\u00a8\u0006\r", d2 = {"Lcom/ixrerix/familydoctor/doc/module/main/activity/SplashActivity;", "Lcom/ixrerix/familydoctor/doc/module/base/activity/BaseActivity;", "()V", "getLayoutResID", "", "initData", "", "initView", "onBackPressed", "onWindowFocusChanged", "hasFocus", "", "setListener", "app_prod_defaultRelease"}, k = 1)
public final class SplashActivity extends BaseActivity {
    @Override
    public int getLayoutResID() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        super.initView();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= 1024;
        window = getWindow();
        window.setAttributes(params);
        getWindow().addFlags(512);
        getWindow().addFlags(256);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void initData() {
        Intent it = getIntent();
        // Launched again while the task already exists: close this extra instance
        if ((it.getFlags() & 4194304) != 0) {
            finish();
            return;
        }
        SplashDialogActivity.Companion.start((Activity) this);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(5894);
            if (Build.VERSION.SDK_INT >= 21) {
                window = getWindow();
                window.setStatusBarColor(0);
                window = getWindow();
                window.setNavigationBarColor(0);
            }
        }
    }
}
