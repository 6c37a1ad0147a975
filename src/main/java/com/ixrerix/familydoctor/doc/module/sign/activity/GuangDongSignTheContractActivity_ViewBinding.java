/*
 * Connects GuangDongSignTheContractActivity's fields to views in its layout and sends ten
 * clickable views to the activity's single onClick handler. The constructor looks up each required
 * id under a root view, casts it to the field's widget type and stores it on the activity. Views
 * that get a listener are also kept in private fields here. unbind undoes this once: it clears the
 * activity's fields, removes every listener and drops the kept views. Binding must run on the UI
 * thread after the layout is inflated, and unbind may be called only once per instance.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class GuangDongSignTheContractActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; a null value marks the binding as already
   * released, which is how unbind rejects a second call.
   */
  private GuangDongSignTheContractActivity target;
  /**
   * These views are kept only so unbind can remove their click listeners. The first four also back
   * activity fields; the last six exist here only for their listener.
   */
  private View viewIvAgreement;
  private View viewIvResidnet;
  private View viewBtSendValidatecode;
  private View viewAffirm;
  private View viewRlFocusGroups;
  private View viewLlSelectPackage;
  private View viewTextOne;
  private View viewTextTwo;
  private View viewEtDocHinit;
  private View viewEtDooTime;

  @UiThread
  public GuangDongSignTheContractActivity_ViewBinding(GuangDongSignTheContractActivity target) {
    // Searches from the window's decor view, so the activity must already have set its content
    // view, or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuangDongSignTheContractActivity_ViewBinding(GuangDongSignTheContractActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the quoted field when the id is absent under
    // source or the view has another type, so a layout missing any of these ids stops binding
    // partway.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'gender'", TextView.class);
    target.certificateType = Utils.findRequiredViewAsType(source, R.id.certificate_type, "field 'certificateType'", TextView.class);
    target.tvResidentPhone = Utils.findRequiredViewAsType(source, R.id.tv_resident_phone, "field 'tvResidentPhone'", TextView.class);
    target.idCard = Utils.findRequiredViewAsType(source, R.id.id_card, "field 'idCard'", TextView.class);
    target.focusGroups = Utils.findRequiredViewAsType(source, R.id.focus_groups, "field 'focusGroups'", TextView.class);
    target.selectPackage = Utils.findRequiredViewAsType(source, R.id.select_package, "field 'selectPackage'", TextView.class);
    target.promptMsg1 = Utils.findRequiredViewAsType(source, R.id.prompt_msg_1, "field 'promptMsg1'", TextView.class);
    // For a view that is both a field and a click target, the view is looked up once untyped, cast
    // for the field, and then given the listener, so one instance serves both roles.
    view = Utils.findRequiredView(source, R.id.iv_agreement, "field 'ivAgreement' and method 'onClick'");
    target.ivAgreement = Utils.castView(view, R.id.iv_agreement, "field 'ivAgreement'", ImageView.class);
    viewIvAgreement = view;
    // DebouncingOnClickListener drops a click that arrives before the reset it posted after the
    // previous click has run, so a quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener calls the same onClick(View), so the passed view is the only thing that
        // tells the activity which control fired.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_residnet, "field 'ivResidnet' and method 'onClick'");
    target.ivResidnet = Utils.castView(view, R.id.iv_residnet, "field 'ivResidnet'", ImageView.class);
    viewIvResidnet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rlGender = Utils.findRequiredViewAsType(source, R.id.rl_gender, "field 'rlGender'", RelativeLayout.class);
    target.llValidatecodeView = Utils.findRequiredViewAsType(source, R.id.ll_validatecode_view, "field 'llValidatecodeView'", LinearLayout.class);
    target.etValidatecode = Utils.findRequiredViewAsType(source, R.id.et_validatecode, "field 'etValidatecode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_send_validatecode, "field 'btSendValidatecode' and method 'onClick'");
    target.btSendValidatecode = Utils.castView(view, R.id.bt_send_validatecode, "field 'btSendValidatecode'", Button.class);
    viewBtSendValidatecode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.affirm, "field 'affirm' and method 'onClick'");
    target.affirm = Utils.castView(view, R.id.affirm, "field 'affirm'", Button.class);
    viewAffirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llSignature = Utils.findRequiredViewAsType(source, R.id.ll_signature, "field 'llSignature'", LinearLayout.class);
    target.llSignatureHint = Utils.findRequiredViewAsType(source, R.id.ll_signature_hint, "field 'llSignatureHint'", LinearLayout.class);
    target.llSelectSignTime = Utils.findRequiredViewAsType(source, R.id.ll_select_sign_time, "field 'llSelectSignTime'", LinearLayout.class);
    target.selectSignTime = Utils.findRequiredViewAsType(source, R.id.select_sign_time, "field 'selectSignTime'", TextView.class);
    // From here on the views have no activity field; they are found only to attach the listener,
    // and the private field is the only reference unbind has to remove it.
    view = Utils.findRequiredView(source, R.id.rl_focus_groups, "method 'onClick'");
    viewRlFocusGroups = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_package, "method 'onClick'");
    viewLlSelectPackage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_one, "method 'onClick'");
    viewTextOne = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_two, "method 'onClick'");
    viewTextTwo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // et_doc_hinit and et_doo_time are bound for clicks only, so the activity sees them only
    // through onClick and not as fields.
    view = Utils.findRequiredView(source, R.id.et_doc_hinit, "method 'onClick'");
    viewEtDocHinit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_doo_time, "method 'onClick'");
    viewEtDooTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuangDongSignTheContractActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding instance must be
    // unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so that a repeated call is rejected by the guard above.
    this.target = null;

    // Nulling the activity's view fields lets the old view tree be released while the activity
    // object lives on; reading these fields after unbind gives null.
    target.name = null;
    target.gender = null;
    target.certificateType = null;
    target.tvResidentPhone = null;
    target.idCard = null;
    target.focusGroups = null;
    target.selectPackage = null;
    target.promptMsg1 = null;
    target.ivAgreement = null;
    target.ivResidnet = null;
    target.rlGender = null;
    target.llValidatecodeView = null;
    target.etValidatecode = null;
    target.btSendValidatecode = null;
    target.affirm = null;
    target.llSignature = null;
    target.llSignatureHint = null;
    target.llSelectSignTime = null;
    target.selectSignTime = null;

    // Removing each listener stops the detached view from holding the anonymous listener, which
    // references the activity, before the view reference itself is dropped.
    viewIvAgreement.setOnClickListener(null);
    viewIvAgreement = null;
    viewIvResidnet.setOnClickListener(null);
    viewIvResidnet = null;
    viewBtSendValidatecode.setOnClickListener(null);
    viewBtSendValidatecode = null;
    viewAffirm.setOnClickListener(null);
    viewAffirm = null;
    viewRlFocusGroups.setOnClickListener(null);
    viewRlFocusGroups = null;
    viewLlSelectPackage.setOnClickListener(null);
    viewLlSelectPackage = null;
    viewTextOne.setOnClickListener(null);
    viewTextOne = null;
    viewTextTwo.setOnClickListener(null);
    viewTextTwo = null;
    viewEtDocHinit.setOnClickListener(null);
    viewEtDocHinit = null;
    viewEtDooTime.setOnClickListener(null);
    viewEtDooTime = null;
  }
}
