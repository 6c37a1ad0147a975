/*
 * JSON request. The two-argument constructor leaves the method to JsonRequest, and the other
 * passes one explicitly.
 */
package unnamed;

import com.yanzhenjie.nohttp.RequestMethod;

/**
 * JSON请求，未指定请求方式时为GET
 */
public class GetRequest<T> extends JsonRequest<T> {

    public GetRequest(String url, Class<T> clazz) {
        super(url, clazz);
    }

    public GetRequest(String url, RequestMethod requestMethod, Class<T> clazz) {
        super(url, requestMethod, clazz);
    }
}
