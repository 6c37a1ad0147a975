/*
 * Connects AddBackTransferActivity to its layout: the constructor looks up each required view by
 * id, stores most of them in the activity's fields, and gives five of them a debouncing click
 * listener that calls the activity's onViewClicked. Those five clickable views are also kept in
 * this binding's own fields, so unbind can detach their listeners after clearing the activity's
 * references. Binding must happen after the activity's content view is set, and unbind may run
 * only once.
 */
package com.ixrerix.familydoctor.doc.module.transfer.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class AddBackTransferActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null value marks the binding as already cleared.
     */
    private AddBackTransferActivity target;

    /**
     * Kept here because two of these views (iv_add_accessory and tv_photo_sort_hint) get no
     * activity field, and unbind needs all five to remove their listeners.
     */
    private View viewSelectUnit;
    private View viewSelectDate;
    private View viewCommit;
    private View viewAddAccessory;
    private View viewPhotoSortHint;

    @UiThread
    public AddBackTransferActivity_ViewBinding(AddBackTransferActivity target) {
        // Searches the window's decor view, so every id must already be in the hierarchy set by
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddBackTransferActivity_ViewBinding(final AddBackTransferActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing or the view has another type; the
        // quoted text names the field or method in that error message.
        target.tvSelectResident = Utils.findRequiredViewAsType(source, R.id.tv_select_resident, "field 'tvSelectResident'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_select_unit, "field 'tvSelectUnit' and method 'onViewClicked'");
        target.tvSelectUnit = Utils.castView(view, R.id.tv_select_unit, "field 'tvSelectUnit'", TextView.class);
        viewSelectUnit = view;
        // The debouncing listener drops any further debounced click, on this or another bound
        // view, until a posted task re-enables clicks, so a quick double tap calls onViewClicked
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every clickable view calls the same onViewClicked with itself as v.
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_select_date, "field 'tvSelectDate' and method 'onViewClicked'");
        target.tvSelectDate = Utils.castView(view, R.id.tv_select_date, "field 'tvSelectDate'", TextView.class);
        viewSelectDate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.etRecordNum = Utils.findRequiredViewAsType(source, R.id.et_record_num, "field 'etRecordNum'", EditText.class);
        target.etDiagnosis = Utils.findRequiredViewAsType(source, R.id.et_diagnosis, "field 'etDiagnosis'", EditText.class);
        target.tvDiagnosisHint = Utils.findRequiredViewAsType(source, R.id.tv_diagnosis_hint, "field 'tvDiagnosisHint'", TextView.class);
        target.etMainFindings = Utils.findRequiredViewAsType(source, R.id.et_main_findings, "field 'etMainFindings'", EditText.class);
        target.tvMainFindingsHint = Utils.findRequiredViewAsType(source, R.id.tv_main_findings_hint, "field 'tvMainFindingsHint'", TextView.class);
        target.etRehabilitation = Utils.findRequiredViewAsType(source, R.id.et_rehabilitation, "field 'etRehabilitation'", EditText.class);
        target.tvRehabilitationHint = Utils.findRequiredViewAsType(source, R.id.tv_rehabilitation_hint, "field 'tvRehabilitationHint'", TextView.class);
        target.recyclerviewPhoto = Utils.findRequiredViewAsType(source, R.id.recyclerview_photo, "field 'recyclerviewPhoto'", RecyclerView.class);
        target.recyclerviewAccessory = Utils.findRequiredViewAsType(source, R.id.recyclerview_accessory, "field 'recyclerviewAccessory'", RecyclerView.class);
        // castView throws if bt_commit is not a Button, before any listener is attached to it.
        view = Utils.findRequiredView(source, R.id.bt_commit, "field 'btCommit' and method 'onViewClicked'");
        target.btCommit = Utils.castView(view, R.id.bt_commit, "field 'btCommit'", Button.class);
        viewCommit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvRecordNum = Utils.findRequiredViewAsType(source, R.id.tv_record_num, "field 'tvRecordNum'", TextView.class);
        target.tvDiagnosis = Utils.findRequiredViewAsType(source, R.id.tv_diagnosis, "field 'tvDiagnosis'", TextView.class);
        target.tvMainFindings = Utils.findRequiredViewAsType(source, R.id.tv_main_findings, "field 'tvMainFindings'", TextView.class);
        target.tvRehabilitation = Utils.findRequiredViewAsType(source, R.id.tv_rehabilitation, "field 'tvRehabilitation'", TextView.class);
        // Click-only binding: iv_add_accessory is found but not stored on the activity.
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
    @CallSuper
    public void unbind() {
        AddBackTransferActivity target = this.target;
        // A second unbind call fails here instead of dereferencing already-nulled view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so the check above trips on any later call.
        this.target = null;
        // After this the activity's view fields read null, so code running after unbind must not
        // touch them.
        target.tvSelectResident = null;
        target.tvSelectUnit = null;
        target.tvSelectDate = null;
        target.etRecordNum = null;
        target.etDiagnosis = null;
        target.tvDiagnosisHint = null;
        target.etMainFindings = null;
        target.tvMainFindingsHint = null;
        target.etRehabilitation = null;
        target.tvRehabilitationHint = null;
        target.recyclerviewPhoto = null;
        target.recyclerviewAccessory = null;
        target.btCommit = null;
        target.tvRecordNum = null;
        target.tvDiagnosis = null;
        target.tvMainFindings = null;
        target.tvRehabilitation = null;
        // Removing each listener drops the reference to target that it captured through the final
        // parameter.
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
