/*
 * Shows the installed version name and a stored update message on an about screen. It also marks
 * the update entry with a NEW badge while UserSession.hasNewVersion is set, and starts an update
 * check when that entry is tapped. The three TextView fields are assigned by the ButterKnife
 * binding, so they must be bound before initData or onResume touches them.
 */
package com.ixrerix.familydoctor.doc.module.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.widget.badgeview.BadgeView;

import unnamed.AppUpdateChecker;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class AboutActivity extends BaseActivity {
    private static final String TAG = "AboutActivity";
    public static void start(Context context){
        Intent intent = new Intent(context,AboutActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing about screen in the task is brought forward
        // and the activities above it are finished, so no second copy is stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    @BindView(R.id.tv_version_name)
    TextView tvVersionName;
    @BindView(R.id.tv_check_update)
    TextView tvCheckUpdate;
    @BindView(R.id.tv_updata_info)
    TextView tvUpdataInfo;
    @Override
    public int getLayoutResID() {
        return R.layout.activity_about;
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        initToolbar();
    }

    @Override
    public void initData() {
        //show the about messages
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            // Flags of 0 ask for only the basic package info, which already includes versionName.
            packageInfo = packageManager.getPackageInfo(getPackageName(),0);
            // Returning here also skips setting the update message below.
            if(packageInfo == null ){
                return;
            }
            tvVersionName.setText("版本号："+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This still runs when the package lookup threw, because the catch only logs the error.
        tvUpdataInfo.setText(UserSession.updateMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is checked on every resume, so a flag set while the screen was in the
        // background shows the badge once the user comes back.
        if(UserSession.hasNewVersion){
            showNewBadge(tvCheckUpdate);
        }
    }

    private void showNewBadge(View view){
        BadgeView badgeView = new BadgeView(this);
        badgeView.setTargetView(view);
        badgeView.setBadgeGravity(Gravity.CENTER_VERTICAL|Gravity.END);
        // The right margin of 30 keeps the badge off the end edge of the view.
        badgeView.setBadgeMargin(0,0,30,0);
        badgeView.setText("NEW");
    }

    @Override
    public void setListener() {

    }

    @OnClick(R.id.tv_check_update)
    public void onViewClicked() {
        //check update
        ToastUtils.debugMessage(APP.context,"检测版本");
        AppUpdateChecker.checkUpdateWithToast(this,true);
    }
}
