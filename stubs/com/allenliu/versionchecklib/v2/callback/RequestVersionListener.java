// Stands in for CheckVersionLib's RequestVersionListener (com.allenliu.versionchecklib, not served here):
// gets the version reply on the main thread and returns what the update dialog shows (null: no update).
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
