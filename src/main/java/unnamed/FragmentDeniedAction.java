/*
 * Handles a denied permission request started from a framework Fragment. onAction casts the result
 * to a list of permission strings, and handleDenied shows a failure toast. It then either hands
 * the list to PermissionRetryHelper with the always-denied listener or reports it to the
 * PermissionListener. The same Fragment is used for both the always-denied check and the retry.
 */
package unnamed;

import android.app.Fragment;

import java.util.List;

final class FragmentDeniedAction<T> implements ActionListener<T> {
    final Fragment fragment;
    final AlwaysDeniedPermissionListener alwaysDeniedListener;
    final PermissionListener listener;

    @Override
    public void onAction(T permissions) {
        // A result that is not a List<String> throws a ClassCastException here.
        this.handleDenied((List<String>) permissions);
    }

    public final void handleDenied(List<String> mPermission) {
        ToastUtils.showToastNoContext("申请权限失败");
        android.app.Fragment host = this.fragment;
        // If a permission in the list is always denied, the user is sent to the settings. Otherwise
        // the listener gets onDenied.
        if (PermissionRequestBuilder.hasAlwaysDeniedPermission(host, mPermission)) {
            PermissionRetryHelper helper = new PermissionRetryHelper();
            android.app.Fragment retryHost = this.fragment;
            helper.requestAgain(retryHost, mPermission, alwaysDeniedListener);
        } else {
            listener.onDenied(mPermission);
        }
    }

    FragmentDeniedAction(Fragment fragment, AlwaysDeniedPermissionListener alwaysDeniedListener, PermissionListener listener) {
        this.fragment = fragment;
        this.alwaysDeniedListener = alwaysDeniedListener;
        this.listener = listener;
    }

}
