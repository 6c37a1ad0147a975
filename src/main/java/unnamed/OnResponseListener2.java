/*
 * Callbacks for one request; every callback except onDialogCancel receives the what code that
 * identifies the request.
 */
package unnamed;

/**
 * 网络请求结果监听（由DefaultResponseListener在主线程回调）
 */
public interface OnResponseListener2<T> {

    void onSucceed(int what, HttpResponse<T> response);

    void onFailed(int what);

    void onFinish(int what);

    /**
     * 用户取消了请求进度框
     */
    void onDialogCancel();
}
