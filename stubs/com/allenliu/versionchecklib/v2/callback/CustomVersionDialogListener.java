// Stands in for CheckVersionLib's CustomVersionDialogListener (com.allenliu.versionchecklib, not served here):
// builds the app's own update dialog; its views with the ids versionchecklib_version_dialog_commit and
// versionchecklib_version_dialog_cancel start the download and cancel.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
