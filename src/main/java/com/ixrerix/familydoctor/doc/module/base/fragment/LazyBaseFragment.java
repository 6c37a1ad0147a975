/*
 * Lazy-loading base fragment for pages that start hidden, such as pages in a pager. Three flags
 * record whether the page is visible, whether its view exists and whether it is still unloaded.
 * initWhenVisible is called both after view creation and when the page becomes visible, and it
 * runs onViewReady, initView, setListener and initData once, as soon as both conditions hold,
 * whichever arrives first. Analytics page start and end events come from the visibility hint while
 * resumed, and from onResume and onPause while visible, so each period when the page is both shown
 * and resumed is reported once.
 */
package com.ixrerix.familydoctor.doc.module.base.fragment;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.umeng.analytics.MobclickAgent;
import com.ixrerix.familydoctor.doc.R;

import java.lang.reflect.Field;

import unnamed.AlertDialogHelper;
import unnamed.AppLog;

/**
 * 懒加载
 * 继承此类仅在Fragment可见且视图已创建之后才会调用 initView，setListener，initData
 */

public abstract class LazyBaseFragment extends Fragment {
    protected Unbinder bind;
    private boolean isVisible = false;
    private boolean viewCreated = false;
    /**
     * Never reset, so a recreated view that reuses the cached root is not initialised again.
     */
    private boolean notLoaded = true;
    private View mViewRoot;
    protected String mFragmentName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mViewRoot == null) mViewRoot = createView(inflater, container, savedInstanceState);
        // Unlike the eager base class, bindings are rebuilt on every onCreateView, because
        // onDestroyView unbinds them each time.
        bind = ButterKnife.bind(mViewRoot);

        viewCreated = true;
        // Covers the case where the page was marked visible before its view existed. In a pager,
        // setUserVisibleHint(true) can arrive first and find viewCreated false; this call then
        // completes the deferred load.
        initWhenVisible();
        return mViewRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mViewRoot != null) {
            ViewParent parent = mViewRoot.getParent();
            if ((parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(mViewRoot);
            }
        }

        if (bind != null) {
            bind.unbind();
        }

        try {
            // Reflection on a private support-library field; a missing or inaccessible field makes
            // onDestroyView throw a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            initWhenVisible();
        } else {
            isVisible = false;
        }

        // Before the fragment is resumed, onResume will do the tracking. For example, swiping away
        // from a resumed page ends the page here, and the later onPause sees a false hint and does
        // not end it a second time.
        if (isResumed()) {
            trackPage(isVisibleToUser, true);
        }
    }

    /**
     * 设置加载了数据
     */
    private void initWhenVisible() {
        // All three conditions are required: visible without a view has nothing to bind, and a
        // view that is not visible stays unloaded until the user reaches it.
        if (notLoaded && isVisible && viewCreated) {
            onViewReady(mViewRoot);
            initView();
            setListener();
            initData();
            notLoaded = false;
        }
    }

    /**
     * view事件初始化，可以不复写该方法, 不建议在oncreatview内做的操作放在这里
     */
    protected void initView() {
    }

    /**
     * 先于initView加载，确保在initView前调用，有些属性在和initVIew初始化顺序不能换
     *
     * @param view 根view
     */
    protected void onViewReady(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a page the user can see is reported, so hidden pager pages resuming alongside it
        // produce no page events.
        if (getUserVisibleHint()) {
            trackPage(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            trackPage(false, false);
        }
    }

    /**
     * isResume selects between a page start and a page end event. The class simple name is read on
     * every call, and no event is sent when that name is empty.
     */
    public void trackPage(boolean isResume, boolean isFromVisibleHint) {
        mFragmentName = getClass().getSimpleName();
        if (!TextUtils.isEmpty(mFragmentName)) {
            if (isResume) {
                AppLog.verbose("Fragment -- onResume===：" + mFragmentName);
                MobclickAgent.onPageStart(mFragmentName);
            } else {
                AppLog.verbose("Fragment -- onPause===：" + mFragmentName);
                MobclickAgent.onPageEnd(mFragmentName);
            }
        }
    }

    /**
     * 加载页面布局文件
     *
     * @param inflater           布局装载器
     * @param container          容器
     * @param savedInstanceState 状态恢复
     * @return view
     */
    abstract protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 设置监听器
     */
    abstract protected void setListener();

    /**
     * 初始化数据，填充页面
     */
    abstract protected void initData();

    /**
     * 显示提示（文字）
     *
     * @param text 文字
     */
    public void showHint(String text) {
        // Nothing is shown once the fragment is detached, because the dialog is built on the
        // activity.
        FragmentActivity mActivity = getActivity();
        // All hint overloads follow this pattern: nothing is shown without an activity, and the
        // dialog uses the same fixed background and text colours.
        if (mActivity != null) {
            AlertDialogHelper.with(mActivity)
                    .setBackgroundColor(R.color.colorBlue_E4F5FD)
                    .setTextColor(getResources().getColor(R.color.colorGrey_5e5e5e))
                    .setMessage(text)
                    .setMessageCentered()
                    .show();
        }
    }

    /**
     * 显示提示（文字）
     *
     * @param textResId 文字资源id
     */
    protected void showHint(@StringRes int textResId) {
        FragmentActivity mActivity = getActivity();
        if (mActivity != null) {
            AlertDialogHelper.with(mActivity)
                    .setBackgroundColor(R.color.colorBlue_E4F5FD)
                    .setTextColor(getResources().getColor(R.color.colorGrey_5e5e5e))
                    .setMessage(textResId)
                    .setMessageCentered()
                    .show();
        }
    }

    /**
     * 显示提示（文字）
     *
     * @param firstTextResId  第一行文字资源id
     * @param secondTextResId 第二行文字资源id
     */
    protected void showHint(@StringRes int firstTextResId, @StringRes int secondTextResId) {
        FragmentActivity mActivity = getActivity();
        if (mActivity != null) {
            AlertDialogHelper.with(mActivity)
                    .setBackgroundColor(R.color.colorBlue_E4F5FD)
                    .setTextColor(getResources().getColor(R.color.colorGrey_5e5e5e))
                    .setMessage(firstTextResId)
                    .setSecondMessage(secondTextResId)
                    .setMessageCentered()
                    .show();
        }
    }

    /**
     * 显示提示（文字）
     *
     * @param firstText  第一行文字
     * @param secondText 第二行文字
     */
    protected void showHint(String firstText, String secondText) {
        FragmentActivity mActivity = getActivity();
        if (mActivity != null) {
            AlertDialogHelper.with(mActivity)
                    .setBackgroundColor(R.color.colorBlue_E4F5FD)
                    .setTextColor(getResources().getColor(R.color.colorGrey_5e5e5e))
                    .setMessage(firstText)
                    .setSecondMessage(secondText)
                    .setMessageCentered()
                    .show();
        }
    }
}
