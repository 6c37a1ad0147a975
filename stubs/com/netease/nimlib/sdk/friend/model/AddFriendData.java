// Stands in for NetEase NIM SDK's AddFriendData (IM service, not served here): a request to add a friend.
package com.netease.nimlib.sdk.friend.model;

import com.netease.nimlib.sdk.friend.constant.VerifyType;

public class AddFriendData {
    private final String account;

    /** msg is the greeting shown to the other side; with DIRECT_ADD nobody is asked, so it is not kept. */
    public AddFriendData(String account, VerifyType verifyType, String msg) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
