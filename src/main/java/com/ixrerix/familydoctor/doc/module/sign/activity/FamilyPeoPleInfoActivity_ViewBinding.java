/*
 * Binds FamilyPeoPleInfoActivity's annotated fields to views found by id under a root view, and
 * routes clicks on the four clickable views to its onClick(View). Each click view is kept in its
 * own field so unbind() can detach the listener it set. unbind() then clears every field it filled
 * and may run only once per binding.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.widget.IconButton;

public class FamilyPeoPleInfoActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind(); this is how a second unbind() is detected.
   */
  private FamilyPeoPleInfoActivity target;

  /**
   * Clicked views are kept only so unbind() can remove their listeners.
   */
  private View phoneClickView;

  private View serviceClickView;

  private View deleteClickView;

  private View signClickView;

  /**
   * With no root view given, lookups search the whole window through its decor view, so the
   * content must already be set.
   */
  @UiThread
  public FamilyPeoPleInfoActivity_ViewBinding(FamilyPeoPleInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FamilyPeoPleInfoActivity_ViewBinding(final FamilyPeoPleInfoActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw when the id is absent or the view has another type, naming
    // the field in the error text.
    target.tv_people_idcard = Utils.findRequiredViewAsType(source, R.id.tv_people_idcard, "field 'tv_people_idcard'", TextView.class);
    target.tv_people_name = Utils.findRequiredViewAsType(source, R.id.tv_people_name, "field 'tv_people_name'", TextView.class);
    // Clickable views are looked up once, then both cast into the field and given a listener.
    view = Utils.findRequiredView(source, R.id.tv_people_phone, "field 'tv_people_phone' and method 'onClick'");
    target.tv_people_phone = Utils.castView(view, R.id.tv_people_phone, "field 'tv_people_phone'", TextView.class);
    phoneClickView = view;
    // DebouncingOnClickListener drops a click that comes before the previous one's re-enable has
    // run on the main thread, so a double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tv_people_sex = Utils.findRequiredViewAsType(source, R.id.tv_people_sex, "field 'tv_people_sex'", TextView.class);
    target.tv_people_ybkh = Utils.findRequiredViewAsType(source, R.id.tv_people_ybkh, "field 'tv_people_ybkh'", TextView.class);
    target.tv_people_yblx = Utils.findRequiredViewAsType(source, R.id.tv_people_yblx, "field 'tv_people_yblx'", TextView.class);
    target.tv_people_famous = Utils.findRequiredViewAsType(source, R.id.tv_people_famous, "field 'tv_people_famous'", TextView.class);
    target.tv_people_cjqk = Utils.findRequiredViewAsType(source, R.id.tv_people_cjqk, "field 'tv_people_cjqk'", TextView.class);
    target.tv_people_address = Utils.findRequiredViewAsType(source, R.id.tv_people_address, "field 'tv_people_address'", TextView.class);
    target.tv_people_rqfl = Utils.findRequiredViewAsType(source, R.id.tv_people_rqfl, "field 'tv_people_rqfl'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_people_fwb, "field 'tv_people_fwb' and method 'onClick'");
    target.tv_people_fwb = Utils.castView(view, R.id.tv_people_fwb, "field 'tv_people_fwb'", TextView.class);
    serviceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tv_people_ystd = Utils.findRequiredViewAsType(source, R.id.tv_people_ystd, "field 'tv_people_ystd'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_family_people_delete, "field 'bt_family_people_delete' and method 'onClick'");
    target.bt_family_people_delete = Utils.castView(view, R.id.bt_family_people_delete, "field 'bt_family_people_delete'", IconButton.class);
    deleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_family_people_info_qy, "field 'bt_family_people_info_qy' and method 'onClick'");
    target.bt_family_people_info_qy = Utils.castView(view, R.id.bt_family_people_info_qy, "field 'bt_family_people_info_qy'", IconButton.class);
    signClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local before the field is nulled, so the remaining steps can still
    // clear its view fields.
    FamilyPeoPleInfoActivity target = this.target;
    // A second unbind() fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first so that a later call hits the check above.
    this.target = null;

    target.tv_people_idcard = null;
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
    target.bt_family_people_delete = null;
    target.bt_family_people_info_qy = null;

    // Removing each listener drops the anonymous class that holds the target, so the view no
    // longer keeps the screen reachable.
    phoneClickView.setOnClickListener(null);
    phoneClickView = null;
    serviceClickView.setOnClickListener(null);
    serviceClickView = null;
    deleteClickView.setOnClickListener(null);
    deleteClickView = null;
    signClickView.setOnClickListener(null);
    signClickView = null;
  }
}
