// Stands in for NoHttp's download.DownloadQueue: downloads into a file on worker threads, callbacks on the main looper.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.URLConnectionNetworkExecutor;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {

    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<DownloadRequest> requests = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-Download");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void add(int what, DownloadRequest request, DownloadListener listener) {
        requests.add(request);
        executor.execute(() -> {
            try {
                download(what, request, listener);
            } catch (Exception e) {
                Logger.e(e);
                main.post(() -> listener.onDownloadError(what, URLConnectionNetworkExecutor.error(e)));
            }
            requests.remove(request);
        });
    }

    /**
     * The file is written as "name.nohttp" and renamed when complete; with isRange a partial one is
     * resumed when the server answers 206. An existing file is kept (and reported finished) unless
     * isDeleteOld.
     */
    private void download(int what, DownloadRequest request, DownloadListener listener) throws Exception {
        File file = new File(request.fileFolder, request.fileName);
        File temp = new File(request.fileFolder, request.fileName + ".nohttp");
        if (request.isCancelled()) {
            main.post(() -> listener.onCancel(what));
            return;
        }
        if (file.exists() && !request.isDeleteOld) {
            main.post(() -> listener.onFinish(what, file.getAbsolutePath()));
            return;
        }
        if (request.isRange && temp.length() > 0) request.addHeader("Range", "bytes=" + temp.length() + "-");
        HttpURLConnection connection = NoHttp.getInitializeConfig().getNetworkExecutor().execute(request);
        int code = connection.getResponseCode();
        if (code >= 400) throw new ServerError("The server responded " + code + ".");
        boolean isResume = code == 206;
        long rangeSize = isResume ? temp.length() : 0;
        long contentLength = connection.getContentLength();
        long allCount = contentLength < 0 ? 0 : rangeSize + contentLength;
        File folder = new File(request.fileFolder);
        if (!folder.isDirectory() && !folder.mkdirs()) throw new StorageReadWriteError("Cannot create " + folder + ".");
        if (contentLength > folder.getUsableSpace()) throw new StorageSpaceNotEnoughError("Not enough space in " + folder + ".");
        Headers headers = new Headers(connection.getHeaderFields());
        main.post(() -> listener.onStart(what, isResume, rangeSize, headers, allCount));

        long count = rangeSize, start = System.nanoTime();
        int last = -1;
        try (InputStream in = connection.getInputStream(); OutputStream out = open(temp, isResume)) {
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1; ) {
                if (request.isCancelled()) {
                    main.post(() -> listener.onCancel(what));
                    return;
                }
                try {
                    out.write(buffer, 0, len);
                } catch (IOException e) {
                    throw new StorageReadWriteError(e.getMessage());
                }
                count += len;
                int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                if (progress != last) {
                    last = progress;
                    long speed = (count - rangeSize) * 1000000000L / Math.max(1, System.nanoTime() - start);
                    main.post(() -> listener.onProgress(what, progress, allCount, speed));
                }
            }
        } finally {
            connection.disconnect();
        }
        if ((file.exists() && !file.delete()) || !temp.renameTo(file))
            throw new StorageReadWriteError("Cannot save " + file + ".");
        main.post(() -> listener.onFinish(what, file.getAbsolutePath()));
    }

    private static OutputStream open(File temp, boolean append) throws StorageReadWriteError {
        try {
            return new FileOutputStream(temp, append);
        } catch (IOException e) {
            throw new StorageReadWriteError(e.getMessage());
        }
    }

    public void cancelBySign(Object sign) {
        for (DownloadRequest request : requests)
            if (sign.equals(request.getCancelSign())) request.cancel();
    }

    public void cancelAll() {
        for (DownloadRequest request : requests) request.cancel();
    }

    /**
     * Stops the queue's work: every queued and running download is cancelled.
     */
    public void stop() {
        // This only cancels what is queued or running: the thread pool keeps going and later add
        // calls still download, whereas NoHttp's own stop() also halts the queue's dispatcher
        // threads.
        cancelAll();
    }
}
