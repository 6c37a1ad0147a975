/*
 * GlucoseManager announces a record operation with onOperationStarted and ends it with a
 * completed, failed, aborted or not-supported call; only onOperationAborted has an empty default,
 * so implementers may leave it out.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * 血糖仪记录访问（RACP）的过程和结果
 */
public interface GlucoseManagerCallbacks extends BleManagerCallbacks {

    void onOperationStarted(BluetoothDevice device);

    void onOperationCompleted(BluetoothDevice device);

    void onOperationFailed(BluetoothDevice device);

    default void onOperationAborted(BluetoothDevice device) {
    }

    void onOperationNotSupported(BluetoothDevice device);

    /**
     * 记录列表有变化
     */
    void onDatasetChanged(BluetoothDevice device);

    /**
     * Receives the meter's count before the records are requested; a count of 0 is followed
     * directly by onOperationCompleted.
     */
    void onNumberOfRecordsRequested(BluetoothDevice device, int value);
}
