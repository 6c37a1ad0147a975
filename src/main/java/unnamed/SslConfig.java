/*
 * Holds one shared SSLContext, taken from SSLContext.getDefault when the class loads.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * HTTPS配置：使用系统默认的证书信任
 */
public final class SslConfig {

    public static final SSLContext sslHolder = defaultContext();

    private SslConfig() {
    }

    private static SSLContext defaultContext() {
        try {
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            // The failure is rethrown unchecked, so class initialization fails instead of leaving
            // sslHolder null.
            throw new IllegalStateException(e);
        }
    }
}
