/*
 * Binds the views of a layout to the fields of a SignTheContractActivity and routes clicks on
 * selected views to that activity's single onClick method. The constructor looks up each view by
 * id in the given root, casts it where a typed field needs it, and stores it on the activity. For
 * views that take clicks, it also keeps its own reference so the listener can be detached later.
 * unbind reverses all of this and may be called only once per binding.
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

public class SignTheContractActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields this binding fills; it is set to null in unbind, which marks the
   * binding as cleared.
   */
  private SignTheContractActivity target;

  /**
   * Each of these View fields holds a view that got a click listener. unbind needs them to detach
   * the listeners, including views such as rlFocusGroupsView that have no matching field on the
   * activity.
   */
  private View ivAgreementView;

  private View ivResidentView;

  private View btSendValidatecodeView;

  private View affirmView;

  private View imgPersonSignView;

  private View imgDoctorSignView;

  private View llSelectSignTimeView;

  private View rlFocusGroupsView;

  private View llSelectPackageView;

  private View clickViewOne;

  private View clickViewTwo;

  @UiThread
  public SignTheContractActivity_ViewBinding(SignTheContractActivity target) {
    // Looks views up from the window's decor view, so the activity's content view must already be
    // set before this constructor runs, or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignTheContractActivity_ViewBinding(final SignTheContractActivity target, View source) {
    // The target is stored first so unbind can later clear the same activity's fields.
    this.target = target;

    // Reused for each view that needs both a field and a listener: it is found once, cast into the
    // field, then kept for listener removal.
    View view;
    // A required lookup fails with the given description if the id is missing from the layout. The
    // typed variant also fails if the view is not a TextView.
    target.name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'name'", TextView.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'gender'", TextView.class);
    target.certificateType = Utils.findRequiredViewAsType(source, R.id.certificate_type, "field 'certificateType'", TextView.class);
    target.tvResidentPhone = Utils.findRequiredViewAsType(source, R.id.tv_resident_phone, "field 'tvResidentPhone'", TextView.class);
    target.idCard = Utils.findRequiredViewAsType(source, R.id.id_card, "field 'idCard'", TextView.class);
    target.focusGroups = Utils.findRequiredViewAsType(source, R.id.focus_groups, "field 'focusGroups'", TextView.class);
    target.selectPackage = Utils.findRequiredViewAsType(source, R.id.select_package, "field 'selectPackage'", TextView.class);
    target.promptMsg1 = Utils.findRequiredViewAsType(source, R.id.prompt_msg_1, "field 'promptMsg1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_agreement, "field 'ivAgreement' and method 'onClick'");
    target.ivAgreement = Utils.castView(view, R.id.iv_agreement, "field 'ivAgreement'", ImageView.class);
    ivAgreementView = view;
    // The debouncing listener drops repeated clicks that come before it re-enables, so a double
    // tap on a button such as affirm reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener forwards to the same onClick with the clicked view, so the activity must
        // tell the sources apart by the view's id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_residnet, "field 'ivResidnet' and method 'onClick'");
    target.ivResidnet = Utils.castView(view, R.id.iv_residnet, "field 'ivResidnet'", ImageView.class);
    ivResidentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlGender = Utils.findRequiredViewAsType(source, R.id.rl_gender, "field 'rlGender'", RelativeLayout.class);
    target.llValidatecodeView = Utils.findRequiredViewAsType(source, R.id.ll_validatecode_view, "field 'llValidatecodeView'", LinearLayout.class);
    target.etValidatecode = Utils.findRequiredViewAsType(source, R.id.et_validatecode, "field 'etValidatecode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_send_validatecode, "field 'btSendValidatecode' and method 'onClick'");
    target.btSendValidatecode = Utils.castView(view, R.id.bt_send_validatecode, "field 'btSendValidatecode'", Button.class);
    btSendValidatecodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.affirm, "field 'affirm' and method 'onClick'");
    target.affirm = Utils.castView(view, R.id.affirm, "field 'affirm'", Button.class);
    affirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_person_sign, "field 'imgPersonSign' and method 'onClick'");
    target.imgPersonSign = Utils.castView(view, R.id.img_person_sign, "field 'imgPersonSign'", ImageView.class);
    imgPersonSignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_doctor_sign, "field 'imgDoctorSign' and method 'onClick'");
    target.imgDoctorSign = Utils.castView(view, R.id.img_doctor_sign, "field 'imgDoctorSign'", ImageView.class);
    imgDoctorSignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llSignature = Utils.findRequiredViewAsType(source, R.id.ll_signature, "field 'llSignature'", LinearLayout.class);
    target.llSignatureHint = Utils.findRequiredViewAsType(source, R.id.ll_signature_hint, "field 'llSignatureHint'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_select_sign_time, "field 'llSelectSignTime' and method 'onClick'");
    target.llSelectSignTime = Utils.castView(view, R.id.ll_select_sign_time, "field 'llSelectSignTime'", LinearLayout.class);
    llSelectSignTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.selectSignTime = Utils.findRequiredViewAsType(source, R.id.select_sign_time, "field 'selectSignTime'", TextView.class);
    // Only a listener is needed here, so the view is found without a cast and nothing is written
    // to the activity.
    view = Utils.findRequiredView(source, R.id.rl_focus_groups, "method 'onClick'");
    rlFocusGroupsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_package, "method 'onClick'");
    llSelectPackageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two protocol text views both use the same onClick and are kept in separate fields,
    // clickViewOne and clickViewTwo, so that each listener can be removed.
    view = Utils.findRequiredView(source, R.id.tv_user_protocol1, "method 'onClick'");
    clickViewOne = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_protocol2, "method 'onClick'");
    clickViewTwo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Subclasses that override this must call the super method, which the CallSuper annotation
   * enforces, so the fields below are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    SignTheContractActivity target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the field clearing, so a repeat call fails at the check above instead of
    // redoing the work.
    this.target = null;

    // Dropping the view references lets the activity's fields no longer hold the view tree after
    // unbinding. Code that reads these fields afterwards will see null.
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
    target.imgPersonSign = null;
    target.imgDoctorSign = null;
    target.llSignature = null;
    target.llSignatureHint = null;
    target.llSelectSignTime = null;
    target.selectSignTime = null;

    // Each listener holds the activity through its forwarding call, so it is detached before the
    // saved view reference is dropped. Without this, a view that outlives the binding would keep
    // calling onClick.
    ivAgreementView.setOnClickListener(null);
    ivAgreementView = null;
    ivResidentView.setOnClickListener(null);
    ivResidentView = null;
    btSendValidatecodeView.setOnClickListener(null);
    btSendValidatecodeView = null;
    affirmView.setOnClickListener(null);
    affirmView = null;
    imgPersonSignView.setOnClickListener(null);
    imgPersonSignView = null;
    imgDoctorSignView.setOnClickListener(null);
    imgDoctorSignView = null;
    llSelectSignTimeView.setOnClickListener(null);
    llSelectSignTimeView = null;
    rlFocusGroupsView.setOnClickListener(null);
    rlFocusGroupsView = null;
    llSelectPackageView.setOnClickListener(null);
    llSelectPackageView = null;
    clickViewOne.setOnClickListener(null);
    clickViewOne = null;
    clickViewTwo.setOnClickListener(null);
    clickViewTwo = null;
  }
}
