/*
 * Connects to a Bluetooth LE Blood Pressure service and turns its measurement and intermediate
 * cuff pressure packets into BloodPressureListener callbacks. getInstance hands out one shared
 * instance. During service discovery the GATT callback stores the two characteristics in fields,
 * and initGatt then queues the notification and indication subscriptions. Every incoming value
 * goes through one parser that reads the flags byte, the pressure fields, an optional timestamp
 * and an optional pulse rate, and disconnect clears the stored characteristics.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.Calendar;
import java.util.Deque;
import java.util.LinkedList;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;

public class BloodPressureManager extends BleManager<BloodPressureListener> {

    /**
     * Bluetooth SIG assigned numbers: service 0x1810, measurement 0x2A35 and intermediate cuff
     * pressure 0x2A36, expanded onto the base UUID.
     */
    public static final UUID BLOOD_PRESSURE_SERVICE_UUID = UUID.fromString("00001810-0000-1000-8000-00805F9B34FB");
    static final UUID MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00002A35-0000-1000-8000-00805F9B34FB");
    static final UUID INTERMEDIATE_CUFF_CHARACTERISTIC_UUID = UUID.fromString("00002A36-0000-1000-8000-00805F9B34FB");

    /**
     * Created on the first getInstance call; the context given then is the one kept, and contexts
     * passed later are ignored.
     */
    private static BloodPressureManager instance = null;

    /**
     * Set by isRequiredServiceSupported, read by initGatt and reset to null by
     * onDeviceDisconnected.
     */
    BluetoothGattCharacteristic measurementCharacteristic;
    BluetoothGattCharacteristic cuffCharacteristic;

    public static synchronized BloodPressureManager getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new BloodPressureManager(applicationContext);
        }
        return instance;
    }

    private BloodPressureManager(Context applicationContext) {
        super(applicationContext);
    }

    private final GattCallback callback = new GattCallback() {
        @Override
        protected Deque<GattOperation> initGatt(BluetoothGatt gatt) {
            // Cuff notifications are queued only when the device exposes that characteristic;
            // measurement indications are always queued, after it.
            LinkedList<GattOperation> operations = new LinkedList<>();
            if (cuffCharacteristic != null)
                operations.add(GattOperation.enableNotifications(cuffCharacteristic));
            operations.add(GattOperation.enableIndications(measurementCharacteristic));
            return operations;
        }

        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(BLOOD_PRESSURE_SERVICE_UUID);
            if (service != null) {
                // Only the measurement characteristic decides the result; the intermediate cuff
                // one may be null and is reported through isOptionalServiceSupported.
                measurementCharacteristic = service.getCharacteristic(MEASUREMENT_CHARACTERISTIC_UUID);
                cuffCharacteristic = service.getCharacteristic(INTERMEDIATE_CUFF_CHARACTERISTIC_UUID);
            }
            return measurementCharacteristic != null;
        }

        @Override
        protected boolean isOptionalServiceSupported(BluetoothGatt gatt) {
            return cuffCharacteristic != null;
        }

        @Override
        protected void onDeviceDisconnected() {
            cuffCharacteristic = null;
            measurementCharacteristic = null;
        }

        @Override
        protected void onCharacteristicIndicated(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.d(tag, "\"" + MeasurementFormatter.parse(characteristic) + "\" received");

            // Indications and notifications share one parser; the UUID check inside it picks which
            // layout is read.
            c(gatt, characteristic);
        }

        @Override
        protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.d(tag, "\"" + MeasurementFormatter.parse(characteristic) + "\" received");

            c(gatt, characteristic);
        }

        // Parses one packet: byte 0 holds flags, pressures follow from byte 1, then an optional
        // 7-byte timestamp and an optional pulse rate, each starting where the previous field
        // ended. Every packet leads to onMeasurementTime and onCuffPressure calls, with null or -1
        // when the flag is clear.
        private void c(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // 解析血压值
            final int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            final int unit = flags & 0x01;
            // Bit 0 gives the unit, matching UNIT_MMHG and UNIT_KPA; bit 1 marks a timestamp and
            // bit 2 a pulse rate. For example, flags 0x07 means kPa with both optional fields
            // present.
            final boolean timestampPresent = (flags & 0x02) > 0;
            final boolean pulseRatePresent = (flags & 0x04) > 0;

            // 0x00 - mmHg
            // 0x01 - kPA
            int offset = 1;
            if (MEASUREMENT_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                // Systolic, diastolic and mean arterial pressure are three 2-byte SFLOATs at bytes
                // 1, 3 and 5, so offset moves from 1 to 7.
                final float systolic = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
                final float diastolic = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset + 2);
                final float meanArterialPressure = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset + 4);
                callbacks.onMeasurement(gatt.getDevice(), systolic, diastolic, meanArterialPressure, unit);
                offset += 6;
            } else if (INTERMEDIATE_CUFF_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                final float intermediateCuffPressure = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
                callbacks.onIntermediateCuffPressure(gatt.getDevice(), intermediateCuffPressure, unit);
                // Offset also moves by 6 here although only one SFLOAT is read, so the timestamp
                // again starts at byte 7.
                offset += 6;
            }

            if (timestampPresent) {
                final Calendar calendar = Calendar.getInstance();
                // Calendar starts at the current time and only year to second are overwritten, so
                // milliseconds keep the current value. The year takes 2 bytes and each later part
                // 1 byte, 7 bytes in all.
                calendar.set(Calendar.YEAR, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset));
                calendar.set(Calendar.MONTH, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 2) - 1); // months are 1-based
                calendar.set(Calendar.DATE, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 3));
                calendar.set(Calendar.HOUR_OF_DAY, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 4));
                calendar.set(Calendar.MINUTE, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 5));
                calendar.set(Calendar.SECOND, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 6));
                offset += 7;
                callbacks.onMeasurementTime(gatt.getDevice(), calendar);
            } else {
                callbacks.onMeasurementTime(gatt.getDevice(), null);
            }

            // The pulse field is at byte 14 when a timestamp was read and at byte 7 otherwise; its
            // value goes to onCuffPressure.
            if (pulseRatePresent) {
                final float meanArterialPressure = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
                callbacks.onCuffPressure(gatt.getDevice(), meanArterialPressure);
            } else {
                callbacks.onCuffPressure(gatt.getDevice(), -1);
            }

        }
    };

    @Override
    protected GattCallback getGattCallbacks() {
        return callback;
    }
}
