/*
 * Singleton that passes each request and each cancel-by-sign straight to CallServer.INSTANCE.
 */
package unnamed;

import android.content.Context;

/**
 * 通过CallServer的请求队列发送请求
 */
public final class HttpRequestManager {

    public static final HttpRequestManager INSTANCE = new HttpRequestManager();

    private HttpRequestManager() {
    }

    public <T> void request(Context context, String msg, boolean dialogCancelable, int what, AbstractRequest<T> request, HttpListener<T> listener) {
        CallServer.INSTANCE.add(context, msg, dialogCancelable, what, request, listener);
    }

    public void cancelBySign(Object sign) {
        CallServer.INSTANCE.cancelBySign(sign);
    }
}
