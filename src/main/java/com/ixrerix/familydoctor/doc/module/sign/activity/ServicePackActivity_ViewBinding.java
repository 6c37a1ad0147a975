/*
 * Binds the three views that ServicePackActivity uses. Each constructor looks up every id in the
 * given root view (by default the window's decor view), checks its type and stores it in the
 * activity's package-visible field. unbind nulls those fields again.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.view.RefreshLayout;

public class ServicePackActivity_ViewBinding implements Unbinder {
  private ServicePackActivity target;

  @UiThread
  public ServicePackActivity_ViewBinding(ServicePackActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServicePackActivity_ViewBinding(ServicePackActivity target, View source) {
    this.target = target;

    target.lv_service_pack = Utils.findRequiredViewAsType(source, R.id.lv_service_pack, "field 'lv_service_pack'", ListView.class);
    target.swipe_container = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipe_container'", RefreshLayout.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServicePackActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_service_pack = null;
    target.swipe_container = null;
    target.tvHint = null;
  }
}
