/*
 * Debug-gated logging facade. Every method checks the static isDebug flag and drops the message
 * when it is false, which is its default until some caller sets it. The first group of methods
 * forwards to LogPrinter, and the second calls android.util.Log directly under one fixed tag.
 */
package unnamed;

import android.util.Log;

public class AppLog {
    private  static final String TAG = "FamilyDoctor";
    /**
     * Each call reads this flag fresh, so changing it at runtime takes effect on the next log
     * call.
     */
    public static  boolean isDebug;
    private AppLog() {
        // Throwing here means even a reflective constructor call cannot produce an instance.
        throw new UnsupportedOperationException("cannot be instantiated");
    }
    public static void info(final String msg) {
        if (isDebug){
            LogPrinter.i(msg);
        }
    }
    public static void debug(final String msg) {
        if (isDebug){
            LogPrinter.d(msg);
        }
    }
    public static void error(final String msg) {
        if (isDebug){
            LogPrinter.e(msg);
        }
    }
    public static void verbose(final String msg) {
        if (isDebug){
            LogPrinter.v(msg);
        }
    }
    public static void warn(final String msg) {
        if (isDebug){
            LogPrinter.w(msg);
        }
    }
    public static void infoConsole(final String msg) {
        if (isDebug){
            LogPrinter.ci(msg);
        }
    }
    public static void logInfo(final String msg) {
        if (isDebug){
            Log.i(TAG, msg);
        }
    }

    public static void logDebug(final String msg) {
        if (isDebug){
            Log.d(TAG, msg);
        }
    }

    public static void logVerbose(final String msg) {
        if (isDebug){
            Log.v(TAG, msg);
        }
    }

    public static void logError(final String msg) {
        if (isDebug){
            Log.e(TAG, msg);
        }
    }
    public static void logWarn(final String msg) {
        if (isDebug){
            Log.w(TAG, msg);
        }
    }

}
