// Part of the CheckVersionLib stand-in (com.allenliu.versionchecklib, not served here): the screen that hosts the
// update and download dialogs for AVersionService; it closes when they are done. A forced update that is not
// taken closes the app's screens.
package com.allenliu.versionchecklib.core;

import android.app.Activity;
import android.os.Bundle;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;

public class VersionDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIData uiData = UIData.create();
        uiData.setTitle(getIntent().getStringExtra("title"));
        uiData.setContent(getIntent().getStringExtra("content"));
        uiData.setDownloadUrl(getIntent().getStringExtra("downloadUrl"));
        new DownloadBuilder(null, null)
                .setForceUpdateListener(getIntent().getBooleanExtra("isForceUpdate", false) ? this::finishAffinity : null)
                .showVersionDialog(this, uiData);
    }
}
