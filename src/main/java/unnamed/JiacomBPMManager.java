/*
 * Drives a Bluetooth LE blood pressure monitor on top of the Nordic BleManager. Service discovery
 * stores a write characteristic and a notify characteristic. Setup enables notifications on the
 * notify characteristic and indications on the write characteristic. Start and stop commands are
 * sent as dash-separated hex text converted to bytes. Notifications and indications both go to one
 * handler, which appends each packet's hex text to a shared buffer, matches it against fixed
 * acknowledgements and regex frame patterns, and reports start, stop, status, cuff pressure,
 * errors or a finished reading through the callbacks.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.nordicsemi.android.ble.BleManager;

public class JiacomBPMManager extends BleManager<JiacomBPMManagerCallbacks> {
    private static final String TAG = "JiacomBPMManager";

    public static final UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805F9B34FB");
    static final UUID writeCharUuid = UUID.fromString("0000fff1-0000-1000-8000-00805F9B34FB");
    static final UUID notifyCharUuid = UUID.fromString("0000fff2-0000-1000-8000-00805F9B34FB");

    /**
     * hexToBytes strips the dashes, so each command goes out as six bytes.
     */
    private static final String startCommand = "FE-81-00-00-00-01";
    private static final String stopCommand = "FE-82-00-00-00-02";

    private static JiacomBPMManager instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * the first call is kept and later contexts are ignored.
     */
    public static synchronized JiacomBPMManager getInstance(Context context) {
        if (instance == null) {
            instance = new JiacomBPMManager(context);
        }
        return instance;
    }

    /**
     * Set during service discovery and nulled on disconnect; sendCommand silently does nothing
     * while this is null.
     */
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;

    private JiacomBPMManager(Context context) {
        super(context);
    }

    public void startMeasurement() {
        sendCommand(startCommand);
    }

    public void stopMeasurement() {
        sendCommand(stopCommand);
    }

    /**
     * Overwrites the shared characteristic's value, then hands it to BleManager's
     * writeCharacteristic to queue the write.
     */
    private void sendCommand(String cmd) {
        if (writeCharacteristic != null) {
            BluetoothGattCharacteristic characteristic = writeCharacteristic;
            characteristic.setValue(hexToBytes(cmd));
            writeCharacteristic(characteristic);
        }
    }

    @Override
    protected GattCallback getGattCallbacks() {
        return gattCallbacks;
    }

    private final GattCallback gattCallbacks = new GattCallback() {
        // Accumulates the hex text of packets across calls so that frames split over several
        // packets can still be matched; cleared once a frame is recognised.
        private String value = "";

        private final String startAck = "FE-81-00-00-00-01-FF";
        private final String stopAck = "FE-82-00-00-00-02-FF";
        private final String statusAck = "FE-85-01-00-00-05";
        // Five hex-or-dash characters carry two bytes, for example FE-84-00-78-00-04.
        private final String resultPattern = "(FE-84-)[A-Fa-f0-9-]{5}(-00-04)";
        private final String errorPattern = "(FE-83-)[A-Fa-f0-9]{2}(-00-00-03)";
        // The 47-character middle is 16 bytes written as XX-XX-…, so a whole frame is 7 prefix
        // bytes, 16 data bytes and a trailing FE, 24 bytes in all.
        private final String completePattern = "(FF-01-01-00-00-00-01-)[A-Fa-f0-9-]{47}(-FE)";

        @Override
        protected Deque<GattOperation> initGatt(BluetoothGatt gatt) {
            LinkedList<GattOperation> operations = new LinkedList<>();
            if (notifyCharacteristic != null) {
                operations.add(GattOperation.enableNotifications(notifyCharacteristic));
            }
            // This is queued without a null check; isRequiredServiceSupported only passes when
            // writeCharacteristic was found.
            operations.add(GattOperation.enableIndications(writeCharacteristic));
            return operations;
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            // 服务发现
            BluetoothGattService hovalService = gatt.getService(serviceUuid);
            if (hovalService != null) {
                writeCharacteristic = hovalService.getCharacteristic(writeCharUuid);
                notifyCharacteristic = hovalService.getCharacteristic(notifyCharUuid);
            }
            // Only the write characteristic decides support; the notify characteristic is
            // optional.
            return writeCharacteristic != null;
        }

        @Override
        protected boolean isOptionalServiceSupported(BluetoothGatt gatt) {
            // 检查通知特性是否可用
            return notifyCharacteristic != null;
        }

        @Override
        protected void onDeviceDisconnected() {
            // Clearing both fields makes sendCommand a no-op until the next service discovery.
            notifyCharacteristic = null;
            writeCharacteristic = null;
        }

        @Override
        protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            handleNotification(gatt, characteristic);
        }

        @Override
        protected void onCharacteristicIndicated(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
           handleNotification(gatt, characteristic);
        }

        // The order of checks matters. Acknowledgements are looked for in the whole buffer. Result
        // and error frames are matched in the current packet only. Error and completion frames
        // split across packets are found by searching the buffer.
        private void handleNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String currentData = HexUtils.toHexString(characteristic);

            // 拼接数据
            if (TextUtils.isEmpty(value)) {
                value = currentData;
            } else {
                // Joining with a dash keeps the buffer in the same format as a single frame, so
                // the regexes can match across packet boundaries.
                value += "-" + currentData;
            }

            if (value.contains(startAck) || startAck.equals(value) || startAck.equals(currentData)) {
                // Start measurement
                value = "";
                callbacks.onMeasurementStart(gatt.getDevice());
            } else if (value.contains(stopAck) || stopAck.equals(value) || stopAck.equals(currentData)) {
                // Stop measurement
                value = "";
                callbacks.onMeasurementStop(gatt.getDevice());
            } else if (statusAck.equals(currentData) || value.contains(statusAck)) {
                // Status
                value = "";
                // The status frame's content is not parsed; a battery value of 0 is always
                // reported.
                callbacks.onBatteryValueReceived(gatt.getDevice(), 0);
            } else if (matchesPattern(currentData, resultPattern)) {
                value = "";
                Integer resultDec1 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                Integer resultDec2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                // Big-endian from bytes 2 and 3: for FE-84-01-2C-00-04 this gives 1*256+44 = 300.
                float result = resultDec1 * 256 + resultDec2;
                callbacks.onIntermediateCuffPressureRead(gatt.getDevice(), result, 0);
            } else if (matchesPattern(currentData, errorPattern)) {
                // Error code
                Integer errorDec = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                value = "";
                callbacks.onMeasurementError(gatt.getDevice(), errorDec);
            } else {
                // Check errorPattern
                String errorPatternMatch = findLastMatch(value, errorPattern);
                if (!TextUtils.isEmpty(errorPatternMatch)) {
                    LogUtils.v("测量错误：" + errorPatternMatch);
                    // The matched text is written back into the characteristic so that getIntValue
                    // can read byte 2 of the buffered frame rather than of the last packet.
                    characteristic.setValue(hexToBytes(errorPatternMatch));
                    Integer errorDec = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                    value = "";
                    callbacks.onMeasurementError(gatt.getDevice(), errorDec);
                } else {
                    // Check completePattern
                    String completePatternMatch = findLastMatch(value, completePattern);
                    if (!TextUtils.isEmpty(completePatternMatch)) {
                        LogUtils.v("测量结束：" + completePatternMatch);
                        characteristic.setValue(hexToBytes(completePatternMatch));
                        // Bytes 0 to 6 are the fixed prefix, so index 10 is the fourth byte of the
                        // 16-byte data block. Offsets 10 to 16 then give systolic, diastolic,
                        // pulse, year, day, hour and minute.
                        int startIndex = 10;
                        // 解析数据
                        int sbp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, startIndex);
                        int dbp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, startIndex + 1);
                        int pulse = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, startIndex + 2);
                        // 设置测量时间
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, 2000 + characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, startIndex + 3));
                        // The month is built from the top two bits of byte 14 and the top two bits
                        // of byte 15, then reduced by 1 for Calendar's zero-based months. For
                        // example, 0x4F gives 0x4 and 0x8A gives 2, so the month is 6 and MONTH is
                        // set to 5.
                        calendar.set(Calendar.MONTH, (((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, startIndex + 4) >> 4) & 0xC)
                                | ((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, startIndex + 5) >> 6) & 0x3)) - 1);
                        // The low six bits hold the day and the hour: 0x4F gives day 15 and 0x8A
                        // gives hour 10.
                        calendar.set(Calendar.DAY_OF_MONTH, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, startIndex + 4) & 0x3F);
                        calendar.set(Calendar.HOUR_OF_DAY, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, startIndex + 5) & 0x3F);
                        calendar.set(Calendar.MINUTE, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, startIndex + 6) % 60);
                        // Milliseconds are left from the current time, because only the fields
                        // above are set.
                        calendar.set(Calendar.SECOND, 0);
                        // Callbacks fire in this order: reading, timestamp, pulse, and then stop.
                        callbacks.onBloodPressureMeasurementRead(gatt.getDevice(), sbp, dbp, 0.0F, 0);
                        callbacks.onTimestampRead(gatt.getDevice(), calendar);
                        callbacks.onPulseRateRead(gatt.getDevice(), (float) pulse);
                        callbacks.onMeasurementStop(gatt.getDevice());
                        value = "";
                    } else {
                        // A bare 00 packet counts as a stop, but the buffer is kept, so unmatched
                        // text keeps building up.
                        if (currentData.equals("00")) {
                            callbacks.onMeasurementStop(gatt.getDevice());
                        }
                    }
                }
            }
        }
    };

    /**
     * Each pair of hex digits becomes one byte, and a trailing odd digit is dropped. FE casts to
     * -2. Empty input returns null, and non-hex text throws NumberFormatException.
     */
    final byte[] hexToBytes(String hex) {
        hex = hex.replaceAll("-", "");
        int len = hex.length() / 2;
        if (len > 0) {
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                int index = i * 2;
                int value = Integer.valueOf(hex.substring(index, index + 2), 16);
                bytes[i] = (byte) value;
            }
            return bytes;
        } else {
            return null;
        }
    }

    /**
     * Collects non-overlapping matches from left to right, and returns an empty list for empty
     * input.
     */
    private List<String> findAllMatches(String resource, String pattern) {
        if (TextUtils.isEmpty(resource) || TextUtils.isEmpty(pattern)) {
            return new ArrayList<>();
        }
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(resource);
        List<String> matches = new ArrayList<>();
        while (m.find()) {
            matches.add(m.group());
        }
        return matches;
    }

    /**
     * Returns the last non-overlapping match, or null on empty input or when nothing matches. The
     * pattern is compiled again on every call.
     */
    final String findLastMatch(String resource, String pattern) {
        if (TextUtils.isEmpty(resource) || TextUtils.isEmpty(pattern)) {
            return null;
        }
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(resource);
        List<String> matches = new ArrayList<>();
        while (m.find()) {
            matches.add(m.group());
        }
        if (!matches.isEmpty()) {
            return matches.get(matches.size() - 1);
        } else {
            return null;
        }
    }

    final boolean matchesPattern(String resource, String pattern) {
        if (TextUtils.isEmpty(resource) || TextUtils.isEmpty(pattern)) {
            return false;
        }
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(resource);
        // find() rather than matches(), so the frame may sit anywhere inside the packet text, even
        // with extra bytes around it.
        return m.find();
    }
}
