// Stands in for NoHttp's rest.RequestQueue: runs requests on a pool of worker threads and delivers the results on the main looper.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.URLConnectionNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> requests = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-Request");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * A request cancelled before it runs gets no callback; one cancelled while running gets only
     * onFinish after its onStart.
     */
    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        requests.add(request);
        executor.execute(() -> {
            if (!request.isCancelled()) {
                main.post(() -> listener.onStart(what));
                Response<T> response = execute(request);
                main.post(() -> {
                    if (!request.isCancelled()) {
                        if (response.getException() == null) listener.onSucceed(what, response);
                        else listener.onFailed(what, response);
                    }
                    listener.onFinish(what);
                });
            }
            requests.remove(request);
        });
    }

    private <T> Response<T> execute(Request<T> request) {
        // The one cache mode: store every good body, read it back when the request fails.
        DBCacheStore cache = request.getCacheMode() == null ? null : NoHttp.getInitializeConfig().getCacheStore();
        int code = 0;
        Headers headers = new Headers();
        try {
            HttpURLConnection connection = NoHttp.getInitializeConfig().getNetworkExecutor().execute(request);
            code = connection.getResponseCode();
            headers = new Headers(connection.getHeaderFields());
            byte[] body = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            connection.disconnect();
            if (cache != null && code < 400) cache.replace(request.getCacheKey(), body);
            return new Response<>(code, request.parseResponse(headers, body), null);
        } catch (Exception e) {
            Logger.e(e);
            byte[] cached = cache == null ? null : cache.get(request.getCacheKey());
            if (cached != null) {
                try {
                    // The cached body is parsed with the failed call's headers (empty when no
                    // response arrived) and reported as status 200, while NoHttp restores the
                    // headers saved with the cache entry and marks the response as coming from the
                    // cache.
                    return new Response<>(200, request.parseResponse(headers, cached), null);
                } catch (Exception parseError) {
                    Logger.e(parseError);
                }
            }
            return new Response<>(code, null, URLConnectionNetworkExecutor.error(e));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream input = in) {
                byte[] buffer = new byte[8192];
                for (int len; (len = input.read(buffer)) != -1; ) out.write(buffer, 0, len);
            }
        }
        return out.toByteArray();
    }

    public void cancelBySign(Object sign) {
        for (Request<?> request : requests)
            if (sign.equals(request.getCancelSign())) request.cancel();
    }

    public void cancelAll() {
        for (Request<?> request : requests) request.cancel();
    }
}
