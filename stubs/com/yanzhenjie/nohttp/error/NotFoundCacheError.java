// Stands in for NoHttp's NotFoundCacheError: a cache-only read found no cache. The one cache mode used here
// (REQUEST_NETWORK_FAILED_READ_CACHE) reports the network error instead, so nothing here throws it.
package com.yanzhenjie.nohttp.error;

public class NotFoundCacheError extends Exception {
}
