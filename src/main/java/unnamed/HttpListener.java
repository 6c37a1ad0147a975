package unnamed;

/**
 * CallServer的请求监听，Kotlin页面以此名称实现
 */
public interface HttpListener<T> extends OnResponseListener2<T> {
}
