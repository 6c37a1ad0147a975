/*
 * Compile-time switches for this build. With DEBUG false and IS_BETA true, the ID card result is
 * hidden and the settings entry is shown.
 */
package unnamed;

/**
 * 构建开关（测试版 beta：IS_BETA 打开，DEBUG 关闭）
 */
public class AppBuildFlags {
    public static final boolean DEBUG = false;
    public static final boolean IS_BETA = true;
    public static final boolean isDebug = DEBUG;
    /**
     * 是否显示身份证识别结果
     */
    public static final boolean showIdCardInfo = DEBUG;
    /**
     * 是否显示"我的"页面中的设置入口
     */
    public static final Boolean showSettingsEntry = DEBUG || IS_BETA;
}
