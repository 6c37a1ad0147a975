/*
 * Connects an AllMainFragment to the views under a given root and later disconnects them. The
 * constructor finds each required view by id, stores the total-size and send text views on the
 * fragment, and gives four views click listeners that call the fragment's handlers. It keeps those
 * four views in fields so that unbind can remove their listeners. unbind nulls the fragment's
 * fields and may run only once per binding; a second call throws.
 */
package com.ixrerix.familydoctor.doc.filepick.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class AllMainFragment_ViewBinding implements Unbinder {
  private AllMainFragment target;

  private View tvSendView;
  private View rlMobileMemoryView;
  private View rlExtendedMemoryView;
  private View rlSdCardView;

  @UiThread
  public AllMainFragment_ViewBinding(final AllMainFragment target, View source) {
    this.target = target;

    View view;
    target.tv_all_size = Utils.findRequiredViewAsType(source, R.id.tv_all_size, "field 'tv_all_size'", TextView.class);
    // One lookup of the send view serves two purposes: it fills the fragment field and it becomes
    // the click target for onViewClicked.
    view = Utils.findRequiredView(source, R.id.tv_send, "field 'tv_send' and method 'onViewClicked'");
    target.tv_send = Utils.castView(view, R.id.tv_send, "field 'tv_send'", TextView.class);
    tvSendView = view;
    // The debouncing listener ignores extra clicks that arrive while an earlier click is still
    // being handled, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    // The three storage rows are bound only for clicks. No fragment field receives them, so unbind
    // detaches only their listeners.
    view = Utils.findRequiredView(source, R.id.rl_mobile_memory, "method 'rl_mobile_memory'");
    rlMobileMemoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rl_mobile_memory();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_extended_memory, "method 'rl_extended_memory'");
    rlExtendedMemoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rl_extended_memory();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sd_card, "method 'rl_sd_card'");
    rlSdCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rl_sd_card();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AllMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before any other step makes a repeated unbind fail at the null check above
    // instead of touching views that are already cleared.
    this.target = null;

    target.tv_all_size = null;
    target.tv_send = null;

    // Removing each listener releases the anonymous listener's reference to the fragment. Nulling
    // the field drops this binding's reference to the view.
    tvSendView.setOnClickListener(null);
    tvSendView = null;
    rlMobileMemoryView.setOnClickListener(null);
    rlMobileMemoryView = null;
    rlExtendedMemoryView.setOnClickListener(null);
    rlExtendedMemoryView = null;
    rlSdCardView.setOnClickListener(null);
    rlSdCardView = null;
  }
}
