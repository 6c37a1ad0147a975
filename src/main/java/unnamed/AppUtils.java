/*
 * Thin static wrappers for showing a toast without a Context and for counting Umeng events.
 */
package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AppUtils {

    public static void showToast(String msg) {
        ToastUtils.showToastNoContext(msg);
    }

    /**
     * 统计事件
     */
    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
