/*
 * Callbacks for the prompt shown after a permission is permanently denied: retry after returning
 * from settings, or give up with the denied permissions.
 */
package unnamed;

import java.util.List;

/**
 * 权限被永久拒绝后的提示框回调：从设置页返回后重试，或放弃
 */
public interface AlwaysDeniedPermissionListener {
    void onRetry();

    void onRejected(List<String> permissions);
}
