/*
 * Binds PeoPleUpdateActivity's form views. The constructor finds each required id, checks its
 * widget type and assigns it to the activity. Six views get a debouncing listener that calls the
 * activity's onClick with the clicked view: the send-code button, the date-of-birth, nation,
 * insurance-type and cjqk text views, and the update button. This object also keeps those six
 * views so that unbind can clear their listeners. The binding moves from bound to cleared only
 * once, and unbind on a cleared binding throws.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class PeoPleUpdateActivity_ViewBinding implements Unbinder {
  /**
   * This is null only after unbind, which tests it to detect a repeat call.
   */
  private PeoPleUpdateActivity target;

  /**
   * The six fields below follow the clickable views in the order they are bound. They exist only
   * so that unbind can reach those views.
   */
  private View viewSendValidatecode;

  private View viewDateOfBirth;

  private View viewNation;

  private View viewMedicalInsuranceType;

  private View viewCjqk;

  private View viewUpdatePeople;

  @UiThread
  public PeoPleUpdateActivity_ViewBinding(PeoPleUpdateActivity target) {
    // This form binds against the window's decor view, so the content layout must already be set
    // or the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PeoPleUpdateActivity_ViewBinding(final PeoPleUpdateActivity target, View source) {
    this.target = target;

    View view;
    // The send-code button is both a field and a click target. It is found as a plain View, cast
    // to Button for the field, and the same instance is kept in viewSendValidatecode.
    view = Utils.findRequiredView(source, R.id.bt_send_validatecode, "field 'btSendValidatecode' and method 'onClick'");
    target.btSendValidatecode = Utils.castView(view, R.id.bt_send_validatecode, "field 'btSendValidatecode'", Button.class);
    viewSendValidatecode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The quoted description only appears in the exception message when the lookup fails. It does
    // not affect which view is bound.
    target.etValidateVode = Utils.findRequiredViewAsType(source, R.id.et_validatecode, "field 'etValidateVode'", EditText.class);
    target.validatecodeView = Utils.findRequiredViewAsType(source, R.id.ll_validatecode_view, "field 'validatecodeView'", LinearLayout.class);
    target.et_update_people_name = Utils.findRequiredViewAsType(source, R.id.et_update_people_name, "field 'et_update_people_name'", EditText.class);
    target.tv_update_people_certificate_type = Utils.findRequiredViewAsType(source, R.id.tv_update_people_certificate_type, "field 'tv_update_people_certificate_type'", TextView.class);
    target.tv_update_people_idcard = Utils.findRequiredViewAsType(source, R.id.tv_update_people_idcard, "field 'tv_update_people_idcard'", TextView.class);
    target.rg_update_people_sex = Utils.findRequiredViewAsType(source, R.id.rg_update_people_sex, "field 'rg_update_people_sex'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.tv_update_date_of_birth, "field 'tv_update_date_of_birth' and method 'onClick'");
    target.tv_update_date_of_birth = Utils.castView(view, R.id.tv_update_date_of_birth, "field 'tv_update_date_of_birth'", TextView.class);
    viewDateOfBirth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_update_nation, "field 'tv_update_nation' and method 'onClick'");
    target.tv_update_nation = Utils.castView(view, R.id.tv_update_nation, "field 'tv_update_nation'", TextView.class);
    viewNation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.et_update_people__address = Utils.findRequiredViewAsType(source, R.id.et_update_people__address, "field 'et_update_people__address'", EditText.class);
    target.et_update_people_phone = Utils.findRequiredViewAsType(source, R.id.et_update_people_phone, "field 'et_update_people_phone'", EditText.class);
    target.etHealthArchives = Utils.findRequiredViewAsType(source, R.id.et_health_archives, "field 'etHealthArchives'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_update_medical_insurance_type, "field 'tv_update_medical_insurance_type' and method 'onClick'");
    target.tv_update_medical_insurance_type = Utils.castView(view, R.id.tv_update_medical_insurance_type, "field 'tv_update_medical_insurance_type'", TextView.class);
    viewMedicalInsuranceType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The lookup passes TextView.class, so the check accepts any TextView at this id, including an
    // EditText, which is a TextView subclass.
    target.et_update_medical_insurance_number = Utils.findRequiredViewAsType(source, R.id.et_update_medical_insurance_number, "field 'et_update_medical_insurance_number'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_update_cjqk, "field 'tv_update_cjqk' and method 'onClick'");
    target.tv_update_cjqk = Utils.castView(view, R.id.tv_update_cjqk, "field 'tv_update_cjqk'", TextView.class);
    viewCjqk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_update_people, "field 'bt_update_people' and method 'onClick'");
    target.bt_update_people = Utils.castView(view, R.id.bt_update_people, "field 'bt_update_people'", Button.class);
    viewUpdatePeople = view;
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
    PeoPleUpdateActivity target = this.target;
    // target is null only after an earlier unbind got past this step, so a second call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is cleared here.
    target.btSendValidatecode = null;
    target.etValidateVode = null;
    target.validatecodeView = null;
    target.et_update_people_name = null;
    target.tv_update_people_certificate_type = null;
    target.tv_update_people_idcard = null;
    target.rg_update_people_sex = null;
    target.tv_update_date_of_birth = null;
    target.tv_update_nation = null;
    target.et_update_people__address = null;
    target.et_update_people_phone = null;
    target.etHealthArchives = null;
    target.tv_update_medical_insurance_type = null;
    target.et_update_medical_insurance_number = null;
    target.tv_update_cjqk = null;
    target.bt_update_people = null;

    // Each listener captures the activity, so removing it releases the view's hold on the
    // activity. Nulling the field afterwards leaves this binding empty.
    viewSendValidatecode.setOnClickListener(null);
    viewSendValidatecode = null;
    viewDateOfBirth.setOnClickListener(null);
    viewDateOfBirth = null;
    viewNation.setOnClickListener(null);
    viewNation = null;
    viewMedicalInsuranceType.setOnClickListener(null);
    viewMedicalInsuranceType = null;
    viewCjqk.setOnClickListener(null);
    viewCjqk = null;
    viewUpdatePeople.setOnClickListener(null);
    viewUpdatePeople = null;
  }
}
