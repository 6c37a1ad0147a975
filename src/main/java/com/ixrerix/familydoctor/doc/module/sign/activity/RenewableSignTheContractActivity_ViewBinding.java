/*
 * Connects RenewableSignTheContractActivity to its layout. The constructor fills the activity's
 * text, image, layout, input and button fields from required views. It routes clicks on eight
 * views through debouncing listeners to the activity's onClick(View). Four of those clickable
 * views have no activity field and can be reached only through this object's view fields, which
 * unbind uses to remove every listener before dropping its references. Three lookups take literal
 * integer ids instead of R.id names, and they are checked the same way as the rest.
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

public class RenewableSignTheContractActivity_ViewBinding implements Unbinder {
  /**
   * The constructor sets this, and unbind uses it as its bound-or-cleared flag.
   */
  private RenewableSignTheContractActivity target;

  /**
   * There is one field per click target, in the order the listeners are attached, so that unbind
   * can detach each one.
   */
  private View viewAgreement;

  private View viewResidnet;

  private View viewSendValidatecode;

  private View viewAffirm;

  private View viewFocusGroups;

  private View viewSelectPackage;

  private View viewTextFirst;

  private View viewTextSecond;

  @UiThread
  public RenewableSignTheContractActivity_ViewBinding(RenewableSignTheContractActivity target) {
    // This delegates with the decor view as the search root, which requires the activity's content
    // to be inflated already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RenewableSignTheContractActivity_ViewBinding(final RenewableSignTheContractActivity target,
      View source) {
    this.target = target;

    View view;
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'gender'", TextView.class);
    target.certificateType = Utils.findRequiredViewAsType(source, R.id.certificate_type, "field 'certificateType'", TextView.class);
    target.tvResidentPhone = Utils.findRequiredViewAsType(source, R.id.tv_resident_phone, "field 'tvResidentPhone'", TextView.class);
    target.idCard = Utils.findRequiredViewAsType(source, R.id.id_card, "field 'idCard'", TextView.class);
    target.focusGroups = Utils.findRequiredViewAsType(source, R.id.focus_groups, "field 'focusGroups'", TextView.class);
    target.selectPackage = Utils.findRequiredViewAsType(source, R.id.select_package, "field 'selectPackage'", TextView.class);
    // promptMsg1 is looked up by a literal resource id, with the same presence check and TextView
    // cast as the R.id lookups above.
    target.promptMsg1 = Utils.findRequiredViewAsType(source, 2131297100, "field 'promptMsg1'", TextView.class);
    // The agreement and resident images are clickable fields. The raw view is saved for unbind,
    // cast to ImageView for the activity, and then given a listener.
    view = Utils.findRequiredView(source, R.id.iv_agreement, "field 'ivAgreement' and method 'onClick'");
    target.ivAgreement = Utils.castView(view, R.id.iv_agreement, "field 'ivAgreement'", ImageView.class);
    viewAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_residnet, "field 'ivResidnet' and method 'onClick'");
    target.ivResidnet = Utils.castView(view, R.id.iv_residnet, "field 'ivResidnet'", ImageView.class);
    viewResidnet = view;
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
    viewSendValidatecode = view;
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
    // From here on the click targets are bound for their listener only. The activity has no field
    // for them, so these view fields are the only handle to them.
    view = Utils.findRequiredView(source, R.id.rl_focus_groups, "method 'onClick'");
    viewFocusGroups = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_package, "method 'onClick'");
    viewSelectPackage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This uses the same listener-only binding as above but looks the view up by a literal id.
    // viewTextFirst here and viewTextSecond below keep these views for unbind.
    view = Utils.findRequiredView(source, 2131297539, "method 'onClick'");
    viewTextFirst = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, 2131297540, "method 'onClick'");
    viewTextSecond = view;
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
    RenewableSignTheContractActivity target = this.target;
    // A second unbind finds target null and throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These are the fields the constructor assigned. Views bound for a listener only are cleared
    // through the view fields below instead.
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

    // Each listener captured the activity, so removing it releases the view's hold on the activity
    // before the view field itself is nulled.
    viewAgreement.setOnClickListener(null);
    viewAgreement = null;
    viewResidnet.setOnClickListener(null);
    viewResidnet = null;
    viewSendValidatecode.setOnClickListener(null);
    viewSendValidatecode = null;
    viewAffirm.setOnClickListener(null);
    viewAffirm = null;
    viewFocusGroups.setOnClickListener(null);
    viewFocusGroups = null;
    viewSelectPackage.setOnClickListener(null);
    viewSelectPackage = null;
    viewTextFirst.setOnClickListener(null);
    viewTextFirst = null;
    viewTextSecond.setOnClickListener(null);
    viewTextSecond = null;
  }
}
