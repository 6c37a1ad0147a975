/*
 * Shows short toasts on the main thread from any thread and keeps at most one on screen. init must
 * run before showText or show, because both use the stored application context.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局Toast：在Application中初始化，任意线程调用都在主线程显示，新消息替换正在显示的消息。
 */
public class MessageToast {
    /**
     * Posting to the main looper lets background threads call showText.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Context context;
    private static Toast toast;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static void showText(CharSequence text) {
        HANDLER.post(() -> {
            // Cancelling the previous toast lets a new message replace it at once instead of
            // waiting behind it.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public static void show(int resId) {
        showText(context.getText(resId));
    }
}
