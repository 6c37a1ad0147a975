// Stands in for NetEase NIM SDK's RequestCallbackWrapper (IM service, not served here): a RequestCallback that gets
// every outcome in one onResult call; code is 200 on success, the failure code otherwise, -1 for an exception.
package com.netease.nimlib.sdk;

public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {
    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T param) {
        onResult(200, param, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onException(Throwable exception) {
        onResult(-1, null, exception);
    }
}
