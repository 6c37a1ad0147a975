// Stands in for NetEase NIM SDK's NIMClient (IM service, not served here): no server is reached; the services answer
// from what the app told them in this run (login in AuthService, friends in FriendService).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    static {
        services.put(AuthService.class, new AuthService());
        services.put(FriendService.class, new FriendService());
    }

    /** With loginInfo the saved account logs in again, as on a restart; null leaves the client logged out. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        if (loginInfo != null) getService(AuthService.class).login(loginInfo);
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(services.get(service));
    }

    public static StatusCode getStatus() {
        return getService(AuthService.class).getStatus();
    }

    /** No messages arrive through the stand-in, so there is nothing to notify about. */
    public static void toggleNotification(boolean on) {
    }

    /** No messages arrive through the stand-in, so there is nothing to notify about. */
    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
    }
}
