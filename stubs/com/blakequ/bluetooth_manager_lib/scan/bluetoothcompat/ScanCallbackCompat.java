// Stands in for com.blakequ.bluetooth_manager_lib's ScanCallbackCompat (BLE manager library, not served here):
// what ScannerCompat reports to; override the events wanted.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import java.util.List;

public abstract class ScanCallbackCompat {
    public void onScanResult(int callbackType, ScanResultCompat result) {
    }

    public void onBatchScanResults(List<ScanResultCompat> results) {
    }

    /**
     * errorCode is one of android.bluetooth.le.ScanCallback's SCAN_FAILED_* codes, or 5 when the location
     * permission is missing, or 6 when location is switched off (BLE scans see nothing without them).
     */
    public void onScanFailed(int errorCode) {
    }
}
