/*
 * Static screen and thread helpers backed by shared mutable fields. init must run first: it stores
 * density, fills displayMetrics and screenSize through initDisplayMetrics, and caches
 * statusBarHeight. Until then density is 1, so dp2px returns unscaled values, and the other fields
 * keep their empty defaults. The remaining methods pick a storage directory, read the SDK level,
 * post work to the main looper and read system bar heights from framework resources.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.io.File;

/**
 * 与窗口,屏幕相关的一些方法组成的类.
 */
public class ScreenUtils {

    /**
     * Set by init from the context's display metrics and read by dp2px.
     */
    public static float density = 1;

    public static Point screenSize = new Point();

    public static DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Bound to the main looper, so work posted through it runs on the UI thread whichever thread
     * posts it.
     */
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static int statusBarHeight = 0;

    private ScreenUtils() {
    }

    /**
     * 获取app存储的根目录.
     *
     * @param context android上下文对象.
     * @return app的根目录.
     */
    public static File getStorageDir(Context context) {
        File dir;
        // Uses the shared external storage root when it is mounted, otherwise the app's private
        // files directory.
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory();
        } else {
            dir = context.getApplicationContext().getFilesDir();
        }
        return dir;
    }

    /**
     * 像素/密度单位转换.
     */
    public static int dp2px(float dpValue) {
        if (dpValue == 0) {
            return 0;
        } else {
            // Rounds up, e.g. 3dp at density 1.5 is 4.5 and becomes 5, so any positive size gives
            // at least 1px.
            return (int) Math.ceil(dpValue * ScreenUtils.density);
        }
    }

    /**
     * 初始化设备屏幕的DisplayMetrics.
     */
    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        initDisplayMetrics(context);
        // Reads system resources only, so it does not depend on the two steps above.
        statusBarHeight = getSystemStatusBarHeight();
    }

    /**
     * 初始化设备屏幕的DisplayMetrics.
     */
    public static void initDisplayMetrics(Context context) {
        try {
            final WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                final Display display = wm.getDefaultDisplay();
                if (display != null) {
                    display.getMetrics(displayMetrics);
                    display.getSize(screenSize);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Swaps so that heightPixels is the larger side, e.g. a landscape 1920x1080 is stored as
        // width 1080, height 1920; both fields therefore hold portrait figures whatever the
        // current orientation.
        if (displayMetrics != null && displayMetrics.heightPixels < displayMetrics.widthPixels) {
            int temp = displayMetrics.heightPixels;
            displayMetrics.heightPixels = displayMetrics.widthPixels;
            displayMetrics.widthPixels = temp;
        }
        if (screenSize != null && screenSize.y < screenSize.x) {
            int temp = screenSize.y;
            screenSize.y = screenSize.x;
            screenSize.x = temp;
        }
    }

    /**
     * 获得Android的SDK版本名字.
     */
    public static String getSdkVersionName() {
        try {
            // If reading the string field throws, falls back to the integer level as text.
            return Build.VERSION.SDK;
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(getSdkVersionInt());
        }
    }

    /**
     * 获得Android的SDK版本号.
     */
    public static int getSdkVersionInt() {
        try {
            return android.os.Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 在主线程执行.
     */
    public static void runOnUiThread(Runnable r) {
        postOnUiThread(r, 0);
    }

    /**
     * 在主线程执行.
     *
     * @param delay 延迟时间.
     */
    public static void postOnUiThread(Runnable r, long delay) {
        // A zero delay posts at once; any other value, in milliseconds, goes to postDelayed.
        if (delay == 0) {
            uiHandler.post(r);
        } else {
            uiHandler.postDelayed(r, delay);
        }
    }

    /**
     * 从主线程移除.
     */
    public static void removeFromUiThread(Runnable r) {
        if (r != null) {
            uiHandler.removeCallbacks(r);
        }
    }

    /**
     * 获取系统默认状态栏高度
     */
    public static int getSystemStatusBarHeight() {
        int resourceId =
                Resources
                        .getSystem()
                        .getIdentifier(
                                "status_bar_height",
                                "dimen",
                                "android"
                        );
        // Reads from the system's own resources rather than the app's, so no context is needed;
        // getDimensionPixelSize rounds to whole pixels.
        return Resources.getSystem().getDimensionPixelSize(resourceId);
    }

    /**
     * 获取底部虚拟按键高度
     */
    public static int getNavigationBarHeight(Context context) {
        final boolean on_screen_menu_key = ViewConfiguration.get(context).hasPermanentMenuKey();
        final boolean device_has_back_key = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        int navigationBarHeight = 0;
        // Height is looked up only when the device has neither a permanent menu key nor a hardware
        // back key, which is taken to mean on-screen navigation; otherwise 0 is returned.
        if (!on_screen_menu_key && !device_has_back_key) {
            Resources resources = context.getResources();
            int id = resources.getIdentifier(
                    "navigation_bar_height",
                    "dimen",
                    "android"
            );
            navigationBarHeight = resources.getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

}
