/*
 * Binds PeoPleAddActivity's form views and sends ten clickable views to the activity's single
 * onClick handler. The constructor walks the layout under a root view and assigns typed views to
 * the activity's fields: text, edit and image views, buttons, a radio group, card views and
 * layouts. It attaches a debounced listener to each clickable view and keeps a reference to that
 * view here. unbind runs once: it clears twenty-four activity fields, then removes every listener
 * and drops the kept views.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class PeoPleAddActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks the binding as released and makes
   * a second unbind throw.
   */
  private PeoPleAddActivity target;
  /**
   * Nine of these views also back activity fields; text_one is bound only for its listener. All
   * ten are kept so unbind can remove their listeners.
   */
  private View viewDateOfBirth;
  private View viewTvNation;
  private View viewTvCjqk;
  private View viewTvMedicalInsuranceType;
  private View viewBtAddPeople;
  private View viewBtSendValidatecode;
  private View viewIvIdCard;
  private View viewIvMedicalCard;
  private View viewTvMedicalDemo;
  private View viewTextOne;

  @UiThread
  public PeoPleAddActivity_ViewBinding(PeoPleAddActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PeoPleAddActivity_ViewBinding(PeoPleAddActivity target, View source) {
    this.target = target;

    View view;
    // dateOfBirth is both a displayed field and a click target: the untyped lookup is cast to
    // TextView for the field, and the same instance receives the listener.
    view = Utils.findRequiredView(source, R.id.date_of_birth, "field 'dateOfBirth' and method 'onClick'");
    target.dateOfBirth = Utils.castView(view, R.id.date_of_birth, "field 'dateOfBirth'", TextView.class);
    viewDateOfBirth = view;
    // Clicks that arrive before the reset posted after the previous click has run are ignored, so
    // a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All ten listeners call this same onClick, so the activity can identify the control only
        // from v.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_nation, "field 'tvNation' and method 'onClick'");
    target.tvNation = Utils.castView(view, R.id.tv_nation, "field 'tvNation'", TextView.class);
    viewTvNation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Plain fields like this one get no listener. A missing id or wrong widget type throws
    // IllegalStateException naming the quoted field.
    target.tvPeopleCertificateType = Utils.findRequiredViewAsType(source, R.id.tv_people_certificate_type, "field 'tvPeopleCertificateType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_cjqk, "field 'tv_cjqk' and method 'onClick'");
    target.tv_cjqk = Utils.castView(view, R.id.tv_cjqk, "field 'tv_cjqk'", TextView.class);
    viewTvCjqk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_people_idcard = Utils.findRequiredViewAsType(source, R.id.tv_people_idcard, "field 'tv_people_idcard'", TextView.class);
    target.tv_people_name = Utils.findRequiredViewAsType(source, R.id.tv_people_name, "field 'tv_people_name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_medical_insurance_type, "field 'tvMedicalInsuranceType' and method 'onClick'");
    target.tvMedicalInsuranceType = Utils.castView(view, R.id.tv_medical_insurance_type, "field 'tvMedicalInsuranceType'", TextView.class);
    viewTvMedicalInsuranceType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The RadioGroup is bound as a field only, so a change of selection is not forwarded to
    // onClick by this binding.
    target.rg_people_sex = Utils.findRequiredViewAsType(source, R.id.rg_people_sex, "field 'rg_people_sex'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.bt_add_people, "field 'bt_add_people' and method 'onClick'");
    target.bt_add_people = Utils.castView(view, R.id.bt_add_people, "field 'bt_add_people'", Button.class);
    viewBtAddPeople = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_send_validatecode, "field 'btSendValidatecode' and method 'onClick'");
    target.btSendValidatecode = Utils.castView(view, R.id.bt_send_validatecode, "field 'btSendValidatecode'", Button.class);
    viewBtSendValidatecode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These EditText lookups attach nothing, so typed input reaches the activity only when it
    // reads these fields.
    target.et_people__address = Utils.findRequiredViewAsType(source, R.id.et_people__address, "field 'et_people__address'", EditText.class);
    target.et_people_lxr_pohone = Utils.findRequiredViewAsType(source, R.id.et_people_lxr_pohone, "field 'et_people_lxr_pohone'", EditText.class);
    target.et_people_lxr_name = Utils.findRequiredViewAsType(source, R.id.et_people_lxr_name, "field 'et_people_lxr_name'", EditText.class);
    target.et_people_phone = Utils.findRequiredViewAsType(source, R.id.et_people_phone, "field 'et_people_phone'", EditText.class);
    target.etValidateVode = Utils.findRequiredViewAsType(source, R.id.et_validatecode, "field 'etValidateVode'", EditText.class);
    target.etMedicalInsuranceNumber = Utils.findRequiredViewAsType(source, R.id.et_medical_insurance_number, "field 'etMedicalInsuranceNumber'", EditText.class);
    target.etHealthArchives = Utils.findRequiredViewAsType(source, R.id.et_health_archives, "field 'etHealthArchives'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_id_card, "field 'ivIdCard' and method 'onClick'");
    target.ivIdCard = Utils.castView(view, R.id.iv_id_card, "field 'ivIdCard'", ImageView.class);
    viewIvIdCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_medical_card, "field 'ivMedicalCard' and method 'onClick'");
    target.ivMedicalCard = Utils.castView(view, R.id.iv_medical_card, "field 'ivMedicalCard'", ImageView.class);
    viewIvMedicalCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_medical_demo, "field 'tvMedicalDemo' and method 'onClick'");
    target.tvMedicalDemo = Utils.castView(view, R.id.tv_medical_demo, "field 'tvMedicalDemo'", TextView.class);
    viewTvMedicalDemo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The card views and layouts for the ID card and medical card are plain fields with no
    // listener; clicks for them are taken on ivIdCard and ivMedicalCard.
    target.cvMedicalCard = Utils.findRequiredViewAsType(source, R.id.cv_medical_card, "field 'cvMedicalCard'", CardView.class);
    target.cvIdCard = Utils.findRequiredViewAsType(source, R.id.cv_id_card, "field 'cvIdCard'", CardView.class);
    target.llIdCard = Utils.findRequiredViewAsType(source, R.id.ll_id_card, "field 'llIdCard'", LinearLayout.class);
    target.llMedicalCard = Utils.findRequiredViewAsType(source, R.id.ll_medical_card, "field 'llMedicalCard'", LinearLayout.class);
    // text_one has no activity field, so the private field is the only handle unbind has to remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.text_one, "method 'onClick'");
    viewTextOne = view;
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
    PeoPleAddActivity target = this.target;
    // Throws on a repeated call, because the first unbind leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the resets below so a later call is rejected by the guard above.
    this.target = null;

    // Nulling all twenty-four fields releases the activity's hold on the old view tree; using
    // these fields after unbind gives null.
    target.dateOfBirth = null;
    target.tvNation = null;
    target.tvPeopleCertificateType = null;
    target.tv_cjqk = null;
    target.tv_people_idcard = null;
    target.tv_people_name = null;
    target.tvMedicalInsuranceType = null;
    target.rg_people_sex = null;
    target.bt_add_people = null;
    target.btSendValidatecode = null;
    target.et_people__address = null;
    target.et_people_lxr_pohone = null;
    target.et_people_lxr_name = null;
    target.et_people_phone = null;
    target.etValidateVode = null;
    target.etMedicalInsuranceNumber = null;
    target.etHealthArchives = null;
    target.ivIdCard = null;
    target.ivMedicalCard = null;
    target.tvMedicalDemo = null;
    target.cvMedicalCard = null;
    target.cvIdCard = null;
    target.llIdCard = null;
    target.llMedicalCard = null;

    // Each listener is removed before its view field is nulled, since the field is needed to reach
    // the view and the listener references the activity.
    viewDateOfBirth.setOnClickListener(null);
    viewDateOfBirth = null;
    viewTvNation.setOnClickListener(null);
    viewTvNation = null;
    viewTvCjqk.setOnClickListener(null);
    viewTvCjqk = null;
    viewTvMedicalInsuranceType.setOnClickListener(null);
    viewTvMedicalInsuranceType = null;
    viewBtAddPeople.setOnClickListener(null);
    viewBtAddPeople = null;
    viewBtSendValidatecode.setOnClickListener(null);
    viewBtSendValidatecode = null;
    viewIvIdCard.setOnClickListener(null);
    viewIvIdCard = null;
    viewIvMedicalCard.setOnClickListener(null);
    viewIvMedicalCard = null;
    viewTvMedicalDemo.setOnClickListener(null);
    viewTvMedicalDemo = null;
    // text_one is detached like the others even though the activity never held a field for it.
    viewTextOne.setOnClickListener(null);
    viewTextOne = null;
  }
}
