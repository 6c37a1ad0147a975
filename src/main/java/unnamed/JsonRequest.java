/*
 * Request whose response body fastjson turns into an instance of clazz; the two-argument
 * constructor uses GET.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * 返回的JSON由fastjson解析成clazz，未指定请求方式时为GET
 */
public class JsonRequest<T> extends AbstractRequest<T> {

    private final Class<T> clazz;

    public JsonRequest(String url, Class<T> clazz) {
        this(url, RequestMethod.GET, clazz);
    }

    public JsonRequest(String url, RequestMethod requestMethod, Class<T> clazz) {
        super(url, requestMethod);
        this.clazz = clazz;
    }

    @Override
    protected T getResult(String responseBody) {
        return JSON.parseObject(responseBody, clazz);
    }
}
