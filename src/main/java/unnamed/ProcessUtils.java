/*
 * Finds the name of the process this code runs in by scanning the running app processes for the
 * entry whose pid matches the caller's pid. If no non-empty name is found, it waits 100 ms and
 * scans again, so the call blocks until a name turns up.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * 进程工具类 -- ProcessUtils
 */
public class ProcessUtils {

    /**
     * 根据进程ID获取进程名
     * @param context 上下文
     * @return 当前进程名
     */
    public static final String getProcessName(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;
        // The loop has no exit except the return below, so a caller on the main thread stays
        // blocked for as long as the lookup keeps failing.
        for (;;) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                // The pid is compared against each entry, and the first match ends the inner scan.
                if (appProcess.pid == android.os.Process.myPid()) {
                    processName = appProcess.processName;
                    break;
                }
            }
            // Both a missing match (null) and an empty process name count as failure and cause a
            // retry.
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
            try {
                // There is a 100 ms pause between scans, so ten failed scans take about one
                // second; an interrupt is printed and the loop carries on.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
