// Stands in for NoHttp's StorageSpaceNotEnoughError: the download folder has too little free space.
package com.yanzhenjie.nohttp.error;

public class StorageSpaceNotEnoughError extends Exception {

    public StorageSpaceNotEnoughError(String message) {
        super(message);
    }
}
