/*
 * Settings object read by LogInitializer. Each setter returns the same object and build() returns
 * it too, so a builder chain and the resulting config are one instance.
 */
package unnamed;

/**
 * 日志格式配置：是否打印线程、打印几层调用栈、跳过几层、输出方式和标签
 */
public class LogConfig {
    boolean showThreadInfo = true;
    /**
     * Number of caller frames printed above the message; 0 prints none.
     */
    int methodCount = 2;
    int methodOffset;
    /**
     * Defaults to logcat output through LogWriter.
     */
    LogWriter logWriter = new LogWriter();
    String tag = "PRETTY_LOGGER";

    public static LogConfig newBuilder() {
        return new LogConfig();
    }

    public LogConfig showThreadInfo(boolean showThreadInfo) {
        this.showThreadInfo = showThreadInfo;
        return this;
    }

    public LogConfig methodCount(int methodCount) {
        this.methodCount = methodCount;
        return this;
    }

    public LogConfig methodOffset(int methodOffset) {
        this.methodOffset = methodOffset;
        return this;
    }

    public LogConfig logWriter(LogWriter logWriter) {
        this.logWriter = logWriter;
        return this;
    }

    public LogConfig tag(String tag) {
        this.tag = tag;
        return this;
    }

    public LogConfig build() {
        return this;
    }
}
