/*
 * Handles a denied permission request started from a plain Context. onAction casts the result to a
 * list of permission strings, and handleDenied shows a failure toast. It then either hands the
 * list to PermissionRetryHelper with the always-denied listener or reports it to the
 * PermissionListener. The same Context is used for both the always-denied check and the retry.
 */
package unnamed;

import android.content.Context;

import java.util.List;

final class ContextDeniedAction<T> implements ActionListener<T> {
    final Context context;
    final AlwaysDeniedPermissionListener alwaysDeniedListener;
    final PermissionListener listener;


    @Override
    public void onAction(T denied) {
        // A result that is not a list throws a ClassCastException here.
        this.handleDenied((List<String>) denied);
    }

    public final void handleDenied(List<String> mPermission) {
        ToastUtils.showToastNoContext("申请权限失败");
        Context acti = this.context;
        // If a permission in the list is always denied, the user is sent to the settings. Otherwise
        // the listener gets onDenied.
        if (PermissionRequestBuilder.hasAlwaysDeniedPermission(acti, mPermission)) {
            PermissionRetryHelper helper = new PermissionRetryHelper();
            Context acti2 = this.context;
            helper.requestAgain(acti2, mPermission, alwaysDeniedListener);
        } else {
            listener.onDenied(mPermission);
        }
    }

    ContextDeniedAction(Context context, AlwaysDeniedPermissionListener alwaysDeniedListener, PermissionListener listener) {
        this.context = context;
        this.alwaysDeniedListener = alwaysDeniedListener;
        this.listener = listener;
    }

}
