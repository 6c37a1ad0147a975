// Stands in for NetEase NIM SDK's NIMUtil (IM service, not served here): tells the app's main process from its helper
// processes.
package com.netease.nimlib.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class NIMUtil {
    /** True when this process is named after the package, as the main process is. */
    public static boolean isMainProcess(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = context.getSystemService(ActivityManager.class).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) return context.getPackageName().equals(process.processName);
            }
        }
        return false;
    }
}
