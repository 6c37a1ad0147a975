// Stands in for com.blakequ.bluetooth_manager_lib's ScanRecordCompat (BLE manager library, not served here):
// the advertising record of one scan result, read from android.bluetooth.le.ScanRecord.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.List;
import java.util.Map;

public class ScanRecordCompat {
    private final ScanRecord record;

    ScanRecordCompat(ScanRecord record) {
        this.record = record;
    }

    public List<ParcelUuid> getServiceUuids() {
        return record.getServiceUuids();
    }

    public SparseArray<byte[]> getManufacturerSpecificData() {
        return record.getManufacturerSpecificData();
    }

    public Map<ParcelUuid, byte[]> getServiceData() {
        return record.getServiceData();
    }

    public int getAdvertiseFlags() {
        return record.getAdvertiseFlags();
    }

    public int getTxPowerLevel() {
        return record.getTxPowerLevel();
    }

    public String getDeviceName() {
        return record.getDeviceName();
    }

    public byte[] getBytes() {
        return record.getBytes();
    }
}
