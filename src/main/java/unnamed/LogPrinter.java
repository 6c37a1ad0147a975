/*
 * Static entry point: v, d, i, w and e map to logcat priorities and pass the message to every
 * registered LogInitializer. With none added, nothing is printed. ci goes straight to standard
 * output instead.
 */
package unnamed;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志入口：交给所有已添加的格式化器输出
 */
public class LogPrinter {
    /**
     * Copy-on-write lets adapters be added while another thread is iterating in log().
     */
    private static final List<LogInitializer> ADAPTERS = new CopyOnWriteArrayList<>();

    public static void addAdapter(LogInitializer adapter) {
        ADAPTERS.add(adapter);
    }

    private static void log(int priority, String message) {
        for (LogInitializer adapter : ADAPTERS) {
            adapter.log(priority, message);
        }
    }

    public static void v(String message) {
        log(Log.VERBOSE, message);
    }

    public static void d(String message) {
        log(Log.DEBUG, message);
    }

    public static void i(String message) {
        log(Log.INFO, message);
    }

    public static void w(String message) {
        log(Log.WARN, message);
    }

    public static void e(String message) {
        log(Log.ERROR, message);
    }

    /**
     * 输出到控制台（标准输出）
     */
    public static void ci(String message) {
        System.out.println(message);
    }
}
