// Stands in for Nordic's Android BLE library BleManagerCallbacks (no.nordicsemi.android.ble, not served here):
// the connection events BleManager reports. Called on the Bluetooth binder thread, not the main thread.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

public interface BleManagerCallbacks {
    void onDeviceConnected(BluetoothDevice device);

    /** The device has the required service; optionalServicesFound tells whether it has the optional one too. */
    void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound);

    /** The operations from GattCallback.initGatt are done: notifications are on and data can come. */
    void onDeviceReady(BluetoothDevice device);

    /** The link is gone, also when a connection attempt failed or the device lacks the required service. */
    void onDeviceDisconnected(BluetoothDevice device);
}
