// Stands in for NoHttp's BasicRequest: what every request carries (URL, method, parameters, headers, timeouts, cancel sign).
package com.yanzhenjie.nohttp;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a request's URL, method, parameters, headers and timeouts, but a new request here starts
 * with zero timeouts rather than NoHttp's configured ones, and addHeader replaces an earlier value
 * for the key instead of adding another.
 */
public abstract class BasicRequest<R extends BasicRequest<R>> {

    private final String url;
    private final RequestMethod requestMethod;
    private final List<Map.Entry<String, Object>> params = new ArrayList<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int connectTimeout;
    private int readTimeout;
    private Object cancelSign;
    private volatile boolean cancelled;

    public BasicRequest(String url, RequestMethod requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    private R addParam(String key, Object value) {
        params.add(new AbstractMap.SimpleEntry<>(key, value));
        return self();
    }

    public R add(String key, String value) {
        return addParam(key, value);
    }

    public R add(String key, int value) {
        return addParam(key, value);
    }

    public R add(String key, long value) {
        return addParam(key, value);
    }

    public R add(String key, float value) {
        return addParam(key, value);
    }

    public R add(String key, Binary binary) {
        return addParam(key, binary);
    }

    public R addHeader(String key, String value) {
        headers.put(key, value);
        return self();
    }

    public R setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return self();
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public R setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return self();
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public R setCancelSign(Object sign) {
        cancelSign = sign;
        return self();
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String url() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public List<Map.Entry<String, Object>> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Called on the worker thread just before the request is sent.
     */
    protected void onPreExecute() {
    }
}
