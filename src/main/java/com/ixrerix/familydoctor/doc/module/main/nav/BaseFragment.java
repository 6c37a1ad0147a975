/*
 * Provides a base fragment that inflates its view once from the layout id a subclass supplies,
 * then hands the same view back whenever the view is created again. Arguments are read in onCreate
 * and passed to initBundle. On the first view creation the hooks run in a fixed order:
 * onBindViewBefore, then onRestartInstance (only when there is saved state), then initWidget and
 * initData. The context is held only between attach and detach. The small helpers look up views
 * inside the cached root, so they need onCreateView to have run first.
 */
package com.ixrerix.familydoctor.doc.module.main.nav;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    protected Context mContext;
    protected Bundle mBundle;
    /**
     * Kept after the view is destroyed, so onCreateView can return the same tree instead of
     * inflating a new one.
     */
    protected View mRoot;
    protected LayoutInflater mInflater;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
        initBundle(mBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root may still sit in the previous container, and a view can have only one
        // parent, so it is detached before being returned. On this path none of the init hooks run
        // again.
        if (mRoot != null) {
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            if (parent != null) {
                parent.removeView(mRoot);
            }
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            mRoot = inflater.inflate(getLayoutId(), container, false);
            this.mInflater = inflater;
            onBindViewBefore(mRoot);
            if (savedInstanceState != null) {
                // Skipped on a first start, where savedInstanceState is null; it runs only when
                // the fragment is recreated with saved state.
                onRestartInstance(savedInstanceState);
            }
            initWidget(mRoot);
            initData();
        }
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once this is cleared, getBundleSerializable returns null.
        mBundle = null;
    }

    protected void onBindViewBefore(View root) {
    }

    protected void onRestartInstance(Bundle bundle) {
    }

    protected void initBundle(Bundle bundle) {
    }

    protected void initWidget(View root) {
    }

    protected void initData() {
    }

    /**
     * Layout resource inflated into mRoot; it is read only on the first onCreateView.
     */
    protected abstract int getLayoutId();

    /**
     * The cast is unchecked, so the caller's declared type decides T and a mismatch shows up as a
     * ClassCastException at the assignment; mRoot must already be non-null.
     */
    protected <T extends View> T findView(int resId) {
        return (T) mRoot.findViewById(resId);
    }

    /**
     * Returns null when the fragment had no arguments; the cast is unchecked, as in findView.
     */
    protected <T extends Serializable> T getBundleSerializable(String key) {
        if (mBundle == null) {
            return null;
        }
        return (T) mBundle.getSerializable(key);
    }

    protected void setText(int resId, String valueText) {
        TextView textView = findView(resId);
        // An empty or null value leaves the text already on screen untouched.
        if(TextUtils.isEmpty(valueText)) {
            return;
        }
        textView.setText(valueText);
    }

    protected void setText(int resId, String valueText, String defaultText) {
        TextView textView = findView(resId);
        // TextUtils.isEmpty treats null and "" alike, so valueText null with defaultText "-" shows
        // "-".
        if(TextUtils.isEmpty(valueText)) {
            textView.setText(defaultText);
        } else {
            textView.setText(valueText);
        }
    }

    protected void setTextEmptyGone(int resId, String valueText) {
        TextView textView = findView(resId);
        // This only hides the view and never shows it again, so a view hidden by an earlier empty
        // value stays gone when a later call brings text.
        if (TextUtils.isEmpty(valueText)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(valueText);
        }
    }

    /**
     * Returns the view so the caller can go on configuring it.
     */
    protected <T extends View> T setGone(int resId) {
        T view = (T)findView(resId);
        view.setVisibility(View.GONE);
        return view;
    }

    protected <T extends View> T setVisibility(int resId) {
        T view = (T)findView(resId);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    protected void setInVisibility(int resId) {
        findView(resId).setVisibility(View.INVISIBLE);
    }

}
