package unnamed;

/**
 * 日期选择类型：年月日、年月日时、年月日时分、时分
 */
public enum DatePickType {
    /**
     * Chooses which wheels DatePickDialog shows: date only, date and hour, date and time, or time
     * only.
     */
    TYPE_YMD, TYPE_YMDH, TYPE_YMDHM, TYPE_HM
}
