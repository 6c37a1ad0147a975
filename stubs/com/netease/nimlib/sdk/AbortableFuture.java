// Stands in for NetEase NIM SDK's AbortableFuture (IM service, not served here): the answer to a request, decided when
// the request was made and delivered to the callback on the main thread, after the calling code has returned.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class AbortableFuture<T> {
    private final int code;
    private final T result;

    /** code 200 is success with result; any other code is a failure with that code. */
    public AbortableFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public void setCallback(final RequestCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == 200) callback.onSuccess(result);
            else callback.onFailed(code);
        });
    }
}
