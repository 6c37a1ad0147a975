// Stands in for CheckVersionLib's AVersionService (com.allenliu.versionchecklib, not served here): a started
// service that requests the version URL given in its Intent, hands the reply to onResponses on the main thread,
// and shows the update dialog (through VersionDialogActivity, as a service has no window of its own).
package com.allenliu.versionchecklib.core;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.allenliu.versionchecklib.core.http.HttpHeaders;
import com.allenliu.versionchecklib.core.http.HttpParams;
import com.allenliu.versionchecklib.v2.builder.RequestVersionBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

public abstract class AVersionService extends Service {
    /** Intent extras: the version URL (String), its headers (HttpHeaders) and parameters (HttpParams). */
    public static final String URL = "url", HEADERS = "headers", PARAMS = "params";

    public abstract void onResponses(AVersionService service, String response);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new RequestVersionBuilder().setRequestUrl(intent.getStringExtra(URL))
                .setHttpHeaders((HttpHeaders) intent.getSerializableExtra(HEADERS))
                .setRequestParams((HttpParams) intent.getSerializableExtra(PARAMS))
                .request(new RequestVersionListener() {
                    @Override
                    public UIData onRequestVersionSuccess(String result) {
                        onResponses(AVersionService.this, result);
                        stopSelf(startId);
                        return null;
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {
                        Toast.makeText(AVersionService.this, "检查更新失败，请重试。", Toast.LENGTH_SHORT).show();
                        stopSelf(startId);
                    }
                }).executeMission(this);
        return START_NOT_STICKY;
    }

    /** paramBundle may hold "isForceUpdate": the update dialog then cannot be left without updating. */
    public void showVersionDialog(String downloadUrl, String title, String updateMsg, Bundle paramBundle) {
        startActivity(new Intent(this, VersionDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtras(paramBundle).putExtra("downloadUrl", downloadUrl).putExtra("title", title).putExtra("content", updateMsg));
    }
}
