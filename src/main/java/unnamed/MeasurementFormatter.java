/*
 * Turns a blood pressure measurement or intermediate cuff pressure characteristic into multi-line
 * Chinese text for logging. The flags byte at offset 0 picks the unit and which optional fields
 * follow. Pressures are read as 2-byte SFLOATs from fixed offsets, and an optional timestamp moves
 * where the pulse rate is read.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Locale;

/**
 * 血压测量值（0x2A35）和袖带压（0x2A36）转成可读文字，用于日志
 */
public class MeasurementFormatter {

    public static String parse(BluetoothGattCharacteristic characteristic) {
        int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        // Bit 0 of flags picks the unit: clear means mmHg, set means kPa.
        String unit = (flags & 0x01) == 0 ? "mmHg" : "kPa";
        StringBuilder builder = new StringBuilder();
        // The cuff characteristic shows one pressure at offset 1; any other characteristic shows
        // systolic, diastolic and mean pressure from offsets 1, 3 and 5.
        if (BloodPressureManager.INTERMEDIATE_CUFF_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            builder.append("袖带压：").append(characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1)).append(unit);
        } else {
            builder.append("收缩压：").append(characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1)).append(unit)
                    .append("\n舒张压：").append(characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 3)).append(unit)
                    .append("\n平均压：").append(characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 5)).append(unit);
        }
        // Optional fields start after the flags byte and three 2-byte pressures, 1 + 3 × 2 = 7, in
        // both branches.
        int offset = 7;
        if ((flags & 0x02) != 0) {
            // Bit 1 marks a 7-byte timestamp: a little-endian UINT16 year, then one byte each for
            // month, day, hour, minute and second.
            builder.append(String.format(Locale.getDefault(), "\n测量时间：%04d-%02d-%02d %02d:%02d:%02d",
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset),
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 2),
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 3),
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 4),
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 5),
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 6)));
            // With a timestamp present, the pulse rate is read at offset 14 instead of 7.
            offset += 7;
        }
        // Bit 2 marks a pulse rate SFLOAT at the current offset.
        if ((flags & 0x04) != 0) {
            builder.append("\n脉率：").append(characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset)).append("次/分");
        }
        return builder.toString();
    }
}
