// Stands in for NetEase NIM SDK's AuthService (IM service, not served here): no server checks the login; it succeeds
// for a non-empty account and token and fails with 302 (wrong account or token) otherwise.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.StatusCode;

public class AuthService {
    private StatusCode status = StatusCode.UNLOGIN;

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        boolean valid = !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
        status = valid ? StatusCode.LOGINED : StatusCode.UNLOGIN;
        return new AbortableFuture<>(valid ? 200 : 302, valid ? info : null);
    }

    public StatusCode getStatus() {
        return status;
    }

    /** The client type that logged this account out elsewhere; 0, as no other client exists here. */
    public int getKickedClientType() {
        return 0;
    }
}
