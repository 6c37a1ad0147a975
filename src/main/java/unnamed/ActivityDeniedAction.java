/*
 * Handles a denied permission request started from an Activity. onAction casts the result to a
 * list of permission strings and passes it to handleDenied. handleDenied shows a failure toast and
 * then does one of two things. It either hands the list to PermissionRetryHelper together with the
 * always-denied listener, or it reports the list to the PermissionListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.List;

final class ActivityDeniedAction<T> implements ActionListener<T> {
    final Activity activity;
    /**
     * May be null, because PermissionManage marks this argument as nullable.
     */
    final AlwaysDeniedPermissionListener alwaysDeniedListener;
    final PermissionListener listener;


    @Override
    public void onAction(T denied) {
        // The result must be a List<String>; any other type fails here with a ClassCastException.
        this.handleDenied((List<String>) denied);
    }

    public final void handleDenied(List<String> mPermission) {
        ToastUtils.showToastNoContext("申请权限失败");
        Context acti = this.activity;
        // If a permission in the list is always denied, the user is sent to the settings. Otherwise
        // the listener gets onDenied.
        if (PermissionRequestBuilder.hasAlwaysDeniedPermission(acti, mPermission)) {
            PermissionRetryHelper helper = new PermissionRetryHelper();
            Activity acti2 = this.activity;
            helper.requestAgain(acti2, mPermission, alwaysDeniedListener);
        } else {
            listener.onDenied(mPermission);
        }

    }

    ActivityDeniedAction(Activity activity, AlwaysDeniedPermissionListener alwaysDeniedListener, PermissionListener listener) {
        this.activity = activity;
        this.alwaysDeniedListener = alwaysDeniedListener;
        this.listener = listener;
    }

}
