// Stands in for NoHttp's CacheMode: the one mode used here reads the cached body when the request fails.
package com.yanzhenjie.nohttp.rest;

public enum CacheMode {
    REQUEST_NETWORK_FAILED_READ_CACHE
}
