/*
 * Binds the views of the contract-update screen onto the fields of a SignTheContractUpdateActivity
 * and routes their clicks back into it, using ButterKnife's Utils lookups. The constructor looks
 * up each view by id and assigns it to the target. For each clickable view it also keeps a private
 * reference here and attaches a debouncing listener. Most listeners forward to target.onClick,
 * while the two signature images forward to target.onViewClicked. unbind() reverses this: it nulls
 * the target's fields, detaches every listener and drops the references, and it may succeed only
 * once per binding.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

/**
 * Holds the target only while bound, plus one private reference per click-bound view, so unbind
 * can still reach those views after the target's fields are nulled.
 */
public class SignTheContractUpdateActivity_ViewBinding implements Unbinder {
  /**
   * Non-null exactly while the binding is live; unbind uses it as the guard against being called
   * twice.
   */
  private SignTheContractUpdateActivity target;

  /**
   * Kept apart from target.rl_focus_groups because unbind clears the target's fields before it
   * detaches listeners; the other view* fields below follow the same pattern.
   */
  private View viewRlFocusGroups;

  private View viewTvIdCardDemo;

  private View viewTvIdPersonDemo;

  private View viewBtUpdateSign;

  private View viewIvUpdateSignXyz;

  private View viewIvUpdateSignScz;

  private View viewLlSelectPackage;

  private View viewLlSelectSignTime;

  private View viewImgDoctorSign;

  private View viewImgPersonSign;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set or
   * every required lookup below fails.
   */
  @UiThread
  public SignTheContractUpdateActivity_ViewBinding(SignTheContractUpdateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws if its id is missing from source or the view has the wrong type.
   * The quoted description names the field, and the method where one is bound, in that error.
   */
  @UiThread
  public SignTheContractUpdateActivity_ViewBinding(final SignTheContractUpdateActivity target,
      View source) {
    this.target = target;

    // Reused as scratch for each view that needs both a field assignment and a click listener.
    View view;
    target.promptMsg1 = Utils.findRequiredViewAsType(source, R.id.prompt_msg_1, "field 'promptMsg1'", TextView.class);
    target.tv_update_sign_name = Utils.findRequiredViewAsType(source, R.id.tv_update_sign_name, "field 'tv_update_sign_name'", TextView.class);
    target.tv_update_sign_gender = Utils.findRequiredViewAsType(source, R.id.tv_update_sign_gender, "field 'tv_update_sign_gender'", TextView.class);
    target.tv_update_sign_id_card = Utils.findRequiredViewAsType(source, R.id.tv_update_sign_id_card, "field 'tv_update_sign_id_card'", TextView.class);
    target.tv_update_sign_resident_phone = Utils.findRequiredViewAsType(source, R.id.tv_update_sign_resident_phone, "field 'tv_update_sign_resident_phone'", TextView.class);
    target.tv_update_sign_select_package = Utils.findRequiredViewAsType(source, R.id.tv_update_sign_select_package, "field 'tv_update_sign_select_package'", TextView.class);
    target.tv_update_sign_focus_groups = Utils.findRequiredViewAsType(source, R.id.tv_update_sign_focus_groups, "field 'tv_update_sign_focus_groups'", TextView.class);
    // Found once as a plain View, then cast for the field, so one instance serves both the field
    // and the listener without a second lookup.
    view = Utils.findRequiredView(source, R.id.rl_focus_groups, "field 'rl_focus_groups' and method 'onClick'");
    target.rl_focus_groups = Utils.castView(view, R.id.rl_focus_groups, "field 'rl_focus_groups'", RelativeLayout.class);
    viewRlFocusGroups = view;
    // The anonymous listener captures the final target, which is why unbind must later set the
    // listener to null.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every view bound to onClick shares this one handler, so the target has to tell them
        // apart by the id of v.
        target.onClick(v);
      }
    });
    // Same find, cast, store and listen sequence as above, here for the ID-card sample text.
    view = Utils.findRequiredView(source, R.id.tv_id_card_demo, "field 'tv_id_card_demo' and method 'onClick'");
    target.tv_id_card_demo = Utils.castView(view, R.id.tv_id_card_demo, "field 'tv_id_card_demo'", TextView.class);
    viewTvIdCardDemo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_id_person_demo, "field 'tv_id_person_demo' and method 'onClick'");
    target.tv_id_person_demo = Utils.castView(view, R.id.tv_id_person_demo, "field 'tv_id_person_demo'", TextView.class);
    viewTvIdPersonDemo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_update_sign, "field 'bt_update_sign' and method 'onClick'");
    target.bt_update_sign = Utils.castView(view, R.id.bt_update_sign, "field 'bt_update_sign'", Button.class);
    viewBtUpdateSign = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Both update-sign images are bound as ImageView and send their clicks to onClick like the
    // views above.
    view = Utils.findRequiredView(source, R.id.iv_update_sign_xyz, "field 'iv_update_sign_xyz' and method 'onClick'");
    target.iv_update_sign_xyz = Utils.castView(view, R.id.iv_update_sign_xyz, "field 'iv_update_sign_xyz'", ImageView.class);
    viewIvUpdateSignXyz = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_update_sign_scz, "field 'iv_update_sign_scz' and method 'onClick'");
    target.iv_update_sign_scz = Utils.castView(view, R.id.iv_update_sign_scz, "field 'iv_update_sign_scz'", ImageView.class);
    viewIvUpdateSignScz = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_package, "field 'll_select_package' and method 'onClick'");
    target.ll_select_package = Utils.castView(view, R.id.ll_select_package, "field 'll_select_package'", LinearLayout.class);
    viewLlSelectPackage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The layout id and the field name differ in spelling, so a rename must update the id and the
    // description string separately.
    view = Utils.findRequiredView(source, R.id.ll_select_sing_time, "field 'llSelectSignTime' and method 'onClick'");
    target.llSelectSignTime = Utils.castView(view, R.id.ll_select_sing_time, "field 'llSelectSignTime'", LinearLayout.class);
    viewLlSelectSignTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound for display only; clicks reach onClick through the enclosing llSelectSignTime.
    target.selectSignTime = Utils.findRequiredViewAsType(source, R.id.select_sign_time, "field 'selectSignTime'", TextView.class);
    // The two signature images go to onViewClicked rather than onClick, so the target needs both
    // methods with a View parameter.
    view = Utils.findRequiredView(source, R.id.img_doctor_sign, "field 'imgDoctorSign' and method 'onViewClicked'");
    target.imgDoctorSign = Utils.castView(view, R.id.img_doctor_sign, "field 'imgDoctorSign'", ImageView.class);
    viewImgDoctorSign = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_person_sign, "field 'imgPersonSign' and method 'onViewClicked'");
    target.imgPersonSign = Utils.castView(view, R.id.img_person_sign, "field 'imgPersonSign'", ImageView.class);
    viewImgPersonSign = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The signature container and its hint are plain fields with no listener, so unbind only nulls
    // them.
    target.llSignature = Utils.findRequiredViewAsType(source, R.id.ll_signature, "field 'llSignature'", LinearLayout.class);
    target.llSignatureHint = Utils.findRequiredViewAsType(source, R.id.ll_signature_hint, "field 'llSignatureHint'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignTheContractUpdateActivity target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the guard above fires even if a later step in this method throws.
    this.target = null;

    // Nulling the target's fields lets the views be freed even if the activity object itself lives
    // on.
    target.promptMsg1 = null;
    target.tv_update_sign_name = null;
    target.tv_update_sign_gender = null;
    target.tv_update_sign_id_card = null;
    target.tv_update_sign_resident_phone = null;
    target.tv_update_sign_select_package = null;
    target.tv_update_sign_focus_groups = null;
    target.rl_focus_groups = null;
    target.tv_id_card_demo = null;
    target.tv_id_person_demo = null;
    target.bt_update_sign = null;
    target.iv_update_sign_xyz = null;
    target.iv_update_sign_scz = null;
    target.ll_select_package = null;
    target.llSelectSignTime = null;
    target.selectSignTime = null;
    target.imgDoctorSign = null;
    target.imgPersonSign = null;
    target.llSignature = null;
    target.llSignatureHint = null;

    // Listeners are detached before each reference is dropped, so a stored view can no longer call
    // back into the unbound target.
    viewRlFocusGroups.setOnClickListener(null);
    viewRlFocusGroups = null;
    viewTvIdCardDemo.setOnClickListener(null);
    viewTvIdCardDemo = null;
    viewTvIdPersonDemo.setOnClickListener(null);
    viewTvIdPersonDemo = null;
    viewBtUpdateSign.setOnClickListener(null);
    viewBtUpdateSign = null;
    viewIvUpdateSignXyz.setOnClickListener(null);
    viewIvUpdateSignXyz = null;
    viewIvUpdateSignScz.setOnClickListener(null);
    viewIvUpdateSignScz = null;
    viewLlSelectPackage.setOnClickListener(null);
    viewLlSelectPackage = null;
    viewLlSelectSignTime.setOnClickListener(null);
    viewLlSelectSignTime = null;
    viewImgDoctorSign.setOnClickListener(null);
    viewImgDoctorSign = null;
    viewImgPersonSign.setOnClickListener(null);
    viewImgPersonSign = null;
  }
}
