/*
 * A spinner dialog with a message. The caller decides whether the back key may cancel it.
 */
package com.ixrerix.familydoctor.doc.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 转圈加提示文字的等待对话框
 */
public class BaseDialog extends ProgressDialog {

    public BaseDialog(Context context, String message, boolean cancelable) {
        super(context);
        setMessage(message);
        setCancelable(cancelable);
        // Touching outside never dismisses the dialog, even when it is cancelable.
        setCanceledOnTouchOutside(false);
    }
}
