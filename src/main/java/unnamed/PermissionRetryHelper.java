/*
 * Handles permissions the user has denied for good by showing a non-cancelable dialog that lists
 * them by Chinese name. Choosing settings registers a one-shot lifecycle callback and opens this
 * app's details page in system settings; when the same Activity resumes, the callback unregisters
 * itself and calls onRetry. Choosing cancel calls onRejected with the original list.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

/**
 * 权限被永久拒绝时提示去设置页开启；从设置页回到界面后回调重试，取消则回调放弃。
 */
class PermissionRetryHelper {

    void requestAgain(Context context, List<String> permissions, AlwaysDeniedPermissionListener listener) {
        // Callers must pass an Activity context, because it is cast directly.
        Activity activity = (Activity) context;
        // Because the dialog is not cancelable, back press and outside taps cannot close it; only
        // the two buttons do.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("以下权限已被禁止，请在设置中开启：\n" + TextUtils.join("\n", PermissionType.names(activity, permissions)))
                .setPositiveButton("去设置", (dialog, which) -> openSettings(activity, listener))
                .setNegativeButton("取消", (dialog, which) -> {
                    // With a null listener, cancel just closes the dialog.
                    if (listener != null) {
                        listener.onRejected(permissions);
                    }
                })
                .show();
    }

    void requestAgain(Fragment fragment, List<String> permissions, AlwaysDeniedPermissionListener listener) {
        requestAgain(fragment.getActivity(), permissions, listener);
    }

    void requestAgain(android.support.v4.app.Fragment fragment, List<String> permissions, AlwaysDeniedPermissionListener listener) {
        requestAgain(fragment.getActivity(), permissions, listener);
    }

    private void openSettings(Activity activity, AlwaysDeniedPermissionListener listener) {
        // The callback is registered before startActivity so that it is in place when the Activity
        // pauses and later resumes; with no listener, no callback is registered.
        if (listener != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(new ComebackCallbacks(activity, listener));
        }
        // The package URI opens this app's own details page in settings, where its permissions can
        // be switched on.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /**
     * 宿主界面重新可见时回调一次重试
     */
    private static class ComebackCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Compared by identity, so only the Activity that opened settings triggers the retry.
         */
        private final Activity activity;
        private final AlwaysDeniedPermissionListener listener;

        ComebackCallbacks(Activity activity, AlwaysDeniedPermissionListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onActivityResumed(Activity resumed) {
            // Resumes of any other Activity are ignored.
            if (resumed == activity) {
                // Unregistering before onRetry makes the retry fire at most once, even if the
                // Activity resumes again.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                listener.onRetry();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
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

        @Override
        public void onActivityDestroyed(Activity activity) {
            // If the Activity is destroyed before it resumes, the callback is dropped without a
            // retry, and the Application no longer holds a reference to the Activity.
            if (activity == this.activity) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }
}
