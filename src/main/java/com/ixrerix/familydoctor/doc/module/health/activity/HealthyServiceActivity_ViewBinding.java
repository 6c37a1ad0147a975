/*
 * Binds the list view and refresh layout that HealthyServiceActivity marks with @BindView, looking
 * up each id in a root view. unbind sets both fields back to null. The one-argument constructor
 * takes the activity's decor view as the root.
 */
package com.ixrerix.familydoctor.doc.module.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.view.RefreshLayout;

public class HealthyServiceActivity_ViewBinding implements Unbinder {
  private HealthyServiceActivity target;

  @UiThread
  public HealthyServiceActivity_ViewBinding(HealthyServiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HealthyServiceActivity_ViewBinding(HealthyServiceActivity target, View source) {
    this.target = target;

    // Throws, naming the field, when the id is missing or the view has another type.
    target.lv_healthy_service = Utils.findRequiredViewAsType(source, R.id.lv_healthy_service, "field 'lv_healthy_service'", ListView.class);
    target.swipe_container = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipe_container'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HealthyServiceActivity target = this.target;
    // Guards against a second unbind, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_healthy_service = null;
    target.swipe_container = null;
  }
}
