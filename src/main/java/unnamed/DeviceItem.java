/*
 * Row model for the device picker. The device is fixed, while the name and signal strength change
 * as scans arrive.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * 设备列表中的一台蓝牙设备：设备、名称、信号强度
 */
public class DeviceItem {
    public final BluetoothDevice device;
    public String name;
    public int rssi;

    public DeviceItem(BluetoothDevice device, String name, int rssi) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
    }
}
