/*
 * Holds the permission request codes, the name of the downloaded APK file, and a shared, initially
 * empty array of pending permissions.
 */
package unnamed;

/**
 * 下载配置
 */
public class DownloadConfig {
    public static final int REQUEST_CODE_STORAGE = 10000;
    public static final int REQUEST_CODE_CAMERA = 10001;
    public static final int REQUEST_CODE_INSTALL = 10002;
    public static final String APK_NAME = "FamilyDoctor.apk"; // 需要下载的apk文件名称
    public static String[] pendingPermissions = new String[]{};
}
