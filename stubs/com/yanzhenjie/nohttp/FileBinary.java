// Stands in for NoHttp's FileBinary: sends a file as a multipart part and reports its upload progress.
package com.yanzhenjie.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Posts each new whole upload percent to the main thread, but never calls the listener's start,
 * finish, cancel or error callbacks as NoHttp's FileBinary does.
 */
public class FileBinary implements Binary {

    private final File file;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int what;
    private OnUploadListener uploadListener;

    public FileBinary(File file) {
        this.file = file;
    }

    public void setUploadListener(int what, OnUploadListener uploadListener) {
        this.what = what;
        this.uploadListener = uploadListener;
    }

    @Override
    public String getFileName() {
        return file.getName();
    }

    @Override
    public String getMimeType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        long length = file.length(), written = 0;
        int last = -1;
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
                written += len;
                final int progress = (int) (written * 100 / Math.max(1, length));
                if (uploadListener != null && progress != last) {
                    last = progress;
                    main.post(() -> uploadListener.onProgress(what, progress));
                }
            }
        }
    }

    @Override
    public String toString() {
        return file.getName();
    }
}
