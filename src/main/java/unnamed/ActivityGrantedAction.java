/*
 * Passes a granted permission request from an Activity to the PermissionListener. onAction casts
 * the result to a list of permission strings, and handleGranted passes that list to onGranted
 * unchanged.
 */
package unnamed;

import java.util.List;

final class ActivityGrantedAction<T> implements ActionListener<T> {
    final PermissionListener listener;

    @Override
    public void onAction(T mPermission) {
        this.handleGranted((List<String>) mPermission);
    }

    public final void handleGranted(List<String> mPermission) {
        final PermissionListener permissionListener = this.listener;
        permissionListener.onGranted(mPermission);
    }

    ActivityGrantedAction(PermissionListener listener) {
        this.listener = listener;
    }

}
