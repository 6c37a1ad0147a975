/*
 * Connects the layout's views to FamilyManagerActivity's bound fields and sends clicks on the scan
 * row and the search icon to its onClick, which tells them apart by view id. Construction looks up
 * each required view and fails if one is missing. unbind reverses this once, clearing the fields
 * and listeners.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class FamilyManagerActivity_ViewBinding implements Unbinder {
  private FamilyManagerActivity target;

  /**
   * Kept, like searchView, so unbind can detach the listener set on it.
   */
  private View scanResidentView;

  private View searchView;

  @UiThread
  public FamilyManagerActivity_ViewBinding(FamilyManagerActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FamilyManagerActivity_ViewBinding(final FamilyManagerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is not in the layout.
    view = Utils.findRequiredView(source, R.id.ll_scan_resident, "field 'll_scan_resident' and method 'onClick'");
    target.ll_scan_resident = Utils.castView(view, R.id.ll_scan_resident, "field 'll_scan_resident'", LinearLayout.class);
    scanResidentView = view;
    // DebouncingOnClickListener ignores clicks arriving before the previous one has been handled,
    // so a double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.et_family_idcard = Utils.findRequiredViewAsType(source, R.id.et_family_idcard, "field 'et_family_idcard'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_family_search, "field 'iv_family_search' and method 'onClick'");
    target.iv_family_search = Utils.castView(view, R.id.iv_family_search, "field 'iv_family_search'", ImageView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FamilyManagerActivity target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_scan_resident = null;
    target.et_family_idcard = null;
    target.iv_family_search = null;
    target.recyclerview = null;

    // Removing the listeners stops these views from calling back into the activity.
    scanResidentView.setOnClickListener(null);
    scanResidentView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
