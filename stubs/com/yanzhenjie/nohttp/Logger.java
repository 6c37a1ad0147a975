// Stands in for NoHttp's Logger: writes the library's errors to logcat while debug is on.
package com.yanzhenjie.nohttp;

import android.util.Log;

public final class Logger {

    private static boolean sDebug;
    private static String sTag = "NoHttp";

    private Logger() {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void e(Throwable e) {
        if (sDebug) Log.e(sTag, String.valueOf(e.getMessage()), e);
    }
}
