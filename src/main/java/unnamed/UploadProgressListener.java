package unnamed;

import com.yanzhenjie.nohttp.OnUploadListener;

/**
 * 文件上传进度（0~100），在主线程回调，what为FileBinary.setUploadListener传入的值
 */
public interface UploadProgressListener extends OnUploadListener {
}
