/*
 * Colors the status bar in ways that depend on API level. On 21 and above it sets the window's
 * status bar color and lets the content fit system windows. On 19 and 20 it imitates a colored
 * bar: it inserts a bar-height View at the top of the decor view, pushes the content down by the
 * same margin and sets the decor view's tag to true. restoreStatusBar undoes either form, and on
 * 19–20 it relies on that tag to know whether the inserted view exists, so the two methods work as
 * a pair. Below 19, setStatusBarColor changes nothing.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarUtils {
    /**
     * Alpha out of 255 that blendColor uses to darken toward black; 112 keeps about 56% of each
     * channel.
     */
    public static final int DEFAULT_ALPHA = 112;
    /**
     * Zero in every channel, including alpha.
     */
    public static final int TRANSPARENT_COLOR = Color.parseColor("#00000000");

    @TargetApi(19)
    public static void setTranslucentStatusBar(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            // On 19+ the translucent-status flag lets content draw under the status bar.
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }

        // Runs on every version; the color parameter is a color resource id resolved through
        // getColor, and it tints both the status and navigation bars.
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        //设置颜色
        tintManager.setTintColor(activity.getResources().getColor(color));
    }

    public static void setStatusBarColorWithAlpha(Activity activity, int color, int alpha) {
        // The input color's own alpha is dropped, and the blended result is opaque.
        int blended = blendColor(color, alpha);
        setStatusBarColor(activity, blended);
    }

    public static void setStatusBarColor(final Activity activity, int statusColor) {

        Window window = activity.getWindow();
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21) {
                // On 21+ the translucent flag added just above is cleared again, since
                // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
                // and translucency off.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusColor);
                View contentChild = contentView.getChildAt(0);
                if (contentChild != null) {
                    // Fitting system windows pads the content so it sits below the now opaque bar.
                    ViewCompat.setFitsSystemWindows(contentChild, true);
                }
            } else {
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                // A true tag means a fake bar view is already at index 0 of the decor view, so it
                // is only recolored rather than adding a second view and shifting the content
                // again.
                if (decorView.getTag() != null
                        && decorView.getTag() instanceof Boolean
                        && (boolean) decorView.getTag()) {
                    View mChildView = decorView.getChildAt(0);
                    if (mChildView != null) {
                        mChildView.setBackgroundColor(statusColor);
                    }
                } else {
                    int statusBarHeight = getStatusBarHeight(activity);
                    View contentChild = contentView.getChildAt(0);
                    if (contentChild != null) {
                        ViewCompat.setFitsSystemWindows(contentChild, false);
                        FrameLayout.LayoutParams lp =
                                (FrameLayout.LayoutParams) contentChild.getLayoutParams();
                        // Adds to the margin rather than setting it, so an existing margin is
                        // kept, e.g. 10px plus a 72px bar gives 82px; the cast expects the content
                        // child to use FrameLayout params.
                        lp.topMargin += statusBarHeight;
                        contentChild.setLayoutParams(lp);
                    }
                    View statusBarView = new View(activity);
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    statusBarHeight
                            );

                    lp.gravity = Gravity.TOP;
                    statusBarView.setLayoutParams(lp);
                    statusBarView.setBackgroundColor(statusColor);
                    // Index 0 is where restoreStatusBar looks for the view, and the tag records
                    // that it was added.
                    decorView.addView(statusBarView, 0);
                    decorView.setTag(true);
                }
            }
        }
    }

    public static void resetStatusBar(Activity activity) {
        restoreStatusBar(activity, false);
    }

    public static void restoreStatusBar(Activity activity, boolean makeTransparent) {
        Window window = activity.getWindow();
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View contentChild = contentView.getChildAt(0);
        if (contentChild != null) {
            // The content stops fitting system windows so it can extend under the bar.
            ViewCompat.setFitsSystemWindows(contentChild, false);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = getStatusBarHeight(activity);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Transparent mode drops translucency and sets a fully transparent color;
                // otherwise the bar stays translucent and gets blendColor(TRANSPARENT_COLOR,
                // DEFAULT_ALPHA), which is opaque black 0xFF000000.
                if (makeTransparent) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(TRANSPARENT_COLOR);
                } else {
                    window.setStatusBarColor(blendColor(TRANSPARENT_COLOR, DEFAULT_ALPHA));
                }
                if (contentChild != null) {
                    // Asks for window insets to be dispatched again so the fitsSystemWindows
                    // change above takes effect.
                    ViewCompat.requestApplyInsets(contentChild);
                }
            } else {
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                if (decorView.getTag() != null
                        && decorView.getTag() instanceof Boolean
                        && (boolean) (decorView.getTag())) {
                    // the status bar view was added to the decor view
                    decorView.removeView(decorView.getChildAt(0));
                    FrameLayout.LayoutParams childLp;
                    View contentChild2 = contentView.getChildAt(0);
                    if (contentChild2 != null) {
                        childLp = (FrameLayout.LayoutParams)
                                contentChild2.getLayoutParams();
                        // Subtracts only when the margin is at least the bar height, so the margin
                        // never goes negative.
                        if (childLp != null && childLp.topMargin >= statusBarHeight) {
                            childLp.topMargin -= statusBarHeight;
                            contentChild2.setLayoutParams(childLp);
                        }
                    }
                    // Clearing the tag lets a later setStatusBarColor insert the bar view again.
                    decorView.setTag(false);
                }
            }
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId =
                context.getResources().getIdentifier(
                        "status_bar_height",
                        "dimen",
                        "android"
                );
        if (resourceId > 0) {
            // Stays 0 when the resource id is not found; getDimensionPixelOffset truncates to
            // whole pixels, whereas ScreenUtils.getSystemStatusBarHeight rounds.
            result = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    private static int blendColor(int color, int alpha) {
        // a is the share of each channel kept, e.g. alpha 112 gives about 0.561, so red 200
        // becomes (int)(112.16 + 0.5) = 112.
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        // Alpha is always set to 0xff, so the result is fully opaque.
        return 0xff << 24 | (red << 16) | (green << 8) | blue;
    }
}
