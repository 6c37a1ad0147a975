/*
 * Event with three constructors, one for each filter source. Each sets only its own fields and
 * leaves the rest null, zero or false, so the fields that are set show which kind of event it is;
 * for example, only orderNo is non-null for a scanned order.
 */
package unnamed;

/**
 * 转诊列表筛选事件：扫码的申请单号、搜索面板的条件，或按日期范围刷新
 */
public class TransferFilterEvent {
    public String orderNo;
    public String searchKeyword;
    public int searchType;
    public String startTime;
    public String endTime;
    public int timeType;
    public boolean isDateRange;

    public TransferFilterEvent(String orderNo) {
        this.orderNo = orderNo;
    }

    public TransferFilterEvent(String searchKeyword, int searchType, String startTime, String endTime, int timeType) {
        this.searchKeyword = searchKeyword;
        this.searchType = searchType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeType = timeType;
    }

    public TransferFilterEvent(boolean isDateRange) {
        this.isDateRange = isDateRange;
    }
}
