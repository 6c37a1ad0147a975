// Stands in for NetEase NIM SDK's FriendFieldEnum (IM service, not served here): the friend fields that can be updated.
package com.netease.nimlib.sdk.friend.constant;

public enum FriendFieldEnum {
    /** The name this user gives the friend. */
    ALIAS
}
