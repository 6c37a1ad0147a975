package unnamed;

/**
 * 调试开关配置
 */
public class FeatureFlags {
    /**
     * 调试模式标志,取自构建配置
     */
    public static boolean debugMode = AppBuildFlags.DEBUG;

    /**
     * 日志输出标志,默认开启
     */
    public static boolean loggingEnabled = true;
}
