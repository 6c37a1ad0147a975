/*
 * Binds GuangDongSignTheContractUpdateActivity's view fields from its layout and sends seven
 * clickable views to the activity's single onClick method. The constructor resolves each required
 * id under the root view, casts it where a field needs a widget type, and installs debounced
 * listeners, keeping those views in private fields. unbind may run only once: it nulls the
 * activity's fields, then removes each listener and drops each kept view.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class GuangDongSignTheContractUpdateActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which reads and clears it to detect a repeated call.
   */
  private GuangDongSignTheContractUpdateActivity target;
  /**
   * These views are held only so unbind can remove their listeners. The first three also back
   * activity fields; the last four are click-only views.
   */
  private View viewBtUpdateSign;
  private View viewIvUpdateSignXyz;
  private View viewIvUpdateSignScz;
  private View viewRlFocusGroups;
  private View viewLlSelectPackage;
  private View viewTextOne;
  private View viewTextTwo;

  @UiThread
  public GuangDongSignTheContractUpdateActivity_ViewBinding(
      GuangDongSignTheContractUpdateActivity target) {
    // Uses the window's decor view as the search root, so the content view must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuangDongSignTheContractUpdateActivity_ViewBinding(
      GuangDongSignTheContractUpdateActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type raises IllegalStateException naming the quoted field,
    // so all these ids must exist in the layout the activity set.
    target.promptMsg1 = Utils.findRequiredViewAsType(source, R.id.prompt_msg_1, "field 'promptMsg1'", TextView.class);
    target.tv_update_sign_name = Utils.findRequiredViewAsType(source, R.id.tv_update_sign_name, "field 'tv_update_sign_name'", TextView.class);
    target.tv_update_sign_gender = Utils.findRequiredViewAsType(source, R.id.tv_update_sign_gender, "field 'tv_update_sign_gender'", TextView.class);
    target.tv_update_sign_id_card = Utils.findRequiredViewAsType(source, R.id.tv_update_sign_id_card, "field 'tv_update_sign_id_card'", TextView.class);
    target.tv_update_sign_resident_phone = Utils.findRequiredViewAsType(source, R.id.tv_update_sign_resident_phone, "field 'tv_update_sign_resident_phone'", TextView.class);
    target.tv_update_sign_select_package = Utils.findRequiredViewAsType(source, R.id.tv_update_sign_select_package, "field 'tv_update_sign_select_package'", TextView.class);
    target.tv_update_sign_focus_groups = Utils.findRequiredViewAsType(source, R.id.tv_update_sign_focus_groups, "field 'tv_update_sign_focus_groups'", TextView.class);
    // One lookup serves both the bt_update_sign field and its listener, so the field and the click
    // target are the same view.
    view = Utils.findRequiredView(source, R.id.bt_update_sign, "field 'bt_update_sign' and method 'onClick'");
    target.bt_update_sign = Utils.castView(view, R.id.bt_update_sign, "field 'bt_update_sign'", Button.class);
    viewBtUpdateSign = view;
    // A click is dropped if it arrives before the reset posted after the previous click has run,
    // so a double tap invokes onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener calls the same onClick, so the view argument is the only way the activity
        // can tell which control was tapped.
        target.onClick(v);
      }
    });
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
    target.llSelectSignTime = Utils.findRequiredViewAsType(source, R.id.ll_select_sign_time, "field 'llSelectSignTime'", LinearLayout.class);
    target.llSignature = Utils.findRequiredViewAsType(source, R.id.ll_signature, "field 'llSignature'", LinearLayout.class);
    target.llSignatureHint = Utils.findRequiredViewAsType(source, R.id.ll_signature_hint, "field 'llSignatureHint'", LinearLayout.class);
    // rl_focus_groups, ll_select_package, text_one and text_two get only a listener. Their only
    // reference is the private field, which unbind needs to remove the listener.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    GuangDongSignTheContractUpdateActivity target = this.target;
    // Rejects a repeated unbind with a clear message; otherwise the call would reach the listener
    // fields below after they were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all thirteen activity fields so the activity keeps no reference to the old view tree.
    target.promptMsg1 = null;
    target.tv_update_sign_name = null;
    target.tv_update_sign_gender = null;
    target.tv_update_sign_id_card = null;
    target.tv_update_sign_resident_phone = null;
    target.tv_update_sign_select_package = null;
    target.tv_update_sign_focus_groups = null;
    target.bt_update_sign = null;
    target.iv_update_sign_xyz = null;
    target.iv_update_sign_scz = null;
    target.llSelectSignTime = null;
    target.llSignature = null;
    target.llSignatureHint = null;

    // Each view's listener is removed before its field is nulled, because the field is the only
    // way to reach that view.
    viewBtUpdateSign.setOnClickListener(null);
    viewBtUpdateSign = null;
    viewIvUpdateSignXyz.setOnClickListener(null);
    viewIvUpdateSignXyz = null;
    viewIvUpdateSignScz.setOnClickListener(null);
    viewIvUpdateSignScz = null;
    viewRlFocusGroups.setOnClickListener(null);
    viewRlFocusGroups = null;
    viewLlSelectPackage.setOnClickListener(null);
    viewLlSelectPackage = null;
    viewTextOne.setOnClickListener(null);
    viewTextOne = null;
    viewTextTwo.setOnClickListener(null);
    viewTextTwo = null;
  }
}
