// Stands in for CheckVersionLib's ForceUpdateListener (com.allenliu.versionchecklib, not served here):
// set for a forced update; called when the user does not update (cancels, or the download fails).
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
