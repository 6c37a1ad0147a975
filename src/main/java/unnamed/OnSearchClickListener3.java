/*
 * Has the same fields as the plan search callback, minus the execution state argument.
 */
package unnamed;

/**
 * 转诊搜索面板：关键字、搜索类型、起止时间、时间类型
 */
public interface OnSearchClickListener3 {
    void OnSearchClick(String keyword, int type, String startTime, String endTime, int timeType);
}
