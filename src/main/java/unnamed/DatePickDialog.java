/*
 * Builds its whole layout in code: a title, a line showing the selected time, five number wheels,
 * and cancel, clear and confirm buttons. All wheels edit one Calendar, selected. Each change goes
 * through onValueChange, which sets that field, and then through refresh, which clamps the time to
 * the year range and the optional maximum and rewrites every wheel's bounds and value. Set the
 * type, start date, range and listeners before showing the dialog, because onStart applies
 * visibility and runs the first refresh.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择对话框：年、月、日、时、分滚轮，按类型显示其中几列；
 * 年份范围以起始日期或今年为基准，可设最大可选时间；底部有取消、清除（设置了清除监听时）和确定。
 */
public class DatePickDialog extends Dialog implements NumberPicker.OnValueChangeListener {
    /**
     * Wheel i edits FIELDS[i]. The month wheel shows 1 to 12 while Calendar.MONTH runs 0 to 11,
     * hence the +1 and -1 at index 1.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private final Calendar selected = Calendar.getInstance();
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final TextView titleView;
    private final TextView messageView;
    private final TextView clearView;
    private DatePickType type = DatePickType.TYPE_YMD;
    /**
     * Defaults to the current year until setStartDate changes it.
     */
    private int startYear = selected.get(Calendar.YEAR);
    private int yearsBefore = 10;
    private int yearsAfter = 10;
    private boolean fromNow;
    /**
     * Zero, the default, means no upper limit.
     */
    private long maxDate;
    private String messageFormat;
    private OnSureListener onSureListener;
    private OnDateClearedListener onClearListener;

    public DatePickDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtils.dip2px(context, 12);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        titleView = addText(layout, 18);
        messageView = addText(layout, 14);
        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < pickers.length; i++) {
            pickers[i] = new NumberPicker(context);
            pickers[i].setOnValueChangedListener(this);
            wheels.addView(pickers[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(wheels);
        LinearLayout buttons = new LinearLayout(context);
        layout.addView(buttons);
        addText(buttons, 16).setText("取消");
        clearView = addText(buttons, 16);
        clearView.setText("清除");
        TextView sureView = addText(buttons, 16);
        sureView.setText("确定");
        // Child 0 of the button row is the cancel text, because it was added first.
        buttons.getChildAt(0).setOnClickListener(v -> dismiss());
        // Only reachable when a clear listener is set, because onStart hides this button
        // otherwise.
        clearView.setOnClickListener(v -> {
            dismiss();
            onClearListener.onClear(selected.getTime());
        });
        // Both confirm and clear dismiss before calling back, so the listener runs with the dialog
        // already closed.
        sureView.setOnClickListener(v -> {
            dismiss();
            if (onSureListener != null) {
                onSureListener.onSure(selected.getTime());
            }
        });
        setContentView(layout);
    }

    private TextView addText(LinearLayout parent, int textSize) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(textSize);
        int padding = DensityUtils.dip2px(getContext(), 8);
        textView.setPadding(padding, padding, padding, padding);
        parent.addView(textView, parent.getOrientation() == LinearLayout.VERTICAL
                ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return textView;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The window title is removed in the constructor, so the title goes to the custom text
        // view.
        titleView.setText(title);
    }

    /**
     * 起始显示的日期，也是年份范围的基准
     */
    public void setStartDate(Date date) {
        selected.setTime(date);
        startYear = selected.get(Calendar.YEAR);
    }

    /**
     * 年份范围：起始日期年份的前后各 limit 年
     */
    public void setYearLimit(int limit) {
        setYearRange(limit, limit, false);
    }

    /**
     * 年份范围：基准年之前 before 年到之后 after 年；fromNow 为真时以今年为基准，否则以起始日期的年份为基准
     */
    public void setYearRange(int before, int after, boolean fromNow) {
        yearsBefore = before;
        yearsAfter = after;
        this.fromNow = fromNow;
    }

    public void setType(DatePickType type) {
        this.type = type;
    }

    /**
     * 最大可选时间（毫秒），不大于0时不限制
     */
    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    /**
     * 选中日期提示行的格式
     */
    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnSureListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    public void setOnClearListener(OnDateClearedListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean date = type != DatePickType.TYPE_HM;
        // Columns are year, month, day, hour, minute. TYPE_YMD shows the first three, TYPE_YMDH
        // adds hour, TYPE_YMDHM shows all five, and TYPE_HM shows only hour and minute.
        boolean[] shown = {date, date, date, type != DatePickType.TYPE_YMD, type == DatePickType.TYPE_YMDHM || type == DatePickType.TYPE_HM};
        for (int i = 0; i < pickers.length; i++) {
            pickers[i].setVisibility(shown[i] ? View.VISIBLE : View.GONE);
        }
        clearView.setVisibility(onClearListener != null ? View.VISIBLE : View.GONE);
        refresh();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        for (int i = 0; i < pickers.length; i++) {
            if (pickers[i] == picker) {
                int day = selected.get(Calendar.DAY_OF_MONTH);
                if (i < 2) {
                    // 先改到1号再换年月，避免31号跳到下个月
                    selected.set(Calendar.DAY_OF_MONTH, 1);
                }
                selected.set(FIELDS[i], i == 1 ? newVal - 1 : newVal);
                if (i < 2) {
                    // On January 31, moving the month wheel to 2 ends at min(31, 28) = 28 in a
                    // common year, or 29 in a leap year.
                    selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                }
            }
        }
        refresh();
    }

    /**
     * 把选中时间限制在年份范围和最大时间内，再刷新各列的范围和值
     */
    private void refresh() {
        // With base year Y and 10 years before and after, years Y-10 to Y+10 are allowed. A
        // selection below that range moves to January 1 00:00 of the first year; one above moves
        // to December 31 23:59 of the last year.
        int baseYear = fromNow ? Calendar.getInstance().get(Calendar.YEAR) : startYear;
        int minYear = baseYear - yearsBefore;
        int maxYear = baseYear + yearsAfter;
        if (selected.get(Calendar.YEAR) < minYear) {
            selected.set(minYear, Calendar.JANUARY, 1, 0, 0);
        }
        if (selected.get(Calendar.YEAR) > maxYear) {
            selected.set(maxYear, Calendar.DECEMBER, 31, 23, 59);
        }
        // The maximum is applied after the year clamp, so it wins when it falls earlier than the
        // end of the year range.
        if (maxDate > 0 && selected.getTimeInMillis() > maxDate) {
            selected.setTimeInMillis(maxDate);
        }
        int[] min = {minYear, 1, 1, 0, 0};
        // The day wheel's upper bound follows the clamped month, for example 30 for April.
        int[] max = {maxYear, 12, selected.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59};
        for (int i = 0; i < pickers.length; i++) {
            // Bounds are set before the value. Hidden wheels are refreshed as well.
            pickers[i].setMinValue(min[i]);
            pickers[i].setMaxValue(max[i]);
            pickers[i].setValue(i == 1 ? selected.get(FIELDS[i]) + 1 : selected.get(FIELDS[i]));
        }
        // A custom format overrides the default pattern for the type.
        String pattern = messageFormat != null ? messageFormat
                : type == DatePickType.TYPE_HM ? "HH:mm" : type == DatePickType.TYPE_YMD ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
        messageView.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(selected.getTime()));
    }
}
