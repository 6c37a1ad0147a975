/*
 * Connects PeoPleInfoActivity to its layout. The two-argument constructor looks up each required
 * view by id, checks that it has the declared widget type and stores it on the activity. It also
 * attaches a debouncing listener to eight clickable views, and every one of them calls the
 * activity's single onClick(View). Those eight views are kept in this object's own fields so that
 * unbind can later remove their listeners, including the two rows that have no activity field.
 * Calling unbind a second time throws.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.widget.IconButton;

public class PeoPleInfoActivity_ViewBinding implements Unbinder {
  /**
   * The constructor sets this and unbind sets it back to null. unbind uses the null value as its
   * already-cleared marker.
   */
  private PeoPleInfoActivity target;

  /**
   * Each of these fields holds one clickable view so that unbind can detach its listener. They are
   * set once in the constructor and cleared in unbind.
   */
  private View viewRenewable;

  private View viewQy;

  private View viewUpdateRy;

  private View viewUpdateQy;

  private View viewDelete;

  private View viewDoctorOk;

  private View viewPeopleFwb;

  private View viewPeoplePhone;

  @UiThread
  public PeoPleInfoActivity_ViewBinding(PeoPleInfoActivity target) {
    // Lookups start at the window's decor view, so the activity's content layout must already be
    // inflated or the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PeoPleInfoActivity_ViewBinding(final PeoPleInfoActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type throws IllegalStateException, and the quoted field
    // name appears in the message. Removing or retyping any of these ids in the layout therefore
    // breaks construction instead of leaving a null field.
    target.tv_people_idcard = Utils.findRequiredViewAsType(source, R.id.tv_people_idcard, "field 'tv_people_idcard'", TextView.class);
    target.include_common = Utils.findRequiredViewAsType(source, R.id.include_common, "field 'include_common'", LinearLayout.class);
    target.include_ok = Utils.findRequiredViewAsType(source, R.id.include_ok, "field 'include_ok'", LinearLayout.class);
    target.tv_people_name = Utils.findRequiredViewAsType(source, R.id.tv_people_name, "field 'tv_people_name'", TextView.class);
    target.tv_people_phone = Utils.findRequiredViewAsType(source, R.id.tv_people_phone, "field 'tv_people_phone'", TextView.class);
    target.tv_people_sex = Utils.findRequiredViewAsType(source, R.id.tv_people_sex, "field 'tv_people_sex'", TextView.class);
    target.tv_people_ybkh = Utils.findRequiredViewAsType(source, R.id.tv_people_ybkh, "field 'tv_people_ybkh'", TextView.class);
    target.tv_people_yblx = Utils.findRequiredViewAsType(source, R.id.tv_people_yblx, "field 'tv_people_yblx'", TextView.class);
    target.tv_people_famous = Utils.findRequiredViewAsType(source, R.id.tv_people_famous, "field 'tv_people_famous'", TextView.class);
    target.tv_people_cjqk = Utils.findRequiredViewAsType(source, R.id.tv_people_cjqk, "field 'tv_people_cjqk'", TextView.class);
    target.tv_people_address = Utils.findRequiredViewAsType(source, R.id.tv_people_address, "field 'tv_people_address'", TextView.class);
    target.tv_people_rqfl = Utils.findRequiredViewAsType(source, R.id.tv_people_rqfl, "field 'tv_people_rqfl'", TextView.class);
    target.tv_people_fwb = Utils.findRequiredViewAsType(source, R.id.tv_people_fwb, "field 'tv_people_fwb'", TextView.class);
    target.tv_people_ystd = Utils.findRequiredViewAsType(source, R.id.tv_people_ystd, "field 'tv_people_ystd'", TextView.class);
    target.tvHealthArchivesNum = Utils.findRequiredViewAsType(source, R.id.tv_health_archives_num, "field 'tvHealthArchivesNum'", TextView.class);
    target.tvPermanentAddress = Utils.findRequiredViewAsType(source, R.id.tv_permanent_address, "field 'tvPermanentAddress'", TextView.class);
    // Lookup and cast are split for clickable fields. The raw View stays in the local variable so
    // that the same instance can be stored for unbind and given a listener after castView confirms
    // that it is an IconButton.
    view = Utils.findRequiredView(source, R.id.bt_people_info_renewable, "field 'bt_people_info_renewable' and method 'onClick'");
    target.bt_people_info_renewable = Utils.castView(view, R.id.bt_people_info_renewable, "field 'bt_people_info_renewable'", IconButton.class);
    viewRenewable = view;
    // DebouncingOnClickListener ignores a repeat click that arrives in quick succession and then
    // calls doClick. The clicked view v is passed through as onClick's only argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_people_info_qy, "field 'rl_people_info_qy' and method 'onClick'");
    target.rl_people_info_qy = Utils.castView(view, R.id.bt_people_info_qy, "field 'rl_people_info_qy'", IconButton.class);
    viewQy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_people_info_update_ry, "field 'bt_people_info_update_ry' and method 'onClick'");
    target.bt_people_info_update_ry = Utils.castView(view, R.id.bt_people_info_update_ry, "field 'bt_people_info_update_ry'", IconButton.class);
    viewUpdateRy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_people_info_update_qy, "field 'bt_people_info_update_qy' and method 'onClick'");
    target.bt_people_info_update_qy = Utils.castView(view, R.id.bt_people_info_update_qy, "field 'bt_people_info_update_qy'", IconButton.class);
    viewUpdateQy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_people_info_delete, "field 'rl_people_info_delete' and method 'onClick'");
    target.rl_people_info_delete = Utils.castView(view, R.id.bt_people_info_delete, "field 'rl_people_info_delete'", IconButton.class);
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_doctor_ok, "field 'bt_doctor_ok' and method 'onClick'");
    target.bt_doctor_ok = Utils.castView(view, R.id.bt_doctor_ok, "field 'bt_doctor_ok'", IconButton.class);
    viewDoctorOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llInfo = Utils.findRequiredViewAsType(source, R.id.ll_info, "field 'llInfo'", LinearLayout.class);
    // This row gets only a listener and no activity field, so viewPeopleFwb is the only reference
    // unbind has for clearing it. The same holds for ll_people_phone below.
    view = Utils.findRequiredView(source, R.id.ll_people_fwb, "method 'onClick'");
    viewPeopleFwb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_people_phone, "method 'onClick'");
    viewPeoplePhone = view;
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
    PeoPleInfoActivity target = this.target;
    // Reading target into a local and checking it first makes a second unbind fail with
    // IllegalStateException instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here, so a field added in one place must
    // also be added in the other.
    target.tv_people_idcard = null;
    target.include_common = null;
    target.include_ok = null;
    target.tv_people_name = null;
    target.tv_people_phone = null;
    target.tv_people_sex = null;
    target.tv_people_ybkh = null;
    target.tv_people_yblx = null;
    target.tv_people_famous = null;
    target.tv_people_cjqk = null;
    target.tv_people_address = null;
    target.tv_people_rqfl = null;
    target.tv_people_fwb = null;
    target.tv_people_ystd = null;
    target.tvHealthArchivesNum = null;
    target.tvPermanentAddress = null;
    target.bt_people_info_renewable = null;
    target.rl_people_info_qy = null;
    target.bt_people_info_update_ry = null;
    target.bt_people_info_update_qy = null;
    target.rl_people_info_delete = null;
    target.bt_doctor_ok = null;
    target.llInfo = null;

    // Each listener captures the activity. Clearing the listener stops the view from keeping the
    // activity reachable, and nulling the field leaves this binding holding nothing.
    viewRenewable.setOnClickListener(null);
    viewRenewable = null;
    viewQy.setOnClickListener(null);
    viewQy = null;
    viewUpdateRy.setOnClickListener(null);
    viewUpdateRy = null;
    viewUpdateQy.setOnClickListener(null);
    viewUpdateQy = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewDoctorOk.setOnClickListener(null);
    viewDoctorOk = null;
    viewPeopleFwb.setOnClickListener(null);
    viewPeopleFwb = null;
    viewPeoplePhone.setOnClickListener(null);
    viewPeoplePhone = null;
  }
}
