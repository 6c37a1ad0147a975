/*
 * Wires six views of AddTransferActivity's layout to its onViewClicked through debouncing click
 * listeners, without storing any view on the activity. The constructor looks up each required id
 * and attaches a listener; the views are kept in this binding's fields so unbind can detach the
 * listeners once, after which a further call throws.
 */
package com.ixrerix.familydoctor.doc.module.transfer.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public final class AddTransferActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null means already cleared.
     */
    private AddTransferActivity target;

    /**
     * Only reference to each clickable view; the activity holds none of them.
     */
    private View viewSelectResident;
    private View viewSelectUnit;
    private View viewSelectDate;
    private View viewCommit;
    private View viewAddAccessory;
    private View viewPhotoSortHint;

    @UiThread
    public AddTransferActivity_ViewBinding(AddTransferActivity target) {
        // The decor view is searched, so call this after the activity's content view is set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddTransferActivity_ViewBinding(final AddTransferActivity target, View source) {
        this.target = target;

        View view;
        // Unlike AddBackTransferActivity's binding, tv_select_resident is clickable here; a
        // missing id makes findRequiredView throw with the quoted text in its message.
        view = Utils.findRequiredView(source, R.id.tv_select_resident, "method 'onViewClicked'");
        viewSelectResident = view;
        // Debounced clicks on any of these views are ignored until a posted task re-enables them,
        // which keeps a double tap on commit from calling onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_select_unit, "method 'onViewClicked'");
        viewSelectUnit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_select_date, "method 'onViewClicked'");
        viewSelectDate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_commit, "method 'onViewClicked'");
        viewCommit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_add_accessory, "method 'onViewClicked'");
        viewAddAccessory = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_photo_sort_hint, "method 'onViewClicked'");
        viewPhotoSortHint = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        AddTransferActivity target = this.target;
        // Guards against a second unbind, whose view fields would already be null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing each listener drops its captured reference to target.
        viewSelectResident.setOnClickListener(null);
        viewSelectResident = null;
        viewSelectUnit.setOnClickListener(null);
        viewSelectUnit = null;
        viewSelectDate.setOnClickListener(null);
        viewSelectDate = null;
        viewCommit.setOnClickListener(null);
        viewCommit = null;
        viewAddAccessory.setOnClickListener(null);
        viewAddAccessory = null;
        viewPhotoSortHint.setOnClickListener(null);
        viewPhotoSortHint = null;
    }
}
