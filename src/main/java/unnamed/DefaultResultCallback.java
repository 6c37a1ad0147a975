/*
 * Unwraps the HTTP response, so subclasses receive only its parsed result object on success.
 */
package unnamed;

/**
 * 请求回调：成功时直接交出解析好的结果对象，失败、结束等默认不处理
 */
public abstract class DefaultResultCallback extends HttpCallback<Object> {

    public abstract void onSucceed(int what, Object result);

    @Override
    public void onSucceed(int what, HttpResponse<Object> response) {
        onSucceed(what, response.getResult());
    }
}
