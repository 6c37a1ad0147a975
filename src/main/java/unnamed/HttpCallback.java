/*
 * Adapter whose onFailed, onFinish and onDialogCancel do nothing, so a subclass supplies only the
 * success handler.
 */
package unnamed;

/**
 * 只需实现onSucceed的请求监听，其余回调默认不处理
 */
public abstract class HttpCallback<T> implements HttpListener<T> {

    @Override
    public void onFailed(int what) {
    }

    @Override
    public void onFinish(int what) {
    }

    @Override
    public void onDialogCancel() {
    }

    /**
     * 请求所属页面的标记，子类可覆写；请求本身按setCancelSign取消
     */
    public Object getCancelTag() {
        return null;
    }
}
