/*
 * Receives every field of the search panel at once: times as strings, and type codes as ints.
 */
package unnamed;

/**
 * 执行计划搜索面板：关键字、搜索类型、起止时间、时间类型、执行状态
 */
public interface OnSearchClickListener {
    void OnSearchClick(String keyword, int type, String startTime, String endTime, int timeType, int exeState);
}
