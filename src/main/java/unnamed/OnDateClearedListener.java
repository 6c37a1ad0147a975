/*
 * Single-method listener, usable as a lambda, called when the date dialog's clear button is
 * pressed.
 */
package unnamed;

import java.util.Date;

/**
 * 日期选择对话框点击“清除”，参数为清除时选中的日期
 */
public interface OnDateClearedListener {
    void onClear(Date date);
}
