/*
 * Holds one parsed result, set once in the constructor.
 */
package unnamed;

/**
 * 解析后的返回数据，解析失败时result为null
 */
public class HttpResponse<T> {

    private final T result;

    public HttpResponse(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
