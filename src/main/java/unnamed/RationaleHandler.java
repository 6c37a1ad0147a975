/*
 * Shows an explanation for the given data, such as a denied permission list, then answers through
 * the callback.
 */
package unnamed;

import android.content.Context;

/**
 * 申请权限前向用户说明原因
 */
public interface RationaleHandler<T> {
    void showRationale(Context context, T data, RationaleCallback callback);
}
