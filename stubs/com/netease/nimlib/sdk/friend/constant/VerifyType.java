// Stands in for NetEase NIM SDK's VerifyType (IM service, not served here): how a friend is added.
package com.netease.nimlib.sdk.friend.constant;

public enum VerifyType {
    /** Added at once, without the other side's consent. */
    DIRECT_ADD
}
