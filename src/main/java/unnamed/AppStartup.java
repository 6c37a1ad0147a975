/*
 * isInHelperProcess finds the entry for the current pid among the running processes and compares
 * its name with the package name. install registers lifecycle callbacks on the Application, of
 * which only onActivityDestroyed acts; it posts a delayed check to the main thread.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.lang.ref.WeakReference;

/**
 * 启动时安装界面泄漏检测：界面销毁5秒后（触发一次GC）仍未被回收，记录一条警告日志。
 * 辅助进程（进程名不是包名）中不安装。
 */
public class AppStartup {

    public static boolean isInHelperProcess(Application application) {
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    // Example: a secondary process named with a suffix such as ":remote" after the
                    // package name returns true.
                    return !application.getPackageName().equals(info.processName);
                }
            }
        }
        // If the process list is unavailable or the pid is not found, the process is treated as
        // the main one.
        return false;
    }

    public static void install(Application application) {
        Handler handler = new Handler(Looper.getMainLooper());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // A weak reference plus a copied class name let the delayed task check the
                // activity without keeping it alive.
                WeakReference<Activity> reference = new WeakReference<>(activity);
                String name = activity.getClass().getName();
                handler.postDelayed(() -> {
                    // gc only requests a collection, so an activity that is still reachable here
                    // is a likely leak, not a proven one.
                    Runtime.getRuntime().gc();
                    if (reference.get() != null) {
                        AppLog.warn("界面销毁后未被回收，可能存在内存泄漏：" + name);
                    }
                }, 5000);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
