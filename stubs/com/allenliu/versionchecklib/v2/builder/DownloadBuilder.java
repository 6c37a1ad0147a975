// Stands in for CheckVersionLib's DownloadBuilder (com.allenliu.versionchecklib, not served here):
// runs the version request, shows the update dialog (the app's own or a plain AlertDialog) and downloads
// the new version into the download directory with a progress dialog.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.allenliu.versionchecklib.core.VersionDialogActivity;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadBuilder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RequestVersionBuilder requestVersionBuilder;
    private final RequestVersionListener requestVersionListener;
    private String downloadAPKPath;
    private boolean forceRedownload;
    private ForceUpdateListener forceUpdateListener;
    private CustomVersionDialogListener customVersionDialogListener;
    private CustomDownloadingDialogListener customDownloadingDialogListener;

    /** With no request builder, only showVersionDialog is used. */
    public DownloadBuilder(RequestVersionBuilder requestVersionBuilder, RequestVersionListener requestVersionListener) {
        this.requestVersionBuilder = requestVersionBuilder;
        this.requestVersionListener = requestVersionListener;
    }

    public DownloadBuilder setDownloadAPKPath(String downloadAPKPath) {
        this.downloadAPKPath = downloadAPKPath;
        return this;
    }

    /** Downloads again even when the file is already in the download directory. */
    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener customVersionDialogListener) {
        this.customVersionDialogListener = customVersionDialogListener;
        return this;
    }

    public DownloadBuilder setCustomDownloadingDialogListener(CustomDownloadingDialogListener customDownloadingDialogListener) {
        this.customDownloadingDialogListener = customDownloadingDialogListener;
        return this;
    }

    /** Sends the version request in the background; the listener gets the reply on the main thread. */
    public void executeMission(Context context) {
        new Thread(() -> {
            try {
                String result = requestVersionBuilder.send();
                mainHandler.post(() -> {
                    UIData uiData = requestVersionListener.onRequestVersionSuccess(result);
                    if (uiData != null) showVersionDialog(context, uiData);
                });
            } catch (IOException e) {
                mainHandler.post(() -> requestVersionListener.onRequestVersionFailure(e.toString()));
            }
        }, "versionchecklib-request").start();
    }

    public void showVersionDialog(Context context, UIData uiData) {
        if (customVersionDialogListener == null) {
            new AlertDialog.Builder(context).setTitle(uiData.getTitle()).setMessage(uiData.getContent()).setCancelable(false)
                    .setPositiveButton("立即更新", (dialog, which) -> download(context, uiData))
                    .setNegativeButton("取消", (dialog, which) -> onNotUpdated(context))
                    .show();
            return;
        }
        Dialog dialog = customVersionDialogListener.getCustomVersionDialog(context, uiData);
        dialog.setOnCancelListener(d -> onNotUpdated(context));
        dialog.show();
        View commit = dialog.findViewById(context.getResources().getIdentifier("versionchecklib_version_dialog_commit", "id", context.getPackageName()));
        View cancel = dialog.findViewById(context.getResources().getIdentifier("versionchecklib_version_dialog_cancel", "id", context.getPackageName()));
        if (commit != null) commit.setOnClickListener(v -> {
            dialog.dismiss();
            download(context, uiData);
        });
        if (cancel != null) cancel.setOnClickListener(v -> dialog.cancel());
    }

    private void download(Context context, UIData uiData) {
        File dir = downloadAPKPath != null ? new File(downloadAPKPath) : context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String name = Uri.parse(uiData.getDownloadUrl()).getLastPathSegment();
        File file = new File(dir, name != null ? name : "update.apk");
        if (file.exists() && !forceRedownload) {
            onDownloaded(context, file);
            return;
        }
        Dialog dialog;
        if (customDownloadingDialogListener != null) {
            dialog = customDownloadingDialogListener.getCustomDownloadingDialog(context, 0, uiData);
        } else {
            // This stub shows download progress only in this dialog, whereas CheckVersionLib by
            // default also posts a download notification.
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("正在下载…");
            progressDialog.setCancelable(false);
            dialog = progressDialog;
        }
        dialog.show();
        new Thread(() -> {
            try {
                dir.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(uiData.getDownloadUrl()).openConnection();
                if (connection.getResponseCode() / 100 != 2) throw new IOException("HTTP " + connection.getResponseCode());
                long total = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int shown = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != shown) {
                            shown = progress;
                            mainHandler.post(() -> showProgress(dialog, progress, uiData));
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                mainHandler.post(() -> {
                    dialog.dismiss();
                    onDownloaded(context, file);
                });
            } catch (IOException e) {
                file.delete();
                mainHandler.post(() -> {
                    dialog.dismiss();
                    Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_LONG).show();
                    onNotUpdated(context);
                });
            }
        }).start();
    }

    private void showProgress(Dialog dialog, int progress, UIData uiData) {
        if (customDownloadingDialogListener != null) {
            customDownloadingDialogListener.updateUI(dialog, progress, uiData);
        } else {
            ((ProgressDialog) dialog).setProgress(progress);
        }
    }

    /**
     * When the download finishes, or the file is already there, this stub only shows the file's
     * path in a toast and closes the host screen, whereas CheckVersionLib's DownloadBuilder goes
     * on to open the system installer for the APK.
     */
    private void onDownloaded(Context context, File file) {
        Toast.makeText(context, "下载完成：" + file.getPath(), Toast.LENGTH_LONG).show();
        finish(context);
    }

    private void onNotUpdated(Context context) {
        if (forceUpdateListener != null) forceUpdateListener.onShouldForceUpdate();
        finish(context);
    }

    /** The screen that only hosts the dialogs for AVersionService closes with them. */
    private static void finish(Context context) {
        if (context instanceof VersionDialogActivity) ((Activity) context).finish();
    }
}
