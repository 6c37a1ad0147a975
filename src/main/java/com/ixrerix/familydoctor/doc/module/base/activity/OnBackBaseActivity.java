/*
 * Base for screens where back means double-press to exit. The first press shows a toast and
 * records the time, and a second press within 2000 ms logs out and exits the app.
 */
package com.ixrerix.familydoctor.doc.module.base.activity;

import android.view.KeyEvent;

import com.ixrerix.familydoctor.doc.APP;

import unnamed.ToastUtils;

public abstract class OnBackBaseActivity extends BaseActivity {

  @Override
  protected abstract int getLayoutResID();

  @Override
  protected abstract void initData();

  @Override
  protected abstract void setListener();

  private long lastExitClickTime = 0L;/** 第一次点击时间 */

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        exit();
        // Returns false without calling super.onKeyDown, so the default back handling never runs.
        return false;
      default:
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void exit() {
    long time= System.currentTimeMillis();
    long diff= time-lastExitClickTime;
    // The timestamp starts at 0, so the first press always takes this branch. For example, presses
    // at t and t+1500 ms exit on the second press, while presses at t and t+2500 ms show the toast
    // again.
    if (diff > 2000) {
      String msg = "再按一次退出程序";
      ToastUtils.showToastMessage(APP.context,msg);
      lastExitClickTime = time;
    } else {
        APP.logout();
        APP.exitApp();
    }
  }
}
