/*
 * Binds the QRCodeTest activity's text field and three buttons with ButterKnife, and sends clicks
 * on all three buttons to the one onViewClicked method, which tells them apart by the view it
 * receives. The constructor does every lookup and listener setup at once. unbind undoes this and
 * may run only once.
 */
package com.ixrerix.familydoctor.doc.module.qrcode.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class QRCodeTest_ViewBinding implements Unbinder {
  /**
   * Held until unbind. Its becoming null is what marks the bindings as cleared, so a second unbind
   * throws.
   */
  private QRCodeTest target;

  /**
   * Kept only so unbind can detach the listener, which captures target.
   */
  private View viewButton;

  private View viewButton2;

  private View viewButton3;

  @UiThread
  public QRCodeTest_ViewBinding(QRCodeTest target) {
    // Lookups search the window's decor view, so the activity's layout must already be set or the
    // required views are not found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRCodeTest_ViewBinding(final QRCodeTest target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onViewClicked'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    viewButton = view;
    // The debouncing listener filters rapid repeat taps before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button2, "field 'button2' and method 'onViewClicked'");
    target.button2 = Utils.castView(view, R.id.button2, "field 'button2'", Button.class);
    viewButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button3, "field 'button3' and method 'onViewClicked'");
    target.button3 = Utils.castView(view, R.id.button3, "field 'button3'", Button.class);
    viewButton3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QRCodeTest target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.button = null;
    target.button2 = null;
    target.button3 = null;

    // Removing the listeners stops these views from keeping the activity reachable through the
    // captured target.
    viewButton.setOnClickListener(null);
    viewButton = null;
    viewButton2.setOnClickListener(null);
    viewButton2 = null;
    viewButton3.setOnClickListener(null);
    viewButton3 = null;
  }
}
