/*
 * Opens the remote consultation screen, which shows a ConsultHistoryListFragment in its container.
 * BaseActivity calls the layout, title, listener and data hooks below.
 */
package com.ixrerix.familydoctor.doc.netease.im.main.activity;

import android.content.Context;
import android.content.Intent;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.netease.ui.fragment.ConsultHistoryListFragment;

/**
 * 远程咨询主界面（云信登录成功后打开），显示咨询记录
 */
public class TelemedicineActivity extends BaseActivity {

    /**
     * CLEAR_TOP with SINGLE_TOP closes any activities above an existing instance and reuses that
     * instance instead of stacking a new one.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TelemedicineActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_telemedicine;
    }

    @Override
    protected void initTitleBar() {
        initToolbar("远程咨询");
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
        // The list fragment is created only when noSavedState is set, so the container is not
        // given a second copy on that path.
        if (noSavedState) {
            switchFragment(R.id.fl_telemedicine_container, new ConsultHistoryListFragment());
        }
    }
}
