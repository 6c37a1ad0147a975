/*
 * Presents bonded and scanned Bluetooth devices as one flat list, with a bold heading row before
 * each group. Bonded devices come from a set. Scan batches then update matching rows by MAC
 * address, whether bonded or already scanned, or else append new rows. getCount and getItem must
 * keep their position arithmetic in step, because isEnabled and getView both depend on getItem.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * 蓝牙设备选择列表：“已配对设备”和“可用设备”两组，扫描结果按地址更新名称和信号强度
 */
public class DeviceListAdapter extends BaseAdapter {
    private static final String TITLE_BONDED = "已配对设备";
    private static final String TITLE_AVAILABLE = "可用设备";
    private final Context context;
    private final List<DeviceItem> bondedDevices = new ArrayList<>();
    private final List<DeviceItem> scannedDevices = new ArrayList<>();

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    public void addBondedDevices(Set<BluetoothDevice> devices) {
        for (BluetoothDevice device : devices) {
            // Rssi 0 marks an unknown signal, which getView leaves out. Each call appends without
            // checking for repeats.
            bondedDevices.add(new DeviceItem(device, device.getName(), 0));
        }
        notifyDataSetChanged();
    }

    public void update(List<ScanResult> results) {
        for (ScanResult result : results) {
            // Bonded rows are searched first, so a bonded device seen in a scan updates its own
            // row instead of showing up again under available devices.
            DeviceItem item = find(bondedDevices, result.getDevice());
            if (item == null) {
                item = find(scannedDevices, result.getDevice());
            }
            if (item == null) {
                item = new DeviceItem(result.getDevice(), null, 0);
                scannedDevices.add(item);
            }
            // A result without an advertised name keeps the earlier name, so a nameless packet
            // does not wipe out a known one.
            if (result.getScanRecord() != null && result.getScanRecord().getDeviceName() != null) {
                item.name = result.getScanRecord().getDeviceName();
            }
            item.rssi = result.getRssi();
        }
        notifyDataSetChanged();
    }

    private static DeviceItem find(List<DeviceItem> items, BluetoothDevice device) {
        for (DeviceItem item : items) {
            if (item.device.getAddress().equals(device.getAddress())) {
                return item;
            }
        }
        return null;
    }

    public void clearDevices() {
        // Only scanned rows are removed; bonded rows stay.
        scannedDevices.clear();
        notifyDataSetChanged();
    }

    /**
     * 已配对分组为空时不显示它的标题
     */
    @Override
    public int getCount() {
        // With 2 bonded and 3 scanned devices there are (2 + 1) + 3 + 1 = 7 rows. The available
        // heading counts even when no device has been scanned.
        return (bondedDevices.isEmpty() ? 0 : bondedDevices.size() + 1) + scannedDevices.size() + 1;
    }

    /**
     * 分组标题返回标题文字，其余返回DeviceItem
     */
    @Override
    public Object getItem(int position) {
        if (!bondedDevices.isEmpty()) {
            if (position == 0) {
                return TITLE_BONDED;
            }
            if (position <= bondedDevices.size()) {
                return bondedDevices.get(position - 1);
            }
            // In that example, position 4 skips the 3 bonded rows to become 1, which returns
            // scannedDevices.get(0).
            position -= bondedDevices.size() + 1;
        }
        return position == 0 ? TITLE_AVAILABLE : scannedDevices.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Heading rows cannot be clicked.
        return getItem(position) instanceof DeviceItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView != null ? (TextView) convertView : new TextView(context);
        int padding = DensityUtils.dip2px(context, 12);
        textView.setPadding(padding, padding, padding, padding);
        Object item = getItem(position);
        if (item instanceof DeviceItem) {
            DeviceItem device = (DeviceItem) item;
            String name = device.name != null ? device.name : "未知设备";
            textView.setText(name + "\n" + device.device.getAddress() + (device.rssi != 0 ? "  " + device.rssi + "dBm" : ""));
            // The typeface is reset on every call, because a recycled view may have been a bold
            // heading.
            textView.setTypeface(Typeface.DEFAULT);
        } else {
            textView.setText((String) item);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return textView;
    }
}
