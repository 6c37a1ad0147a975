// Stands in for NoHttp's InitializationConfig: default timeouts, cache and cookie stores, executor and SSL socket factory.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import javax.net.ssl.SSLSocketFactory;

/**
 * Keeps the builder's settings as given, with no defaults filled in at build, so getCacheStore
 * returns null when no store was set, whereas NoHttp's config falls back to a database-backed
 * cache store.
 */
public final class InitializationConfig {

    final Builder builder;

    private InitializationConfig(Builder builder) {
        this.builder = builder;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public DBCacheStore getCacheStore() {
        return builder.cacheStore;
    }

    public URLConnectionNetworkExecutor getNetworkExecutor() {
        return builder.networkExecutor;
    }

    public static final class Builder {
        final Context context;
        int connectionTimeout = 10 * 1000;
        int readTimeout = 10 * 1000;
        DBCacheStore cacheStore;
        DBCookieStore cookieStore;
        URLConnectionNetworkExecutor networkExecutor = new URLConnectionNetworkExecutor();
        SSLSocketFactory sslSocketFactory;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder connectionTimeout(int timeout) {
            connectionTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        public Builder cacheStore(DBCacheStore store) {
            cacheStore = store;
            return this;
        }

        public Builder cookieStore(DBCookieStore store) {
            cookieStore = store;
            return this;
        }

        public Builder networkExecutor(URLConnectionNetworkExecutor executor) {
            networkExecutor = executor;
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory factory) {
            sslSocketFactory = factory;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
