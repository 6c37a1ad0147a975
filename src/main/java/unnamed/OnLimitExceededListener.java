/*
 * Single-method listener with no arguments, so it does not say which limit was exceeded.
 */
package unnamed;

/**
 * 选中的文件超过数量或大小限制
 */
public interface OnLimitExceededListener {
    void onLimitExceeded();
}
