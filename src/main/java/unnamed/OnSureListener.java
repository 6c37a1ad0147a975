/*
 * Single-method listener, usable as a lambda, that receives the date chosen when the dialog is
 * confirmed.
 */
package unnamed;

import java.util.Date;

/**
 * 日期选择对话框点击“确定”
 */
public interface OnSureListener {
    void onSure(Date date);
}
