/*
 * Formats bytes as uppercase two-digit hex; the characteristic overload uses the dashed form.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 字节转十六进制文本
 */
public class HexUtils {

    /**
     * 特征值转成“FE-81-00”形式
     */
    public static String toHexString(BluetoothGattCharacteristic characteristic) {
        return toHexString(characteristic.getValue(), true);
    }

    /**
     * 大写十六进制，dashed 为真时每个字节之间用“-”隔开
     */
    public static String toHexString(byte[] data, boolean dashed) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            // A dash is added only once something is already written, so none comes before the
            // first byte.
            if (dashed && builder.length() > 0) {
                builder.append('-');
            }
            // %02X prints a byte unsigned, so -2 becomes FE; an empty array gives an empty string.
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
