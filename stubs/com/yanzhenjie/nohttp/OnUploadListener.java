// Stands in for NoHttp's OnUploadListener: upload progress (0..100) of one Binary, on the main thread.
package com.yanzhenjie.nohttp;

public interface OnUploadListener {

    void onProgress(int what, int progress);
}
