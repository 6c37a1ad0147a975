// Stands in for com.blakequ.bluetooth_manager_lib's BLE scanner (library not served here): a small working scanner
// over android.bluetooth.le.BluetoothLeScanner that filters by service UUID and reports through ScanCallbackCompat.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class ScannerCompat {
    private final Context context;
    private final List<ScanFilter> filters = new ArrayList<>();
    private ScanCallbackCompat callback;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (callback != null) callback.onScanResult(callbackType, new ScanResultCompat(result));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            List<ScanResultCompat> compatResults = new ArrayList<>();
            for (ScanResult result : results) compatResults.add(new ScanResultCompat(result));
            if (callback != null) callback.onBatchScanResults(compatResults);
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (callback != null) callback.onScanFailed(errorCode);
        }
    };

    public ScannerCompat(Context context) {
        this.context = context;
    }

    /** Stops a running scan and drops the filters of the last one, so a new scan can be set up. */
    public void prepare() {
        stopScan();
        filters.clear();
    }

    public void addFilter(ScanFilterCompat filter) {
        filters.add(filter.filter);
    }

    /** null stops all further reports. */
    public void setScanCallback(ScanCallbackCompat callback) {
        this.callback = callback;
    }

    public void startScan() {
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothLeScanner leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            scanCallback.onScanFailed(5);
        } else if (locationManager != null && !locationManager.isLocationEnabled()) {
            scanCallback.onScanFailed(6);
        } else if (leScanner == null) { // no adapter, or Bluetooth is off
            scanCallback.onScanFailed(ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED);
        } else {
            scanner = leScanner;
            scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        }
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }
}
