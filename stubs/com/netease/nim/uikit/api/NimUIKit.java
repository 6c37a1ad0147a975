// Stands in for NetEase NIM UIKit's NimUIKit (IM UI kit, not served here): its chat and contact screens are not here,
// so only login does work; it goes through the stand-in AuthService.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimUIKit {
    /** Nothing to set up: the kit's screens and caches are not here. */
    public static void init(Context context, UIKitOptions options) {
    }

    /** Online states are shown only on the kit's contact screens, which are not here. */
    public static void setOnlineStateContentProvider(Object provider) {
    }

    /** The current account is shown only on the kit's screens, which are not here. */
    public static void setAccount(String account) {
    }

    /** The P2P chat screen is one of the kit's screens, which are not here: nothing opens. */
    public static void startP2PSession(Context context, String account) {
    }

    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(callback);
        return future;
    }
}
