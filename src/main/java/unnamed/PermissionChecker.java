/*
 * Checks runtime permissions against a stored context through ContextCompat.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 检查权限是否已授予
 */
public class PermissionChecker {
    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * 是否有未授予的权限
     */
    public boolean hasDeniedPermission(String... permissions) {
        // Stops at the first permission that is not granted. With no arguments the loop is skipped
        // and the result is false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
