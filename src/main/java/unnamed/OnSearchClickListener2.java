/*
 * Single-method listener that passes the keyword and an int code for the search type.
 */
package unnamed;

/**
 * 居民搜索面板：关键字和搜索类型（姓名或证件号）
 */
public interface OnSearchClickListener2 {
    void OnSearchClick(String keyword, int type);
}
