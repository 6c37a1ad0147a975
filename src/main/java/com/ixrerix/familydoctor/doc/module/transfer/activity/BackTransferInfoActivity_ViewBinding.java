/*
 * Binds the views of a BackTransferInfoActivity layout to the activity's fields and routes clicks
 * on thirteen of them to the activity's single onViewClicked method. The constructor looks each
 * view up by resource id under a root view and casts it where a type is given. For every clickable
 * view it also keeps its own reference, so the listener can be removed later. unbind reverses the
 * work: it drops the target, nulls every field it set and detaches each stored listener. A binding
 * is one-shot; calling unbind a second time throws.
 */
package com.ixrerix.familydoctor.doc.module.transfer.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class BackTransferInfoActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private BackTransferInfoActivity target;

  /**
   * This field and the twelve below it keep the clickable views, so unbind can still reach them to
   * detach listeners after it has nulled the activity's own fields.
   */
  private View referralTimeView;

  private View recUnitView;

  private View officeNameView;

  private View telephoneView;

  private View receiveView;

  private View updateView;

  private View commitView;

  private View cancelView;

  private View rollOutView;

  private View gyrationView;

  private View addAccessoryView;

  private View transferStubCopyView;

  private View transferOderNoView;

  @UiThread
  public BackTransferInfoActivity_ViewBinding(BackTransferInfoActivity target) {
    // Uses the window's decor view as the search root, so any id in the activity's content can be
    // found; the content view must already be set, or the required lookups below find nothing.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BackTransferInfoActivity_ViewBinding(final BackTransferInfoActivity target, View source) {
    this.target = target;

    // A temporary reused for each clickable view; the view is found untyped first and then cast,
    // so the same object goes into the activity field, the binding field and the listener.
    View view;
    target.tvItemOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_item_orderNo, "field 'tvItemOrderNo'", TextView.class);
    target.tvTransferName = Utils.findRequiredViewAsType(source, R.id.tv_transfer_name, "field 'tvTransferName'", TextView.class);
    target.tvSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tvSex'", TextView.class);
    target.tvAge = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'tvAge'", TextView.class);
    // The clickable pattern repeated below: find the view, cast it into the activity field, keep
    // it here for unbind, then attach a listener.
    view = Utils.findRequiredView(source, R.id.tv_referral_time, "field 'tvReferralTime' and method 'onViewClicked'");
    target.tvReferralTime = Utils.castView(view, R.id.tv_referral_time, "field 'tvReferralTime'", TextView.class);
    this.referralTimeView = view;
    // A DebouncingOnClickListener filters out rapid repeated clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every clickable view shares this one handler, so onViewClicked has to tell them apart by
        // the id of v.
        target.onViewClicked(v);
      }
    });
    target.tvTransferType = Utils.findRequiredViewAsType(source, R.id.tv_transfer_type, "field 'tvTransferType'", TextView.class);
    target.tvAppUnit = Utils.findRequiredViewAsType(source, R.id.tv_app_unit, "field 'tvAppUnit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_rec_unit, "field 'tvRecUnit' and method 'onViewClicked'");
    target.tvRecUnit = Utils.castView(view, R.id.tv_rec_unit, "field 'tvRecUnit'", TextView.class);
    this.recUnitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_office_name, "field 'tvOfficeName' and method 'onViewClicked'");
    target.tvOfficeName = Utils.castView(view, R.id.tv_office_name, "field 'tvOfficeName'", TextView.class);
    this.officeNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvActDoctor = Utils.findRequiredViewAsType(source, R.id.tv_act_doctor, "field 'tvActDoctor'", TextView.class);
    target.tvOfficeNameHint = Utils.findRequiredViewAsType(source, R.id.tv_office_name_hint, "field 'tvOfficeNameHint'", TextView.class);
    target.tvActDoctorHint = Utils.findRequiredViewAsType(source, R.id.tv_act_doctor_hint, "field 'tvActDoctorHint'", TextView.class);
    target.tvTransferState = Utils.findRequiredViewAsType(source, R.id.tv_transfer_state, "field 'tvTransferState'", TextView.class);
    target.tvHomeAddress = Utils.findRequiredViewAsType(source, R.id.tv_home_address, "field 'tvHomeAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_telephone, "field 'tvTelephone' and method 'onViewClicked'");
    target.tvTelephone = Utils.castView(view, R.id.tv_telephone, "field 'tvTelephone'", TextView.class);
    this.telephoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The EditText fields are bound without listeners; reading their text is left to the activity.
    target.etRecordNum = Utils.findRequiredViewAsType(source, R.id.et_record_num, "field 'etRecordNum'", EditText.class);
    target.etDiagnosis = Utils.findRequiredViewAsType(source, R.id.et_diagnosis, "field 'etDiagnosis'", EditText.class);
    target.etMainFindings = Utils.findRequiredViewAsType(source, R.id.et_main_findings, "field 'etMainFindings'", EditText.class);
    target.etRehabilitation = Utils.findRequiredViewAsType(source, R.id.et_rehabilitation, "field 'etRehabilitation'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_receive, "field 'btReceive' and method 'onViewClicked'");
    target.btReceive = Utils.castView(view, R.id.bt_receive, "field 'btReceive'", Button.class);
    this.receiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_update, "field 'btUpdate' and method 'onViewClicked'");
    target.btUpdate = Utils.castView(view, R.id.bt_update, "field 'btUpdate'", Button.class);
    this.updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_commit, "field 'btCommit' and method 'onViewClicked'");
    target.btCommit = Utils.castView(view, R.id.bt_commit, "field 'btCommit'", Button.class);
    this.commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_cancel, "field 'btCancel' and method 'onViewClicked'");
    target.btCancel = Utils.castView(view, R.id.bt_cancel, "field 'btCancel'", Button.class);
    this.cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_roll_out, "field 'btRollOut' and method 'onViewClicked'");
    target.btRollOut = Utils.castView(view, R.id.bt_roll_out, "field 'btRollOut'", Button.class);
    this.rollOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_gyration, "field 'btGyration' and method 'onViewClicked'");
    target.btGyration = Utils.castView(view, R.id.bt_gyration, "field 'btGyration'", Button.class);
    this.gyrationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvPhotoOriginalHint = Utils.findRequiredViewAsType(source, R.id.tv_photo_original_hint, "field 'tvPhotoOriginalHint'", TextView.class);
    // The photo and accessory areas each get two RecyclerViews, one for the original list and one
    // for the new list, and each is bound under its own id.
    target.recyclerviewPhoto = Utils.findRequiredViewAsType(source, R.id.recyclerview_photo, "field 'recyclerviewPhoto'", RecyclerView.class);
    target.tvPhotoHint = Utils.findRequiredViewAsType(source, R.id.tv_photo_hint, "field 'tvPhotoHint'", TextView.class);
    target.newRecyclerviewPhoto = Utils.findRequiredViewAsType(source, R.id.new_recyclerview_photo, "field 'newRecyclerviewPhoto'", RecyclerView.class);
    target.tvAccessoryOriginalHint = Utils.findRequiredViewAsType(source, R.id.tv_accessory_original_hint, "field 'tvAccessoryOriginalHint'", TextView.class);
    target.tvAccessoryHint = Utils.findRequiredViewAsType(source, R.id.tv_accessory_hint, "field 'tvAccessoryHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_add_accessory, "field 'ivAddAccessory' and method 'onViewClicked'");
    target.ivAddAccessory = Utils.castView(view, R.id.iv_add_accessory, "field 'ivAddAccessory'", ImageView.class);
    this.addAccessoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.recyclerviewAccessory = Utils.findRequiredViewAsType(source, R.id.recyclerview_accessory, "field 'recyclerviewAccessory'", RecyclerView.class);
    target.newRecyclerviewAccessory = Utils.findRequiredViewAsType(source, R.id.new_recyclerview_accessory, "field 'newRecyclerviewAccessory'", RecyclerView.class);
    // buttonView, line1 and line2 are bound as plain View with no cast, so a view of any type at
    // these ids is accepted.
    target.buttonView = Utils.findRequiredView(source, R.id.include_button, "field 'buttonView'");
    target.line1 = Utils.findRequiredView(source, R.id.fl_line1, "field 'line1'");
    target.line2 = Utils.findRequiredView(source, R.id.fl_line2, "field 'line2'");
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mNestedScrollView'", NestedScrollView.class);
    target.tvRecordNumHint = Utils.findRequiredViewAsType(source, R.id.tv_record_num_hint, "field 'tvRecordNumHint'", TextView.class);
    target.tvDiagnosisHint = Utils.findRequiredViewAsType(source, R.id.tv_diagnosis_hint, "field 'tvDiagnosisHint'", TextView.class);
    target.tvMainFindingsHint = Utils.findRequiredViewAsType(source, R.id.tv_main_findings_hint, "field 'tvMainFindingsHint'", TextView.class);
    target.tvRehabilitation = Utils.findRequiredViewAsType(source, R.id.tv_rehabilitation_hint, "field 'tvRehabilitation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_transfer_stub_copy, "field 'tvTransferStubCopy' and method 'onViewClicked'");
    target.tvTransferStubCopy = Utils.castView(view, R.id.tv_transfer_stub_copy, "field 'tvTransferStubCopy'", TextView.class);
    this.transferStubCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_transfer_oder_no, "field 'tvTransferOderNo' and method 'onViewClicked'");
    target.tvTransferOderNo = Utils.castView(view, R.id.tv_transfer_oder_no, "field 'tvTransferOderNo'", TextView.class);
    this.transferOderNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvCauseHint = Utils.findRequiredViewAsType(source, R.id.tv_cause_hint, "field 'tvCauseHint'", TextView.class);
    target.tvCause = Utils.findRequiredViewAsType(source, R.id.tv_cause, "field 'tvCause'", TextView.class);
  }

  /**
   * Must run on the main thread once the views are no longer needed; subclasses overriding it must
   * call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    BackTransferInfoActivity target = this.target;
    // Makes unbind one-shot: a second call finds target already null and throws
    // IllegalStateException instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so even if a later step fails the binding already
    // counts as unbound.
    this.target = null;

    // Nulling the activity's fields stops it from holding views after they are no longer needed.
    target.tvItemOrderNo = null;
    target.tvTransferName = null;
    target.tvSex = null;
    target.tvAge = null;
    target.tvReferralTime = null;
    target.tvTransferType = null;
    target.tvAppUnit = null;
    target.tvRecUnit = null;
    target.tvOfficeName = null;
    target.tvActDoctor = null;
    target.tvOfficeNameHint = null;
    target.tvActDoctorHint = null;
    target.tvTransferState = null;
    target.tvHomeAddress = null;
    target.tvTelephone = null;
    target.etRecordNum = null;
    target.etDiagnosis = null;
    target.etMainFindings = null;
    target.etRehabilitation = null;
    target.btReceive = null;
    target.btUpdate = null;
    target.btCommit = null;
    target.btCancel = null;
    target.btRollOut = null;
    target.btGyration = null;
    target.tvPhotoOriginalHint = null;
    target.recyclerviewPhoto = null;
    target.tvPhotoHint = null;
    target.newRecyclerviewPhoto = null;
    target.tvAccessoryOriginalHint = null;
    target.tvAccessoryHint = null;
    target.ivAddAccessory = null;
    target.recyclerviewAccessory = null;
    target.newRecyclerviewAccessory = null;
    target.buttonView = null;
    target.line1 = null;
    target.line2 = null;
    target.mNestedScrollView = null;
    target.tvRecordNumHint = null;
    target.tvDiagnosisHint = null;
    target.tvMainFindingsHint = null;
    target.tvRehabilitation = null;
    target.tvTransferStubCopy = null;
    target.tvTransferOderNo = null;
    target.tvCauseHint = null;
    target.tvCause = null;

    // Listeners are removed through the binding's own references because the activity fields are
    // already null. Each anonymous listener captures the target, so detaching it also stops the
    // views from keeping the activity reachable.
    referralTimeView.setOnClickListener(null);
    referralTimeView = null;
    recUnitView.setOnClickListener(null);
    recUnitView = null;
    officeNameView.setOnClickListener(null);
    officeNameView = null;
    telephoneView.setOnClickListener(null);
    telephoneView = null;
    receiveView.setOnClickListener(null);
    receiveView = null;
    updateView.setOnClickListener(null);
    updateView = null;
    commitView.setOnClickListener(null);
    commitView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    rollOutView.setOnClickListener(null);
    rollOutView = null;
    gyrationView.setOnClickListener(null);
    gyrationView = null;
    addAccessoryView.setOnClickListener(null);
    addAccessoryView = null;
    transferStubCopyView.setOnClickListener(null);
    transferStubCopyView = null;
    transferOderNoView.setOnClickListener(null);
    transferOderNoView = null;
  }
}
