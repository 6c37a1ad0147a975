/*
 * The two outcomes of a permission request; each receives the list of permissions it concerns.
 */
package unnamed;

import java.util.List;

/**
 * 权限申请结果
 */
public interface PermissionListener {
    void onGranted(List<String> permissions);

    void onDenied(List<String> permissions);
}
