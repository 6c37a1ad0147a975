/*
 * Connects a LocalMainFragment to its tab layout, view pager, size label, send view and preview
 * view, all found under a given root view. The send and preview views also receive debounced click
 * listeners, which call the fragment's onViewClicked and tv_preview methods. Those two views are
 * kept in fields so that unbind can remove their listeners. unbind nulls every fragment field that
 * was set here and clears target first, so a second call throws IllegalStateException.
 */
package com.ixrerix.familydoctor.doc.filepick.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class LocalMainFragment_ViewBinding implements Unbinder {
  private LocalMainFragment target;

  private View tvSendView;
  private View tvPreviewView;

  @UiThread
  public LocalMainFragment_ViewBinding(final LocalMainFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required. A missing id or a view of the wrong type stops the binding with an
    // exception that names the field.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tl_myfile, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_myfile, "field 'mViewPager'", ViewPager.class);
    target.tv_all_size = Utils.findRequiredViewAsType(source, R.id.tv_all_size, "field 'tv_all_size'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_send, "field 'tv_send' and method 'onViewClicked'");
    target.tv_send = Utils.castView(view, R.id.tv_send, "field 'tv_send'", TextView.class);
    tvSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    // As with the send view, a single lookup fills the tv_preview field and also becomes the click
    // target for the tv_preview method.
    view = Utils.findRequiredView(source, R.id.tv_preview, "field 'tv_preview' and method 'tv_preview'");
    target.tv_preview = Utils.castView(view, R.id.tv_preview, "field 'tv_preview'", TextView.class);
    tvPreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tv_preview();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.tv_all_size = null;
    target.tv_send = null;
    target.tv_preview = null;

    // Only the two views that got listeners are kept here. The other views are released by nulling
    // the fragment's fields above.
    tvSendView.setOnClickListener(null);
    tvSendView = null;
    tvPreviewView.setOnClickListener(null);
    tvPreviewView = null;
  }
}
