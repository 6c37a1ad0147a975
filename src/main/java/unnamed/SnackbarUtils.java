package unnamed;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.APP;

import java.lang.ref.WeakReference;

/**
 * Snackbar -- SnackbarUtils
 */
public class SnackbarUtils {

    /***
     * 弱引用，防止内存溢出
     */
    private static WeakReference<Snackbar> snackbarRef;

    private SnackbarUtils() {
        /* cannot be instantiated **/
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 短时间展示Snackbar
     *
     * @param view         view
     * @param message      信息
     */
    public static void showShortSnackbar(View view, CharSequence message) {
        // No action is passed, so the last three arguments are ignored and the background is gray.
        showSnackbarInternal(view, message, Snackbar.LENGTH_SHORT, -1, Color.GRAY, null, -1, null);
    }

    /**
     * 长时间展示Snackbar
     *
     * @param view         view
     * @param message      信息
     */
    public static void showLongSnackbar(View view, CharSequence message) {
        showSnackbarInternal(view, message, Snackbar.LENGTH_LONG, -1, Color.GRAY, null, -1, null);
    }

    /**
     * 短时间展示自定义颜色的Snackbar
     *
     * @param view        view
     * @param message     信息
     * @param messageColor    信息字体颜色
     * @param backgroundColor 背景颜色
     */
    public static void showColoredSnackbar(View view, CharSequence message, @ColorInt int messageColor, @ColorInt int backgroundColor) {
        showSnackbarInternal(view, message, Snackbar.LENGTH_SHORT, messageColor, backgroundColor, null, -1, null);
    }

    /**
     * 短时间展示自定义颜色的Snackbar
     *
     * @param view            view
     * @param message         信息
     * @param messageColor        信息字体颜色
     * @param backgroundColor     背景颜色
     * @param actionName      按钮名称
     * @param actionNameColor 按钮颜色
     * @param listener        监听器
     */
    public static void showActionSnackbar(View view, CharSequence message, @ColorInt int messageColor, @ColorInt int backgroundColor, CharSequence actionName, int actionNameColor, View.OnClickListener listener) {
        showSnackbarInternal(view, message, Snackbar.LENGTH_SHORT, messageColor, backgroundColor, actionName, actionNameColor, listener);
    }

    /**
     * 长时间展示自定义颜色的Snackbar
     *
     * @param view        view
     * @param message     信息
     * @param messageColor    信息字体颜色
     * @param backgroundColor 背景颜色
     */
    public static void showLongColoredSnackbar(View view, CharSequence message, @ColorInt int messageColor, @ColorInt int backgroundColor) {
        showSnackbarInternal(view, message, Snackbar.LENGTH_LONG, messageColor, backgroundColor, null, -1, null);
    }

    /**
     * 长时间展示自定义颜色的Snackbar
     *
     * @param view            view
     * @param message         信息
     * @param messageColor        信息字体颜色
     * @param backgroundColor     背景颜色
     * @param actionName      按钮名称
     * @param actionNameColor 按钮颜色
     * @param listener        监听器
     */
    public static void showLongActionSnackbar(View view, CharSequence message, @ColorInt int messageColor, @ColorInt int backgroundColor, CharSequence actionName, int actionNameColor, View.OnClickListener listener) {
        showSnackbarInternal(view, message, Snackbar.LENGTH_LONG, messageColor, backgroundColor, actionName, actionNameColor, listener);
    }

    /**
     * 无限期展示自定义颜色的Snackbar
     *
     * @param view        view
     * @param message     信息
     * @param messageColor    信息字体颜色
     * @param backgroundColor 背景颜色
     */
    public static void showIndefiniteSnackbar(View view, CharSequence message, @ColorInt int messageColor, @ColorInt int backgroundColor) {
        showSnackbarInternal(view, message, Snackbar.LENGTH_INDEFINITE, messageColor, backgroundColor, null, -1, null);
    }

    /**
     * 无限期展示自定义颜色的Snackbar
     *
     * @param view            view
     * @param message         信息
     * @param messageColor        信息字体颜色
     * @param backgroundColor     背景颜色
     * @param actionName      按钮名称
     * @param actionNameColor 按钮颜色
     * @param listener        监听器
     */
    public static void showIndefiniteActionSnackbar(View view, CharSequence message, @ColorInt int messageColor, @ColorInt int backgroundColor, CharSequence actionName, int actionNameColor, View.OnClickListener listener) {
        showSnackbarInternal(view, message, Snackbar.LENGTH_INDEFINITE, messageColor, backgroundColor, actionName, actionNameColor, listener);
    }

    private static void showSnackbarInternal(View view, CharSequence message, int length, @ColorInt int messageColor, @ColorInt int backgroundColor, CharSequence actionName, int actionNameColor, View.OnClickListener listener) {
        if (view != null) {
            // Each call replaces the previous reference. addSnackbarView and dismissSnackbar
            // therefore act only on the most recent snackbar, and only while it has not been
            // collected.
            snackbarRef = new WeakReference<>(Snackbar.make(view, message, length));
            Snackbar snackbar = snackbarRef.get();
            View snackbarView = snackbar.getView();
            ((TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text)).setTextColor(messageColor);
            snackbarView.setBackgroundColor(backgroundColor);
            // 若按钮的名称和监听器都有,则添加按钮
            if (actionName != null && actionName.length() > 0 && listener != null) {
                // actionNameColor takes effect only when an action is added.
                snackbar.setActionTextColor(actionNameColor);
                snackbar.setAction(actionName, listener);
            }
            snackbar.show();
        } else {
            // Without a view this falls back to a plain toast on the application context. Length,
            // colours and action are dropped, and a null message throws at toString().
            ToastUtils.showMessage(APP.context, message.toString());
        }

    }

    /**
     * 添加自定义的布局
     *
     * @param layout 布局文件
     * @param index  位置
     */
    public static void addSnackbarView(int layout, int index) {
        // Acts on the last snackbar shown through this class. Does nothing if there is none or it
        // has been collected.
        Snackbar snackbar = snackbarRef != null ? snackbarRef.get() : null;
        if (snackbar != null) {
            View snackbarView = snackbar.getView();
            // The cast relies on Snackbar.getView() returning a SnackbarLayout. index is the child
            // position, so 0 places the view before the message text.
            Snackbar.SnackbarLayout layoutView = (Snackbar.SnackbarLayout) snackbarView;
            View addView = LayoutInflater.from(snackbarView.getContext()).inflate(layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            layoutView.addView(addView, index, params);
        }
    }

    /**
     * 关闭当前展示的Snackbar
     */
    public static void dismissSnackbar() {
        if (snackbarRef != null && snackbarRef.get() != null) {
            snackbarRef.get().dismiss();
            // Clearing the reference makes later addSnackbarView calls no-ops until another
            // snackbar is shown.
            snackbarRef = null;
        }
    }

}
