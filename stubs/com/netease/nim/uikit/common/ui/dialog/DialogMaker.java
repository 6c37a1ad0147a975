// Stands in for NetEase NIM UIKit's DialogMaker (IM UI kit, not served here): the app never shows a progress dialog
// through it, so there is none to dismiss.
package com.netease.nim.uikit.common.ui.dialog;

public class DialogMaker {
    public static void dismissProgressDialog() {
    }
}
