// Stands in for the codbking PickTime library's DatePickDialog (com.codbking.widget, not served here):
// a dialog of NumberPicker columns (year, month, day, hour, minute as the DateType asks) with 取消 and 确定.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.codbking.widget.bean.DateType;

import java.util.Calendar;
import java.util.Date;

public class DatePickDialog extends Dialog {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private DateType type = DateType.TYPE_YMDHM;
    private Date startDate;
    private long currentTime;
    private int yearsBefore = 10, yearsAfter = 10;
    private boolean yearsFromNow;
    private OnSureLisener onSureLisener;
    private OnCancelLisener onCancelLisener;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setType(DateType type) {
        this.type = type;
    }

    /** The date shown when the dialog opens; after a pick, the picked date is shown next time. */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /** The time that counts as now (e.g. the server time): shown when no start date is set, and the base of ranges counted from now. */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /** Years selectable before and after the year of the shown date. */
    public void setYearLimt(int yearLimt) {
        setYearLimt(yearLimt, yearLimt, false);
    }

    /** Years selectable before and after the current year (fromNow) or the year of the shown date. */
    public void setYearLimt(int yearsBefore, int yearsAfter, boolean fromNow) {
        this.yearsBefore = yearsBefore;
        this.yearsAfter = yearsAfter;
        this.yearsFromNow = fromNow;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    public void setOnCancelLisener(OnCancelLisener onCancelLisener) {
        this.onCancelLisener = onCancelLisener;
    }

    @Override
    public void show() {
        long now = currentTime > 0 ? currentTime : System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        int baseYear = calendar.get(Calendar.YEAR);
        if (startDate != null) calendar.setTime(startDate);
        if (!yearsFromNow) baseYear = calendar.get(Calendar.YEAR);
        LinearLayout columns = new LinearLayout(getContext());
        for (int i = 0; i < FIELDS.length; i++) {
            pickers[i] = null;
            if (i < type.first || i >= type.last) continue;
            final int field = FIELDS[i];
            NumberPicker picker = new NumberPicker(getContext());
            picker.setMinValue(field == Calendar.YEAR ? baseYear - yearsBefore : calendar.getActualMinimum(field) + (field == Calendar.MONTH ? 1 : 0));
            picker.setMaxValue(field == Calendar.YEAR ? baseYear + yearsAfter : calendar.getActualMaximum(field) + (field == Calendar.MONTH ? 1 : 0));
            picker.setValue(calendar.get(field) + (field == Calendar.MONTH ? 1 : 0));
            picker.setOnValueChangedListener((view, oldValue, newValue) -> onValueChange(field, newValue));
            columns.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            pickers[i] = picker;
        }
        // the picker clamps a year outside the range, so the calendar follows what is shown
        if (pickers[0] != null) onValueChange(Calendar.YEAR, pickers[0].getValue());
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            dismiss();
            if (onCancelLisener != null) onCancelLisener.onCancel(calendar.getTime());
        });
        Button sure = new Button(getContext());
        sure.setText("确定");
        sure.setOnClickListener(v -> {
            startDate = calendar.getTime();
            dismiss();
            if (onSureLisener != null) onSureLisener.onSure(startDate);
        });
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(columns);
        root.addView(buttons);
        setContentView(root);
        super.show();
    }

    private void onValueChange(int field, int value) {
        // a month or year change keeps the day inside the new month (31 Jan → 28/29 Feb)
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(field, field == Calendar.MONTH ? value - 1 : value);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(field == Calendar.DAY_OF_MONTH ? value : day, maxDay));
        if (pickers[2] != null) {
            pickers[2].setMaxValue(maxDay);
            pickers[2].setValue(calendar.get(Calendar.DAY_OF_MONTH));
        }
    }
}
