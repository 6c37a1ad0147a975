/*
 * Stores the IM notification settings in a private SharedPreferences file named
 * nim_user_preferences, opened through the context that ImPreferences holds. The status bar
 * configuration is kept as a JSON string and converted with fastjson on every read and write.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 云信消息提醒的用户设置：是否提醒、状态栏通知配置，保存在 SharedPreferences
 */
public class NotificationPrefs {
    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    private static final String KEY_STATUS_CONFIG = "status_bar_notification_config";

    private static SharedPreferences preferences() {
        return ImPreferences.getContext().getSharedPreferences("nim_user_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getNotificationToggle() {
        // Notifications count as switched on until a value is stored.
        return preferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    /**
     * 未保存过时返回null
     */
    public static StatusBarNotificationConfig getStatusConfig() {
        String json = preferences().getString(KEY_STATUS_CONFIG, null);
        return json == null ? null : JSON.parseObject(json, StatusBarNotificationConfig.class);
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a following getStatusConfig already sees the new value.
        preferences().edit().putString(KEY_STATUS_CONFIG, JSON.toJSONString(config)).apply();
    }
}
