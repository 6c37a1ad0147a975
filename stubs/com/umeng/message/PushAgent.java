// Stand-in for Umeng push's PushAgent (it needs Umeng's common SDK, which cannot run under Robolectric; see
// UMConfigure). The push service is not rebuilt: registration always reports that push is unavailable.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void onAppStart() {
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("-1", "推送服务不可用");
    }
}
