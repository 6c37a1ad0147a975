// Stands in for the codbking PickTime library's OnSureLisener (com.codbking.widget, not served here):
// called with the picked date when the date picker is confirmed.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
