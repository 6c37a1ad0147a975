// Stands in for NetEase NIM UIKit's EasyAlertDialogHelper (IM UI kit, not served here): shows a message with one button.
package com.netease.nim.uikit.common.ui.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class EasyAlertDialogHelper {
    /** listener, if any, gets the button when it is pressed; the dialog closes either way. */
    public static void showOneButtonDiolag(Context context, CharSequence title, CharSequence message, CharSequence buttonText,
                                           boolean cancelable, final View.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(buttonText, (dialog, which) -> {
                    if (listener != null) listener.onClick(((AlertDialog) dialog).getButton(which));
                }).show();
    }
}
