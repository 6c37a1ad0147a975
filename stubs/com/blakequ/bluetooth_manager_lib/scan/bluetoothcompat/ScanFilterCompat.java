// Stands in for com.blakequ.bluetooth_manager_lib's ScanFilterCompat (BLE manager library, not served here):
// a filter on one advertised service UUID, handed to android.bluetooth.le when ScannerCompat starts.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

public class ScanFilterCompat {
    final ScanFilter filter;

    private ScanFilterCompat(ScanFilter filter) {
        this.filter = filter;
    }

    public static final class Builder {
        private final ScanFilter.Builder builder = new ScanFilter.Builder();

        /** A null uuid lets every device through. */
        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            builder.setServiceUuid(serviceUuid);
            return this;
        }

        public ScanFilterCompat build() {
            return new ScanFilterCompat(builder.build());
        }
    }
}
