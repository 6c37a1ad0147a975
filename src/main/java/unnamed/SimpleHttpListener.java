/*
 * Adapts HttpCallback: the response-based onSucceed wraps response.getResult() in an HttpResult
 * and passes it to the abstract overload, which subclasses implement.
 */
package unnamed;

/**
 * HttpRequestManager的请求监听，结果以HttpResult交给onSucceed
 */
public abstract class SimpleHttpListener<T> extends HttpCallback<T> {

    public abstract void onSucceed(int what, HttpResult<T> result);

    @Override
    public void onSucceed(int what, HttpResponse<T> response) {
        onSucceed(what, new HttpResult<>(response.getResult()));
    }
}
