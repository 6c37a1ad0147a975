/*
 * Binds the team list and its refresh layout onto a TeamActivity by id, and clears both fields on
 * unbind. Either lookup throws if its view is missing.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.view.RefreshLayout;

public class TeamActivity_ViewBinding implements Unbinder {
  private TeamActivity target;

  /**
   * Looks up views from the window's decor view, so the content view must be set first.
   */
  @UiThread
  public TeamActivity_ViewBinding(TeamActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeamActivity_ViewBinding(TeamActivity target, View source) {
    this.target = target;

    target.lv_doctor_team = Utils.findRequiredViewAsType(source, R.id.lv_doctor_team, "field 'lv_doctor_team'", ListView.class);
    target.swipe_container = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipe_container'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamActivity target = this.target;
    // A second unbind throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_doctor_team = null;
    // After this the activity no longer holds its list or refresh views.
    target.swipe_container = null;
  }
}
