/*
 * Each call builds one text block: an optional thread line, then up to methodCount caller frames,
 * then the message. The block goes to the configured LogWriter under the configured tag.
 */
package unnamed;

/**
 * 按配置格式化一条日志：线程名、调用位置（跳过日志类自身和配置的层数），再交给输出方式
 */
public class LogInitializer {
    private final LogConfig config;

    public LogInitializer(LogConfig config) {
        this.config = config;
    }

    void log(int priority, String message) {
        StringBuilder builder = new StringBuilder();
        if (config.showThreadInfo) {
            builder.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        // A fresh Throwable captures the current stack; index 0 is this method.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        int start = 0;
        // Skips leading frames from the logging classes so counting starts at the code that
        // logged.
        while (start < trace.length && isLogClass(trace[start].getClassName())) {
            start++;
        }
        start += config.methodOffset;
        // Goes from the outermost chosen frame down to the nearest caller: with methodCount 2 and
        // start at Foo.bar called by Foo.baz, it prints Foo.baz, then Foo.bar. A start past the
        // end of the stack prints no frames.
        for (int i = Math.min(trace.length, start + config.methodCount) - 1; i >= start; i--) {
            StackTraceElement element = trace[i];
            builder.append(element.getClassName()).append('.').append(element.getMethodName())
                    .append(" (").append(element.getFileName()).append(':').append(element.getLineNumber()).append(")\n");
        }
        config.logWriter.log(priority, config.tag, builder.append(message).toString());
    }

    private static boolean isLogClass(String className) {
        // Compares exact class names, so frames from nested or anonymous classes of these are not
        // skipped.
        return className.equals(LogInitializer.class.getName()) || className.equals(LogPrinter.class.getName())
                || className.equals(AppLog.class.getName()) || className.equals(LogUtils.class.getName());
    }
}
