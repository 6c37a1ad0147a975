// Stands in for com.blakequ.bluetooth_manager_lib's ScanResultCompat (BLE manager library, not served here):
// one device seen by ScannerCompat, read from android.bluetooth.le.ScanResult.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public class ScanResultCompat {
    private final ScanResult result;

    ScanResultCompat(ScanResult result) {
        this.result = result;
    }

    public BluetoothDevice getDevice() {
        return result.getDevice();
    }

    public int getRssi() {
        return result.getRssi();
    }

    public long getTimestampNanos() {
        return result.getTimestampNanos();
    }

    /** Null when the device sent no advertising record. */
    public ScanRecordCompat getScanRecord() {
        return result.getScanRecord() == null ? null : new ScanRecordCompat(result.getScanRecord());
    }
}
