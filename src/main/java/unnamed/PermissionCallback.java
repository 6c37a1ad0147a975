/*
 * Lets callers implement only onGranted; denials are ignored by the empty onDenied.
 */
package unnamed;

import java.util.List;

/**
 * 只关心授权成功的权限回调，被拒绝时默认不处理
 */
public abstract class PermissionCallback implements PermissionListener {

    @Override
    public void onDenied(List<String> permissions) {
    }
}
