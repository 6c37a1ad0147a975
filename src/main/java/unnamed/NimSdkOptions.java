/*
 * Supplies the IM SDK's initialization options, here a default SDKOptions, and a cache directory
 * path.
 */
package unnamed;

import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;

import java.io.File;

/**
 * 云信SDK的初始化选项和缓存目录
 */
public class NimSdkOptions {

    public static SDKOptions getSDKOptions(Context context) {
        return new SDKOptions();
    }

    /**
     * 应用缓存目录：优先外部存储上的私有缓存目录
     */
    public static String getAppCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache directory is used then.
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}
