/*
 * Binds the commit form's views for ExeSerCommitActivity. The constructor assigns 16 required
 * views from source into the target's fields, then wraps six click ids in debouncing listeners
 * that all call target.onViewClicked with the clicked view. The six clickable views are looked up
 * a second time and kept in clickViews. unbind clears the target reference first, then nulls every
 * field and detaches every click listener. A second unbind therefore finds target null and throws.
 */
package com.ixrerix.familydoctor.doc.module.execution.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

/**
 * Binds the execution form's views; the time, photo, demo and commit views route to onViewClicked.
 */
public class ExeSerCommitActivity_ViewBinding implements Unbinder {
    /**
     * Non-null exactly while bindings are active, and unbind uses it as the bound marker.
     */
    private ExeSerCommitActivity target;

    /**
     * Kept so unbind can remove exactly the listeners this binder set.
     */
    private View[] clickViews;

    @UiThread
    public ExeSerCommitActivity_ViewBinding(ExeSerCommitActivity target) {
        // With no explicit root, views are searched under the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ExeSerCommitActivity_ViewBinding(final ExeSerCommitActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when a view is missing or has the wrong type, so a layout
        // change surfaces at bind time instead of as a later null field.
        target.btCommit = Utils.findRequiredViewAsType(source, R.id.bt_commit, "field 'btCommit'", Button.class);
        target.etSeviceAddress = Utils.findRequiredViewAsType(source, R.id.et_sevice_address, "field 'etSeviceAddress'", EditText.class);
        target.ivContent = Utils.findRequiredViewAsType(source, R.id.iv_content, "field 'ivContent'", ImageView.class);
        target.ivResidnet = Utils.findRequiredViewAsType(source, R.id.iv_residnet, "field 'ivResidnet'", ImageView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvAge = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'tvAge'", TextView.class);
        target.tvCertificateNumber = Utils.findRequiredViewAsType(source, R.id.tv_certificate_number, "field 'tvCertificateNumber'", TextView.class);
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
        target.tvIdCardDemo = Utils.findRequiredViewAsType(source, R.id.tv_id_card_demo, "field 'tvIdCardDemo'", TextView.class);
        target.tvIdPersonDemo = Utils.findRequiredViewAsType(source, R.id.tv_id_person_demo, "field 'tvIdPersonDemo'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvSeviceTime = Utils.findRequiredViewAsType(source, R.id.tv_sevice_time, "field 'tvSeviceTime'", TextView.class);
        target.tvSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tvSex'", TextView.class);
        target.tvTelephone = Utils.findRequiredViewAsType(source, R.id.tv_telephone, "field 'tvTelephone'", TextView.class);
        // This field is bound from the ll_sevice_address id, so the field and id names differ.
        target.llServiceLocation = Utils.findRequiredViewAsType(source, R.id.ll_sevice_address, "field 'llServiceLocation'", LinearLayout.class);
        target.llServiceTime = Utils.findRequiredViewAsType(source, R.id.ll_service_time, "field 'llServiceTime'", LinearLayout.class);
        // Several of these views are also assigned to fields above, so each gets both a field
        // reference and a click route. onViewClicked receives the view and can tell the six apart
        // by id.
        int[] ids = {R.id.tv_sevice_time, R.id.iv_content, R.id.iv_residnet, R.id.bt_commit, R.id.tv_id_card_demo, R.id.tv_id_person_demo};
        clickViews = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            clickViews[i] = Utils.findRequiredView(source, ids[i], "method 'onViewClicked'");
            // DebouncingOnClickListener filters rapid repeated clicks before doClick forwards to
            // the activity.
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
        ExeSerCommitActivity target = this.target;
        // Guards against a second unbind, which would otherwise null already-cleared fields and
        // iterate a null array.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so even a partial failure below leaves the
        // binder marked as unbound.
        this.target = null;

        target.btCommit = null;
        target.etSeviceAddress = null;
        target.ivContent = null;
        target.ivResidnet = null;
        target.toolbar = null;
        target.tvAge = null;
        target.tvCertificateNumber = null;
        target.tvHint = null;
        target.tvIdCardDemo = null;
        target.tvIdPersonDemo = null;
        target.tvName = null;
        target.tvSeviceTime = null;
        target.tvSex = null;
        target.tvTelephone = null;
        target.llServiceLocation = null;
        target.llServiceTime = null;
        // Detaching the listeners drops the lambdas' references to the activity held by the views.
        for (View view : clickViews) view.setOnClickListener(null);
        clickViews = null;
    }
}
