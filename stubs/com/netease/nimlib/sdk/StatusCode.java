// Stands in for NetEase NIM SDK's StatusCode (IM service, not served here): the login state NIMClient.getStatus reports.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED
}
