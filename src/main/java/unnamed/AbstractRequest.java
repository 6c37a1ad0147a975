/*
 * Base for NoHttp requests whose result is an HttpResponse wrapping the value the subclass parses.
 * Before running it records the URL and a query-style copy of the parameters in UserSession. After
 * the body arrives it decodes it as UTF-8 and hands the text to getResult.
 */
package unnamed;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 请求基类：子类把返回的字符串解析成T，解析失败时结果为null
 */
public abstract class AbstractRequest<T> extends Request<HttpResponse<T>> {

    public AbstractRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    protected abstract T getResult(String responseBody) throws Exception;

    /**
     * 记下本次请求的地址和参数，出错时上传（DefaultResponseListener、ExceptionUtil）
     */
    @Override
    protected void onPreExecute() {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, Object> param : getParams())
            params.append(params.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        // These are shared static fields, so each request overwrites the values left by the
        // previous one.
        UserSession.requestUrl = url();
        UserSession.requestParams = params.toString();
        UserSession.uploadData = params.toString();
    }

    @Override
    public HttpResponse<T> parseResponse(Headers responseHeaders, byte[] responseBody) {
        String body = new String(responseBody, StandardCharsets.UTF_8);
        try {
            return new HttpResponse<>(getResult(body));
        } catch (Exception e) {
            AppLog.error("解析数据失败：" + url() + "\n" + body);
            return new HttpResponse<>(null);
        }
    }
}
