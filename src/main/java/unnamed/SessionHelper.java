/*
 * Forwards to NimUIKit.startP2PSession to open a one-to-one chat with the given account.
 */
package unnamed;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * 云信会话
 */
public class SessionHelper {

    /**
     * 打开与 account 的单聊界面
     */
    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }
}
