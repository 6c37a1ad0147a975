// Stand-in for Umeng analytics' MobclickAgent (it needs Umeng's common SDK, which cannot run under
// Robolectric; see UMConfigure). The analytics service is not rebuilt: events and page views go nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
