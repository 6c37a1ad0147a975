/*
 * Shows glucose readings from the manager as an expandable list. Each group row is one record's
 * time and concentration, and its children are detail lines rebuilt from the record on every
 * request. The adapter keeps no copy and reads the manager's keyed record collection by index on
 * each call.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 血糖记录列表：每条记录一组（时间、浓度），展开后显示类型、取样位置、状态和背景信息
 */
public class GlucoseAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final GlucoseManager glucoseManager;

    public GlucoseAdapter(Context context, GlucoseManager glucoseManager) {
        this.context = context;
        this.glucoseManager = glucoseManager;
    }

    @Override
    public int getGroupCount() {
        return glucoseManager.getRecords().size();
    }

    @Override
    public GlucoseRecord getGroup(int groupPosition) {
        return glucoseManager.getRecords().valueAt(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the collection's keys rather than positions, which is what lets hasStableIds
        // return true.
        return glucoseManager.getRecords().keyAt(groupPosition);
    }

    private List<String> details(int groupPosition) {
        GlucoseRecord record = getGroup(groupPosition);
        String[] types = context.getResources().getStringArray(R.array.gls_type);
        String[] locations = context.getResources().getStringArray(R.array.gls_location);
        List<String> details = new ArrayList<>();
        // An index past the end of the string array falls back to the raw number.
        details.add("类型：" + (record.type < types.length ? types[record.type] : String.valueOf(record.type)));
        details.add("取样位置：" + (record.sampleLocation < locations.length ? locations[record.sampleLocation] : String.valueOf(record.sampleLocation)));
        // Status is shown only when non-zero, in hex, for example 0x4.
        if (record.status != 0) {
            details.add("状态：0x" + Integer.toHexString(record.status));
        }
        GlucoseRecord.MeasurementContext measurementContext = record.context;
        // Context lines appear only when the record carries a measurement context, adding three
        // children.
        if (measurementContext != null) {
            details.add("餐次：" + measurementContext.meal + "  碳水：" + measurementContext.carbohydrateUnits + "g");
            details.add("运动：" + measurementContext.exerciseDuration + "秒，强度" + measurementContext.exerciseIntensity + "%");
            details.add("糖化血红蛋白：" + measurementContext.HbA1c + "%");
        }
        return details;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is 2 to 6: type and location always, plus status if set, plus three context
        // lines if present.
        return details(groupPosition).size();
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return details(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // 0.00095 kg/L times 100000 shows 95.0 mg/dL, and 0.0055 mol/L times 1000 shows 5.5
        // mmol/L.
        GlucoseRecord record = getGroup(groupPosition);
        // kg/L 换算成 mg/dL，mol/L 换算成 mmol/L
        String value = record.unit == GlucoseRecord.UNIT_KGPL
                ? String.format(Locale.getDefault(), "%.1f %s", record.glucoseConcentration * 100000, context.getString(R.string.gls_unit_mgpdl))
                : String.format(Locale.getDefault(), "%.1f %s", record.glucoseConcentration * 1000, context.getString(R.string.gls_unit_mmolpl));
        // Group text starts 48dp in and children start 64dp in, so the details sit indented under
        // their reading.
        return text(convertView, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(record.time.getTime())
                + "    " + value, 48);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return text(convertView, getChild(groupPosition, childPosition), 64);
    }

    private TextView text(View convertView, String text, int paddingStartDp) {
        // A recycled view is cast to TextView, since every row this adapter makes is one.
        TextView textView = convertView != null ? (TextView) convertView : new TextView(context);
        int padding = DensityUtils.dip2px(context, 8);
        textView.setPadding(DensityUtils.dip2px(context, paddingStartDp), padding, padding, padding);
        textView.setText(text);
        return textView;
    }
}
