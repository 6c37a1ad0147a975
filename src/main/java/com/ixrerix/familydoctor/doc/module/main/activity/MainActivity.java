/*
 * Home screen hosting the bottom navigation. `start` brings an existing instance forward instead
 * of stacking a new one. `initView` attaches the navigation fragment from the layout to the main
 * container and sends reselects to the inherited `onReselect`.
 */
package com.ixrerix.familydoctor.doc.module.main.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.his.BaseMainActivity;
import com.ixrerix.familydoctor.doc.module.main.nav.NavFragment;

/**
 * 主页：底部导航的资讯、签约档案、服务、健康指导、我的五个页面
 */
public class MainActivity extends BaseMainActivity {
    /**
     * 身份证识别（拍照）需要的权限
     */
    public static final String[] PERMISSION = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 打开主页，已在任务中时清掉其上的页面并复用
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // `CLEAR_TOP` with `SINGLE_TOP` finishes screens above an existing home screen and reuses
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // `R.id.fag_nav` must hold a `NavFragment` by the time `initView` runs, or the cast or the
        // `setup` call fails.
        NavFragment navFragment = (NavFragment) mFragmentManager.findFragmentById(R.id.fag_nav);
        // 再次点中当前页时交给onReselect
        navFragment.setup(this, mFragmentManager, R.id.main_container, this::onReselect);
    }
}
