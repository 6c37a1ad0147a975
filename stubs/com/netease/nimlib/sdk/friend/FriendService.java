// Stands in for NetEase NIM SDK's FriendService (IM service, not served here): the friend list of this run, kept in
// memory; friends are added directly and their alias updated.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.AddFriendData;

import java.util.HashMap;
import java.util.Map;

public class FriendService {
    /** account → alias */
    private final Map<String, Object> friends = new HashMap<>();

    public boolean isMyFriend(String account) {
        return friends.containsKey(account);
    }

    public AbortableFuture<Void> addFriend(AddFriendData data) {
        friends.putIfAbsent(data.getAccount(), null);
        return new AbortableFuture<>(200, null);
    }

    /** Fails with 404 when account is not a friend. */
    public AbortableFuture<Void> updateFriendFields(String account, Map<FriendFieldEnum, Object> fields) {
        if (!friends.containsKey(account)) return new AbortableFuture<>(404, null);
        if (fields.containsKey(FriendFieldEnum.ALIAS)) friends.put(account, fields.get(FriendFieldEnum.ALIAS));
        return new AbortableFuture<>(200, null);
    }
}
