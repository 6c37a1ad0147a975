/*
 * JSON request that only passes its URL, method and target class on to JsonRequest.
 */
package unnamed;

import com.yanzhenjie.nohttp.RequestMethod;

/**
 * HttpRequestManager使用的JSON请求
 */
public class BeanRequest<T> extends JsonRequest<T> {

    public BeanRequest(String url, RequestMethod requestMethod, Class<T> clazz) {
        super(url, requestMethod, clazz);
    }
}
