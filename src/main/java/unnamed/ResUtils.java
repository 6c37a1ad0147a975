/*
 * Shortcuts that read strings, drawables, arrays, colors, display metrics and configuration from
 * the application's Resources, reached through APP.getInstance(). dpToPx turns density-independent
 * pixels into whole pixels using the current display density.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ixrerix.familydoctor.doc.APP;

public class ResUtils {

    public static final Resources getResources() {
        // Every helper here goes through this call, so they only work once the APP instance
        // exists.
        return APP.getInstance().getResources();
    }

    public static final String getString(int resId) {
        return getResources().getString(resId);
    }

    public static final Drawable getDrawable(int resId) {
        // Uses the theme-less Resources.getDrawable and getColor calls, so theme attributes in the
        // resource are not resolved.
        return getResources().getDrawable(resId);
    }

    public static final String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    public static final int[] getIntArray(int resId) {
        return getResources().getIntArray(resId);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    /**
     * 资源ID转值
     * @param resId
     * @return
     */
    public static int getColor(int resId){
        return getResources().getColor(resId);
    }
    /**
     *获取ColorStateList
     * @param resId
     * @return
     */
    public static ColorStateList getColorStateList(int resId){
        return getResources().getColorStateList(resId);
    }

    /**
     * dp转像素
     * @param dp
     * @return
     */
    public static final int dpToPx(int dp){
         // applyDimension multiplies dp by the display density, and the int cast drops the
         // fraction; for example, 10 dp at density 2.75 gives 27.5, which becomes 27.
         return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getDisplayMetrics());
    }

    public static final Configuration getConfiguration() {
        return getResources().getConfiguration();
    }
}
