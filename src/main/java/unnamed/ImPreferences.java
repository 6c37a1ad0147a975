/*
 * Static holder: setContext keeps the application context, setAccount stores the account, and
 * getNotificationConfig creates one default StatusBarNotificationConfig on first call and returns
 * that same object after that.
 */
package unnamed;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 云信相关的全局数据：上下文、当前账号、默认的状态栏通知配置
 */
public class ImPreferences {
    private static Context context;
    private static String account;
    private static StatusBarNotificationConfig notificationConfig;

    public static void setContext(Context context) {
        ImPreferences.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setAccount(String account) {
        ImPreferences.account = account;
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        if (notificationConfig == null) {
            notificationConfig = new StatusBarNotificationConfig();
        }
        return notificationConfig;
    }
}
