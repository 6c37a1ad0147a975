package unnamed;

/**
 * 构建配置
 */
public final class BuildConfig {
    public static final boolean IS_BETA = AppBuildFlags.IS_BETA;
}
