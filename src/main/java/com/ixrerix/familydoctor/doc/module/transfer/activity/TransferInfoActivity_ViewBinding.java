/*
 * Binds the views of a referral-detail screen's layout to fields of TransferInfoActivity and
 * routes clicks on thirteen of them to the activity's single onViewClicked(View) handler. The
 * two-argument constructor looks up each view by resource id under a root view, casts it to the
 * field's type and stores it in the activity. For each clickable view it also attaches a
 * debouncing click listener and keeps the raw view here. unbind() undoes both steps: it nulls the
 * activity's fields, then detaches the listeners and drops the kept views. It works only once per
 * instance.
 */
package com.ixrerix.familydoctor.doc.module.transfer.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

/**
 * Holds the activity from construction until unbind(); a null target is what marks the bindings as
 * cleared.
 */
public class TransferInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled at the start of unbind(), so a second unbind() call can
   * detect that it already ran.
   */
  private TransferInfoActivity target;

  /**
   * Each of the thirteen View fields keeps a clickable view only so unbind() can remove its
   * listener later; non-clickable views are stored only in the activity's own fields.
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
  public TransferInfoActivity_ViewBinding(TransferInfoActivity target) {
    // Uses the window's decor view as the search root, so this constructor works only after the
    // activity's content view has been inflated; any required id not yet in the hierarchy makes
    // the lookup fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TransferInfoActivity_ViewBinding(final TransferInfoActivity target, View source) {
    this.target = target;

    // Reused as a scratch reference for each view that needs both a typed field and a click
    // listener, so each of those views is found only once.
    View view;
    // Throws if the id is absent or the view is not a TextView. The quoted string names the field
    // in that exception's message and has no other effect.
    target.tvItemOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_item_orderNo, "field 'tvItemOrderNo'", TextView.class);
    target.tvTransferName = Utils.findRequiredViewAsType(source, R.id.tv_transfer_name, "field 'tvTransferName'", TextView.class);
    target.tvSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tvSex'", TextView.class);
    target.tvAge = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'tvAge'", TextView.class);
    // The two-step find-then-cast lets the same View object feed the field, the kept reference and
    // the listener. The message names both the field and the method, since either could be the
    // reason the view is required.
    view = Utils.findRequiredView(source, R.id.tv_referral_time, "field 'tvReferralTime' and method 'onViewClicked'");
    target.tvReferralTime = Utils.castView(view, R.id.tv_referral_time, "field 'tvReferralTime'", TextView.class);
    referralTimeView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled
    // on the main thread, so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener in this class forwards to this same method, so the activity can tell the
        // thirteen views apart only by the View it receives, for example by its id.
        target.onViewClicked(v);
      }
    });
    target.tvTransferType = Utils.findRequiredViewAsType(source, R.id.tv_transfer_type, "field 'tvTransferType'", TextView.class);
    target.tvAppUnit = Utils.findRequiredViewAsType(source, R.id.tv_app_unit, "field 'tvAppUnit'", TextView.class);
    // Same pattern as the referral-time view: tvRecUnit is both a typed field and a click source.
    view = Utils.findRequiredView(source, R.id.tv_rec_unit, "field 'tvRecUnit' and method 'onViewClicked'");
    target.tvRecUnit = Utils.castView(view, R.id.tv_rec_unit, "field 'tvRecUnit'", TextView.class);
    recUnitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_office_name, "field 'tvOfficeName' and method 'onViewClicked'");
    target.tvOfficeName = Utils.castView(view, R.id.tv_office_name, "field 'tvOfficeName'", TextView.class);
    officeNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These labels and hints are display-only and get no listener, so nothing here needs to be
    // undone beyond nulling the field.
    target.tvActDoctor = Utils.findRequiredViewAsType(source, R.id.tv_act_doctor, "field 'tvActDoctor'", TextView.class);
    target.tvOfficeNameHint = Utils.findRequiredViewAsType(source, R.id.tv_office_name_hint, "field 'tvOfficeNameHint'", TextView.class);
    target.tvActDoctorHint = Utils.findRequiredViewAsType(source, R.id.tv_act_doctor_hint, "field 'tvActDoctorHint'", TextView.class);
    target.tvTransferState = Utils.findRequiredViewAsType(source, R.id.tv_transfer_state, "field 'tvTransferState'", TextView.class);
    target.tvHomeAddress = Utils.findRequiredViewAsType(source, R.id.tv_home_address, "field 'tvHomeAddress'", TextView.class);
    // The telephone text view is clickable; its clicks take the same route as all the others.
    view = Utils.findRequiredView(source, R.id.tv_telephone, "field 'tvTelephone' and method 'onViewClicked'");
    target.tvTelephone = Utils.castView(view, R.id.tv_telephone, "field 'tvTelephone'", TextView.class);
    telephoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The four text inputs are bound without listeners; any input handling they have must be
    // attached by the activity itself.
    target.etInitialImpression = Utils.findRequiredViewAsType(source, R.id.et_initialImpression, "field 'etInitialImpression'", EditText.class);
    target.etMainHpi = Utils.findRequiredViewAsType(source, R.id.et_mainHpi, "field 'etMainHpi'", EditText.class);
    target.etPastHistory = Utils.findRequiredViewAsType(source, R.id.et_pastHistory, "field 'etPastHistory'", EditText.class);
    target.etTreatment = Utils.findRequiredViewAsType(source, R.id.et_treatment, "field 'etTreatment'", EditText.class);
    target.llInfo = Utils.findRequiredViewAsType(source, R.id.ll_Info, "field 'llInfo'", LinearLayout.class);
    target.llCause = Utils.findRequiredViewAsType(source, R.id.ll_cause, "field 'llCause'", LinearLayout.class);
    target.tvCause = Utils.findRequiredViewAsType(source, R.id.tv_cause, "field 'tvCause'", TextView.class);
    // The six action buttons from here down to bt_gyration are cast to Button. A layout that
    // declares one of them as some other view type fails in castView, not later when it is
    // clicked.
    view = Utils.findRequiredView(source, R.id.bt_receive, "field 'btReceive' and method 'onViewClicked'");
    target.btReceive = Utils.castView(view, R.id.bt_receive, "field 'btReceive'", Button.class);
    receiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_update, "field 'btUpdate' and method 'onViewClicked'");
    target.btUpdate = Utils.castView(view, R.id.bt_update, "field 'btUpdate'", Button.class);
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_commit, "field 'btCommit' and method 'onViewClicked'");
    target.btCommit = Utils.castView(view, R.id.bt_commit, "field 'btCommit'", Button.class);
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_cancel, "field 'btCancel' and method 'onViewClicked'");
    target.btCancel = Utils.castView(view, R.id.bt_cancel, "field 'btCancel'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_roll_out, "field 'btRollOut' and method 'onViewClicked'");
    target.btRollOut = Utils.castView(view, R.id.bt_roll_out, "field 'btRollOut'", Button.class);
    rollOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_gyration, "field 'btGyration' and method 'onViewClicked'");
    target.btGyration = Utils.castView(view, R.id.bt_gyration, "field 'btGyration'", Button.class);
    gyrationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The photo and accessory sections each bind an original and a new RecyclerView; setting up
    // their adapters is left to the activity.
    target.tvPhotoOriginalHint = Utils.findRequiredViewAsType(source, R.id.tv_photo_original_hint, "field 'tvPhotoOriginalHint'", TextView.class);
    target.recyclerviewPhoto = Utils.findRequiredViewAsType(source, R.id.recyclerview_photo, "field 'recyclerviewPhoto'", RecyclerView.class);
    target.tvPhotoHint = Utils.findRequiredViewAsType(source, R.id.tv_photo_hint, "field 'tvPhotoHint'", TextView.class);
    target.newRecyclerviewPhoto = Utils.findRequiredViewAsType(source, R.id.new_recyclerview_photo, "field 'newRecyclerviewPhoto'", RecyclerView.class);
    target.tvAccessoryOriginalHint = Utils.findRequiredViewAsType(source, R.id.tv_accessory_original_hint, "field 'tvAccessoryOriginalHint'", TextView.class);
    target.tvAccessoryHint = Utils.findRequiredViewAsType(source, R.id.tv_accessory_hint, "field 'tvAccessoryHint'", TextView.class);
    // The add-accessory control is cast to ImageView, unlike the other click sources, which are
    // TextView or Button.
    view = Utils.findRequiredView(source, R.id.iv_add_accessory, "field 'ivAddAccessory' and method 'onViewClicked'");
    target.ivAddAccessory = Utils.castView(view, R.id.iv_add_accessory, "field 'ivAddAccessory'", ImageView.class);
    addAccessoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.recyclerviewAccessory = Utils.findRequiredViewAsType(source, R.id.recyclerview_accessory, "field 'recyclerviewAccessory'", RecyclerView.class);
    target.newRecyclerviewAccessory = Utils.findRequiredViewAsType(source, R.id.new_recyclerview_accessory, "field 'newRecyclerviewAccessory'", RecyclerView.class);
    // Bound as a FrameLayout container for the button area, separately from the individual buttons
    // found above.
    target.buttonView = Utils.findRequiredViewAsType(source, R.id.include_button, "field 'buttonView'", FrameLayout.class);
    // Bound as plain View through findRequiredView, so only the id's presence is checked, not the
    // view's type.
    target.line1 = Utils.findRequiredView(source, R.id.fl_line1, "field 'line1'");
    target.line2 = Utils.findRequiredView(source, R.id.fl_line2, "field 'line2'");
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mNestedScrollView'", NestedScrollView.class);
    target.tvInitialImpressionHint = Utils.findRequiredViewAsType(source, R.id.tv_initialImpression_hint, "field 'tvInitialImpressionHint'", TextView.class);
    target.tvMainHpiHint = Utils.findRequiredViewAsType(source, R.id.tv_mainHpi_hint, "field 'tvMainHpiHint'", TextView.class);
    target.tvPastHistoryHint = Utils.findRequiredViewAsType(source, R.id.tv_pastHistory_hint, "field 'tvPastHistoryHint'", TextView.class);
    target.tvTreatmentHint = Utils.findRequiredViewAsType(source, R.id.tv_treatment_hint, "field 'tvTreatmentHint'", TextView.class);
    // The last two click sources follow the same find, cast, store and listen steps as the earlier
    // ones.
    view = Utils.findRequiredView(source, R.id.tv_transfer_stub_copy, "field 'tvTransferStubCopy' and method 'onViewClicked'");
    target.tvTransferStubCopy = Utils.castView(view, R.id.tv_transfer_stub_copy, "field 'tvTransferStubCopy'", TextView.class);
    transferStubCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The odd field name tvTransferOderNo matches the id tv_transfer_oder_no; the two must stay in
    // step if either is renamed.
    view = Utils.findRequiredView(source, R.id.tv_transfer_oder_no, "field 'tvTransferOderNo' and method 'onViewClicked'");
    target.tvTransferOderNo = Utils.castView(view, R.id.tv_transfer_oder_no, "field 'tvTransferOderNo'", TextView.class);
    transferOderNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Must be called at most once, after the constructor has finished; a binding whose constructor
   * threw has no complete set of kept views to clear.
   */
  @Override
  @CallSuper
  public void unbind() {
    TransferInfoActivity target = this.target;
    // A second call sees the target already nulled and fails here before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so even if a later step throws, a repeated call is still
    // rejected.
    this.target = null;

    // Nulling the activity's fields releases its references to the views, so the view tree is no
    // longer reachable through the activity once the screen is torn down.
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
    target.etInitialImpression = null;
    target.etMainHpi = null;
    target.etPastHistory = null;
    target.etTreatment = null;
    target.llInfo = null;
    target.llCause = null;
    target.tvCause = null;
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
    target.tvInitialImpressionHint = null;
    target.tvMainHpiHint = null;
    target.tvPastHistoryHint = null;
    target.tvTreatmentHint = null;
    target.tvTransferStubCopy = null;
    target.tvTransferOderNo = null;

    // The anonymous listeners capture the final target parameter, so each clickable view holds the
    // activity until its listener is removed here. The kept field is then nulled so this binding
    // stops holding the view.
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
    // After this point every reference this binding created has been cleared on both sides.
    transferOderNoView.setOnClickListener(null);
    transferOderNoView = null;
  }
}
