/*
 * Single-method listener, usable as a lambda, notified once the panel has finished hiding.
 */
package unnamed;

/**
 * 弹出面板的收起动画结束
 */
public interface OnHideAnimationEndListener {
    void onSHideAnimationEnd();
}
