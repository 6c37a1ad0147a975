/*
 * Binds ReservationActivity's lv_reservation list from its layout and clears it on unbind. A
 * second unbind throws because target is already null.
 */
package com.ixrerix.familydoctor.doc.module.reservation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class ReservationActivity_ViewBinding implements Unbinder {
  private ReservationActivity target;

  @UiThread
  public ReservationActivity_ViewBinding(ReservationActivity target) {
    // Searches the decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReservationActivity_ViewBinding(ReservationActivity target, View source) {
    this.target = target;

    // Throws an exception naming the field if the layout lacks R.id.lv_reservation or that view is
    // not a ListView.
    target.lv_reservation = Utils.findRequiredViewAsType(source, R.id.lv_reservation, "field 'lv_reservation'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReservationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_reservation = null;
  }
}
