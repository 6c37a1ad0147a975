// Stands in for the codbking PickTime library's DateType (com.codbking.widget.bean, not served here):
// which columns the date picker shows, as a range of year, month, day, hour, minute.
package com.codbking.widget.bean;

public enum DateType {
    TYPE_YMDHM(0, 5), TYPE_YMDH(0, 4), TYPE_YMD(0, 3), TYPE_HM(3, 5);

    /** First shown column (inclusive) and last (exclusive) of year, month, day, hour, minute. */
    public final int first, last;

    DateType(int first, int last) {
        this.first = first;
        this.last = last;
    }
}
