package unnamed;

import java.util.List;

/**
 * Forwards a granted result unchanged to the caller's listener.
 */
final class SupportFragmentGrantedAction<T> implements ActionListener<T> {
    final PermissionListener listener;

    @Override
    public void onAction(T permission) {
        // Unchecked cast. A non-List value throws ClassCastException here.
        this.handleGranted((List<String>) permission);
    }

    public final void handleGranted(List<String> mPermission) {
        final PermissionListener permissionListener = this.listener;
        permissionListener.onGranted(mPermission);
    }

    SupportFragmentGrantedAction(PermissionListener listener) {
        this.listener = listener;
    }

}
