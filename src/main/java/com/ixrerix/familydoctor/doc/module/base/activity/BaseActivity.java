/*
 * Abstract base for the app's activities. onCreate locks portrait, inflates getLayoutResID(),
 * binds views and optionally registers with EventBus. It then runs the subclass hooks initView,
 * initTitleBar, setListener and initData in that fixed order. onResume and onPause report page
 * start and end to MobclickAgent, and onDestroy unbinds views and unregisters from EventBus.
 * Shared helpers cover status-bar and toolbar styling, colour lookup, fragment switching and hint
 * dialogs.
 */
package com.ixrerix.familydoctor.doc.module.base.activity;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;

import java.util.ArrayList;

import unnamed.AlertDialogHelper;
import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Instance field holding the runtime subclass's simple name. A subclass may hide it with its
     * own static TAG, as AreaActivity does.
     */
    public String TAG = this.getClass().getSimpleName();
    /**
     * True on a fresh start, false when the activity is recreated from saved state.
     */
    protected boolean noSavedState;
    protected Unbinder bind;
    protected FragmentManager mFragmentManager;
    /**
     * Used only by doTabChanged. oldFragment is the fragment currently shown, and tempList records
     * fragments already added so later switches attach them instead of adding them again.
     */
    protected Fragment oldFragment;
    protected ArrayList<Fragment> tempList = new ArrayList<Fragment>();

    protected abstract int getLayoutResID();

    protected abstract void setListener();

    protected abstract void initData();

    protected void initView() {
    }

    /**
     * Subclasses return true to be registered on the default EventBus in onCreate and unregistered
     * in onDestroy. Both checks call this method, so it must answer the same way each time.
     */
    protected boolean registEventBus() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        noSavedState = savedInstanceState == null;
        setContentView(getLayoutResID());
        // Binding must follow setContentView so the views exist, and the init hooks below rely on
        // the bound fields.
        bind = ButterKnife.bind(this);
        if (registEventBus()) {
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }
        PushAgent.getInstance(this).onAppStart();
        mFragmentManager = getSupportFragmentManager();
        // Subclasses depend on this order. For example, AreaActivity reads its intent in initView
        // before initData triggers the network load.
        initView();
        initTitleBar();
        setListener();
        initData();
    }

    /**
     * On API 21 and above, paints the status bar blue and makes the layout's root child fit system
     * windows, so content starts below the status bar. Older versions get no change.
     */
    protected void setStateColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getColorR(R.color.colorBlue_44a0ed));
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                mChildView.setFitsSystemWindows(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bind can be null if onCreate did not reach ButterKnife.bind.
        if (bind != null) {
            bind.unbind();
        }
        if (registEventBus()) {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        }
    }

    protected void initTitleBar() {
        setStateColor();
    }

    /**
     * Empty hook that subclasses can override. It is called only at the end of the five-argument
     * initToolbar; the title overload does not call it.
     */
    protected void getToolbarView(Toolbar toolbar) {
    }

    public int getColorR(@ColorRes int colorId) {
        // Resolved through the application context rather than this activity.
        return ContextCompat.getColor(APP.context, colorId);
    }

    public Drawable getDrawableR(@DrawableRes int drawableId) {
        return ContextCompat.getDrawable(this, drawableId);
    }

    protected String mActivityName;

    @Override
    public void onResume() {
        super.onResume();
        // onPause reports only when this name is non-empty, which keeps every page end paired with
        // a page start.
        mActivityName = this.getClass().getSimpleName();
        if (!TextUtils.isEmpty(mActivityName)) {
            MobclickAgent.onResume(this);
            MobclickAgent.onPageStart(mActivityName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(mActivityName)) {
            MobclickAgent.onPause(this);
            MobclickAgent.onPageEnd(mActivityName);
        }
    }

    /**
     * Queues one popBackStack call per back-stack entry, then replaces the container's content.
     * For example, 3 entries give 3 pops before the replace. commitAllowingStateLoss avoids an
     * exception when state has already been saved.
     */
    protected void switchFragment(@IdRes int ResId, Fragment fragment) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        int backStackEntryCount = mFragmentManager.getBackStackEntryCount();
        while (backStackEntryCount > 0) {
            mFragmentManager.popBackStack();
            backStackEntryCount--;
        }
        ft.replace(ResId, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * tabChanted 改变fragment
     *
     * @param newFragment
     */
    protected void doTabChanged(Fragment newFragment) {
        // Detaches the previous fragment. A fragment seen for the first time is added under its
        // class name; one seen before is re-attached. For example, tabs A, B, A give: add A;
        // detach A and add B; detach B and attach A. commitNow applies the change synchronously.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (oldFragment != null) {
            ft.detach(oldFragment);
        }
        if (newFragment != null) {
            if (!tempList.contains(newFragment)) {
                ft.add(R.id.fl_container, newFragment, newFragment.getClass().getName());
                tempList.add(newFragment);
            } else {
                ft.attach(newFragment);
            }
        }
        oldFragment = newFragment;
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Shortcut for the common toolbar: blue background, white title and a back arrow that calls
     * onBackPressed.
     */
    protected void initToolbar() {
        setStateColor();
        initToolbar(R.id.common_toolbar, R.color.colorBlue_44a0ed, R.color.white, true, R.mipmap.actionbar_dark_back_icon);
    }

    protected void initToolbar(String title) {
        setStateColor();
        initToolbar(R.id.common_toolbar, R.color.colorBlue_44a0ed, R.color.white, true, R.mipmap.actionbar_dark_back_icon, title);
    }

    protected void initToolbar(@IdRes int toolBarId, @ColorRes int colorBgId, @ColorRes int colorFontId, boolean showBack,
                               @DrawableRes int navigationIcon) {
        Toolbar toolbar = (Toolbar) findViewById(toolBarId);
        toolbar.setBackgroundColor(getColorR(colorBgId));
        toolbar.setTitleTextColor(getColorR(colorFontId));
        setSupportActionBar(toolbar);
        if (showBack) {
            toolbar.setNavigationIcon(navigationIcon);
            toolbar.setNavigationOnClickListener((View v) -> {
                onBackPressed();
            });
        }
        getToolbarView(toolbar);
    }

    protected void initToolbar(@IdRes int toolBarId, @ColorRes int colorBgId, @ColorRes int colorFontId, boolean showBack,
                               @DrawableRes int navigationIcon, String title) {
        Toolbar toolbar = (Toolbar) findViewById(toolBarId);
        toolbar.setBackgroundColor(getColorR(colorBgId));
        toolbar.setTitleTextColor(getColorR(colorFontId));
        // A null or empty title keeps the toolbar's existing title.
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
        setSupportActionBar(toolbar);
        if (showBack) {
            toolbar.setNavigationIcon(navigationIcon);
            toolbar.setNavigationOnClickListener((View v) -> {
                onBackPressed();
            });
        }
    }

    public void showHint(String content) {
        // A null or empty string shows no dialog. The @StringRes overload has no such check.
        if (!TextUtils.isEmpty(content)) {
            AlertDialogHelper.with(this)
                    .setBackgroundColor(R.color.colorBlue_E4F5FD)
                    .setTextColor(getResources().getColor(R.color.colorGrey_5e5e5e))
                    .setMessage(content)
                    .build()
                    .show();
        }
    }

    public void showHint(@StringRes int content) {
        AlertDialogHelper.with(this)
                .setBackgroundColor(R.color.colorBlue_E4F5FD)
                .setTextColor(getResources().getColor(R.color.colorGrey_5e5e5e))
                .setMessage(content)
                .build()
                .show();
    }


    /**
     * Two-part dialog, with the title as the first message and the content as the second.
     */
    protected void showHint(@StringRes int title, @StringRes int content) {
        AlertDialogHelper.with(this)
                .setBackgroundColor(R.color.colorBlue_E4F5FD)
                .setTextColor(getResources().getColor(R.color.colorGrey_5e5e5e))
                .setMessage(title)
                .setSecondMessage(content)
                .build()
                .show();
    }

    protected void showHint(String title, String content) {
        AlertDialogHelper.with(this)
                .setBackgroundColor(R.color.colorBlue_E4F5FD)
                .setTextColor(getResources().getColor(R.color.colorGrey_5e5e5e))
                .setMessage(title)
                .setSecondMessage(content)
                .build()
                .show();
    }
}
