// Stands in for NoHttp's rest.Request: a request whose response body is parsed into T by the subclass.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

public abstract class Request<T> extends BasicRequest<Request<T>> {

    private String cacheKey;
    /**
     * Null here means no caching at all; NoHttp's own requests default to CacheMode.DEFAULT, which
     * follows the HTTP cache headers.
     */
    private CacheMode cacheMode;

    public Request(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    public Request<T> setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public String getCacheKey() {
        return cacheKey != null ? cacheKey : url() + getParams();
    }

    public Request<T> setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;
}
