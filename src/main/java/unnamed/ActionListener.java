/*
 * Callback that receives a value of type T when a permission request finishes.
 */
package unnamed;

/**
 * 权限请求的结果动作
 */
interface ActionListener<T> {
    void onAction(T data);
}
