/*
 * Base fragment that builds its root view once, caches it and reuses it whenever the framework
 * asks for a view again. The first onCreateView arms a one-shot flag, and the following
 * onViewCreated runs initView, setListener and initData in that order, so subclasses initialise
 * each instance only once. onDestroyView detaches the cached root, unbinds the view bindings,
 * unregisters from the event bus when a subclass opts in, and clears the support library's child
 * fragment manager. onResume and onPause bracket each visit with analytics page events under the
 * class's simple name.
 */
package com.ixrerix.familydoctor.doc.module.base.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.umeng.analytics.MobclickAgent;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;

import java.lang.reflect.Field;

import unnamed.AlertDialogHelper;
import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
	/**
	 * Root view kept across view destruction, so a later onCreateView returns the same tree
	 * instead of inflating again.
	 */
	private View mViewRoot;
    private boolean loadable;
    protected Unbinder bind;
    protected String mFragmentName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mViewRoot == null) {
			mViewRoot = createView(inflater, container, savedInstanceState);
			bind = ButterKnife.bind(mViewRoot);
            // Set only when the root is first created, so the init sequence in onViewCreated runs
            // once per fragment instance and not on each view recreation.
            loadable = true;
		}

		return mViewRoot;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (loadable) {
            initView();
			setListener();
			initData();
			loadable = false;
		}

		// 注册事件总线
		if (registerEventBus() && !EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * 是否需要加载事件总线
	 *
	 * @return true加载, false不加载
	 */
	protected boolean registerEventBus() {
		// Subclasses return true to be registered in onViewCreated and unregistered in
		// onDestroyView; this default keeps the fragment off the bus.
		return false;
	}

	/**
	 * view事件初始化，可以不复写该方法, 不建议在oncreatview内做的操作放在这里
	 */
	protected void initView() {
	}

	/**
	 * 切换到子Fragment
	 */
	public void swichToChildFragment(Fragment fragment, boolean isAddToBackStack) {
		// Uses the manager this fragment is attached to, not its child manager, so the replaced
		// container must belong to the host layout.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (isAddToBackStack) {
			// The back-stack entry is named after the incoming fragment's tag.
			transaction.addToBackStack(fragment.getTag());
		}

		transaction.replace(R.id.fl_container, fragment);
		transaction.commit();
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

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mViewRoot != null) {
			ViewParent parent = mViewRoot.getParent();
			// The cached root must leave its old parent, or returning it from the next
			// onCreateView would fail because a view cannot have two parents.
			if ((parent instanceof ViewGroup)) {
				((ViewGroup) parent).removeView(mViewRoot);
			}
		}

		if (bind != null) {
			bind.unbind();
		}

		// 注销事件总线
		if (registerEventBus() && EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		try {
			// Reflection on a private support-library field; if the field is absent or
			// inaccessible, onDestroyView throws a RuntimeException.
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
	public void onResume() {
		super.onResume();
		// The name is stored here so onPause ends the same page name that this call started.
		mFragmentName = getClass().getSimpleName();
		MobclickAgent.onPageStart(mFragmentName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mFragmentName);
	}

    /**
     * 显示提示（文字）
     *
     * @param text 文字
     */
    public void showHint(String text) {
        FragmentActivity mActivity = getActivity();
        if (mActivity != null) {
            AlertDialogHelper.with(mActivity)
                    .setBackgroundColor(R.color.colorBlue_E4F5FD)
                    .setTextColor(getResources().getColor(R.color.colorGrey_5e5e5e))
                    .setMessageCentered()
                    .setMessage(text)
                    .show();
        }
    }

    /**
     * 显示提示（文字）
     *
     * @param textResId 文字资源id
     */
    public void showHint(@StringRes int textResId) {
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
     * 获取图片资源
     *
     * @param drawableResId 图片资源ID
     * @return 图片资源
     */
    public Drawable getDrawableR(@DrawableRes int drawableResId) {
        // Falls back from the fragment's context to its activity and then to the application
        // context, so a drawable is returned even when the fragment is detached.
        if (getContext() != null) {
            return ContextCompat.getDrawable(getContext(), drawableResId);
        } else if (getActivity() != null) {
            return ContextCompat.getDrawable(getActivity(), drawableResId);
        }
        return ContextCompat.getDrawable(APP.context, drawableResId);
    }
}
