/*
 * Full 128-bit forms of standard 16-bit GATT UUIDs, built on the Bluetooth base UUID and stored as
 * strings for UUID.fromString.
 */
package unnamed;

/**
 * 常用的GATT属性UUID
 */
public class SampleGattAttributes {
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
