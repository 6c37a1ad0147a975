/*
 * Installs a process-wide handler for uncaught exceptions. It writes the thread name and stack
 * trace to a new file under the app's private crash directory, then hands the exception on to the
 * handler installed before it.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃记录：未捕获的异常写入应用私有目录 crash/ 下的日志文件，再交给系统默认处理
 */
public class CrashReporter {

    public static void init(Application application) {
        // Read before replacing it, so the chained handler is the earlier one and not this lambda.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            File dir = new File(application.getFilesDir(), "crash");
            dir.mkdirs();
            String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")))) {
                writer.println("Thread: " + thread.getName());
                throwable.printStackTrace(writer);
            } catch (Exception e) {
                Log.e("CrashReporter", "崩溃日志写入失败", e);
            }
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        });
    }
}
