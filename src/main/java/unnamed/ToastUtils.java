package unnamed;

import android.content.Context;
import android.support.annotation.StringRes;

/**
 * Every method forwards to MessageToast. The context arguments are not used.
 */
public class ToastUtils {

    /**
     * Debug variants show nothing until this is set to true, and the flag is process-wide.
     */
    public static boolean isDebug = false;

    private ToastUtils() {
        /* cannot be instantiated **/
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    /***
     * 展示自定义样式Toast
     *
     * @param context 上下文
     * @param message 消息 */
    public static void showToastMessage(Context context, String message) {
        MessageToast.showText(message);
    }

    /***
     * 展示自定义样式Toast
     *
     * @param context 上下文
     * @param resId   资源ID */
    public static void showToastResMessage(Context context, @StringRes int resId) {
        MessageToast.show(resId);
    }

    /**
     * 展示消息
     *
     * @param context 上下文
     * @param message 消息
     */
    public static void showMessage(Context context, String message) {
        MessageToast.showText(message);
    }

    /***
     * 展示自定义样式Toast
     *
     * @param context 上下文
     * @param resId   资源ID */
    public static void showMessageRes(Context context, @StringRes int resId) {
        MessageToast.show(resId);
    }

    /**
     * 展示消息
     *
     * @param message 消息
     */
    public static void showToastNoContext(String message) {
        MessageToast.showText(message);
    }

    /***
     * 展示自定义样式Toast
     *
     * @param resId   资源ID */
    public static void showToastResNoContext(@StringRes int resId) {
        MessageToast.show(resId);
    }

    /**
     * 展示调试消息
     *
     * @param message 消息
     */
    public static void debugToastNoContext(String message) {
        if (isDebug)
            MessageToast.showText(message);
    }

    /**
     * 展示调试消息
     *
     * @param context 上下文
     * @param message 消息
     */
    public static void debugMessage(Context context, String message) {
        if (isDebug)
            MessageToast.showText(message);
    }

    /***
     * 展示自定义样式Toast
     *
     * @param context 上下文
     * @param resId   资源ID */
    public static void debugMessageRes(Context context, @StringRes int resId) {
        if (isDebug)
            MessageToast.show(resId);
    }
}
