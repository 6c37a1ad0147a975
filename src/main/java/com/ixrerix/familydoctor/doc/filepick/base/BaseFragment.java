/*
 * Template for file-picker pages. onCreateView inflates the subclass layout, binds ButterKnife
 * views and registers with EventBus, and onViewCreated then calls initView so subclasses can use
 * the bound views. onDestroyView unregisters from EventBus and unbinds. Each FragmentEvent posted
 * on the default bus reaches onItemSelected only if the subclass's isSelectable returns true.
 */
package com.ixrerix.familydoctor.doc.filepick.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import unnamed.AlertDialogHelper;
import unnamed.FragmentEvent;

/**
 * 文件选择页面的基类：加载布局、绑定控件，选中的文件变化时（FragmentEvent）通知可选择的页面
 */
public abstract class BaseFragment extends Fragment {
    private Unbinder mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        // The unbinder is kept so onDestroyView can release the bound views.
        mUnbinder = ButterKnife.bind(this, view);
        // Registration follows the view lifecycle and is paired with the unregister in
        // onDestroyView. Without that pair, a second onCreateView would register an already
        // registered subscriber.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs only after binding, so subclass code can dereference the bound fields.
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        mUnbinder.unbind();
    }

    @Subscribe
    public void onFragmentEvent(FragmentEvent event) {
        if (isSelectable()) onItemSelected(event);
    }

    public abstract int getLayoutResource();

    public abstract void initView();

    /**
     * 是否关心选中文件的变化
     */
    public abstract boolean isSelectable();

    /**
     * 选中的文件有变化
     */
    public abstract void onItemSelected(FragmentEvent event);

    public void showHint(String text) {
        // getActivity is null once the fragment is detached, and the hint is then skipped instead
        // of building a dialog without a context.
        if (getActivity() != null) {
            AlertDialogHelper.with(getActivity()).setMessage(text).setMessageCentered().show();
        }
    }
}
