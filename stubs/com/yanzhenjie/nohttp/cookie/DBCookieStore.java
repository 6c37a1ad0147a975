// Stands in for NoHttp's DBCookieStore: keeps the server's cookies in memory (java.net.CookieManager) for the app's lifetime.
package com.yanzhenjie.nohttp.cookie;

import android.content.Context;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class DBCookieStore {

    private final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private boolean enable = true;

    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public CookieManager getCookieManager() {
        return enable ? cookieManager : null;
    }
}
