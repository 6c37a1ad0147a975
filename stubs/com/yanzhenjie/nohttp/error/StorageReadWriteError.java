// Stands in for NoHttp's StorageReadWriteError: a download cannot write its file.
package com.yanzhenjie.nohttp.error;

public class StorageReadWriteError extends Exception {

    public StorageReadWriteError(String message) {
        super(message);
    }
}
