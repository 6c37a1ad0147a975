// Stands in for NoHttp's ServerError: a download got an HTTP error status.
package com.yanzhenjie.nohttp.error;

public class ServerError extends Exception {

    public ServerError(String message) {
        super(message);
    }
}
