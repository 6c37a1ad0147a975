/*
 * Converts dp to whole pixels by screen density, adding 0.5 before truncating; 10dp at density 1.5
 * gives 15.
 */
package unnamed;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

    /**
     * dp转px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
