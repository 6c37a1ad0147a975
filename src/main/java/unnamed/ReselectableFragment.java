/*
 * Single-method hook with no arguments for a page that reacts when it is selected again.
 */
package unnamed;

/**
 * 底部导航再次点中当前页时回调
 */
public interface ReselectableFragment {
    void onReselected();
}
