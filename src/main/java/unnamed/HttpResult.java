/*
 * Adds no behaviour to HttpResponse; it only gives it another type name.
 */
package unnamed;

/**
 * HttpRequestManager请求的返回数据
 */
public class HttpResult<T> extends HttpResponse<T> {

    public HttpResult(T result) {
        super(result);
    }
}
