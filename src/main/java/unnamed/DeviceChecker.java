/*
 * Reports whether the build's manufacturer string is HUAWEI, ignoring letter case.
 */
package unnamed;

import android.os.Build;

/**
 * 机型判断：华为手机在 Android 8.0 以上用兼容扫描器扫描
 */
public class DeviceChecker {

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
