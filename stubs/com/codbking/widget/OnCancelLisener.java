// Stands in for the codbking PickTime library's cancel listener (com.codbking.widget, not served here):
// called with the date on show when the date picker is left with 取消.
package com.codbking.widget;

import java.util.Date;

public interface OnCancelLisener {
    void onCancel(Date date);
}
