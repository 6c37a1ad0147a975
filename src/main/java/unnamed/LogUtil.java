/*
 * Writes debug output to logcat under a tag the caller chooses.
 */
package unnamed;

import android.util.Log;

/**
 * 带标签的调试日志
 */
public class LogUtil {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
