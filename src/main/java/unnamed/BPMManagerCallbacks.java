/*
 * Declares what a blood pressure monitor connection reports, on top of the BLE manager's own
 * callbacks. It covers the final measurement with its unit, intermediate cuff pressure, pulse
 * rate, measurement time and battery level, each tagged with the sending device.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Calendar;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * 血压计上报的数据：测量结果、袖带压、脉率、测量时间、状态（电量）
 */
public interface BPMManagerCallbacks extends BleManagerCallbacks {

    void onBloodPressureMeasurementRead(BluetoothDevice device, float systolic, float diastolic, float meanArterialPressure, int unit);

    void onIntermediateCuffPressureRead(BluetoothDevice device, float cuffPressure, int unit);

    void onPulseRateRead(BluetoothDevice device, float pulseRate);

    void onTimestampRead(BluetoothDevice device, Calendar calendar);

    void onBatteryValueReceived(BluetoothDevice device, int value);
}
