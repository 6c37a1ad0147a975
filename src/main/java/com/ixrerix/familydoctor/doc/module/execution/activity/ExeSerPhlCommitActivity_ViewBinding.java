/*
 * Binds only click handlers, with no view fields, for ExeSerPhlCommitActivity. Four ids are routed
 * through debouncing listeners to target.onViewClicked with the clicked view. unbind detaches the
 * listeners and nulls the array, and a null clickViews marks the binder as already cleared.
 */
package com.ixrerix.familydoctor.doc.module.execution.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

/**
 * Routes the photo, commit and demo views of the form photo upload to onViewClicked.
 */
public class ExeSerPhlCommitActivity_ViewBinding implements Unbinder {
    private View[] clickViews;

    @UiThread
    public ExeSerPhlCommitActivity_ViewBinding(ExeSerPhlCommitActivity target) {
        // Without an explicit root, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ExeSerPhlCommitActivity_ViewBinding(final ExeSerPhlCommitActivity target, View source) {
        int[] ids = {R.id.iv_residnet, R.id.bt_commit, R.id.tv_id_card_demo, R.id.tv_id_person_demo};
        clickViews = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // findRequiredView throws if the layout lacks any of the four ids.
            clickViews[i] = Utils.findRequiredView(source, ids[i], "method 'onViewClicked'");
            clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onViewClicked(v);
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        // No target is stored, so the array itself serves as the bound marker, and a second unbind
        // throws.
        if (clickViews == null) throw new IllegalStateException("Bindings already cleared.");
        for (View view : clickViews) view.setOnClickListener(null);
        clickViews = null;
    }
}
