/*
 * Forwards to LogPrinter at verbose and info levels, so the output depends on the adapters added
 * there.
 */
package unnamed;

/**
 * 简单日志：转给LogPrinter
 */
public class LogUtils {

    public static void v(String message) {
        LogPrinter.v(message);
    }

    public static void i(String message) {
        LogPrinter.i(message);
    }
}
