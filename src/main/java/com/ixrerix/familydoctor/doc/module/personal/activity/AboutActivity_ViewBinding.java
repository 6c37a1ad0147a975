/*
 * Binds AboutActivity's three TextView fields from a view tree and routes clicks on the update
 * entry to onViewClicked. unbind reverses both steps and may run only once per binding. The
 * check-update view is kept in its own field so its listener can still be removed after the
 * target's fields are cleared.
 */
package com.ixrerix.familydoctor.doc.module.personal.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View tvCheckUpdateView;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // With no explicit root, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing, and the quoted description names the field in
    // that error.
    target.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_check_update, "field 'tvCheckUpdate' and method 'onViewClicked'");
    target.tvCheckUpdate = Utils.castView(view, R.id.tv_check_update, "field 'tvCheckUpdate'", TextView.class);
    tvCheckUpdateView = view;
    // The debouncing listener filters out rapid repeat taps, so a double tap does not start two
    // update checks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.tvUpdataInfo = Utils.findRequiredViewAsType(source, R.id.tv_updata_info, "field 'tvUpdataInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // Because target is nulled on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersionName = null;
    target.tvCheckUpdate = null;
    target.tvUpdataInfo = null;

    // Clearing the listener releases the anonymous listener's hold on the activity.
    tvCheckUpdateView.setOnClickListener(null);
    tvCheckUpdateView = null;
  }
}
