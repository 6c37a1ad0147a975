/*
 * Talks to a Bluetooth glucose meter through BleManager. The GATT callback finds the measurement,
 * context and record-access characteristics, then enables their notifications and indications.
 * Incoming packets are parsed into GlucoseRecord objects kept in a SparseArray keyed by sequence
 * number. Public request methods write small opcode/operator byte commands to the record-access
 * characteristic; the meter sends matching records as measurement notifications and ends with an
 * indicated response, which is mapped to a completed, failed, aborted or not-supported callback.
 * Commands only take effect after service discovery sets the characteristics, and stop after a
 * disconnect clears them.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.SparseArray;

import java.util.Calendar;
import java.util.Deque;
import java.util.LinkedList;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;

/**
 * 血糖仪（Glucose Profile）：接收测量记录和背景信息，通过记录访问控制点（RACP）
 * 读取第一条、最后一条、全部或新增记录，删除全部记录或中止操作。
 */
public class GlucoseManager extends BleManager<GlucoseManagerCallbacks> {
    public static final UUID GLS_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    private static final UUID MEASUREMENT_UUID = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
    private static final UUID CONTEXT_UUID = UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb");
    private static final UUID RACP_UUID = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");

    // RACP 操作码、运算符、响应码
    private static final int OP_REPORT_RECORDS = 1, OP_DELETE_RECORDS = 2, OP_ABORT = 3, OP_REPORT_NUMBER = 4,
            OP_NUMBER_RESPONSE = 5, OP_RESPONSE_CODE = 6;
    private static final int OPERATOR_ALL = 1, OPERATOR_GREATER_OR_EQUAL = 3, OPERATOR_FIRST = 5, OPERATOR_LAST = 6;
    private static final int FILTER_SEQUENCE_NUMBER = 1;
    /**
     * Values read from byte 3 of a response-code indication; NO_RECORDS is handled the same way as
     * SUCCESS.
     */
    private static final int RESPONSE_SUCCESS = 1, RESPONSE_NOT_SUPPORTED = 2, RESPONSE_NO_RECORDS = 6;

    private static GlucoseManager instance;
    /**
     * SparseArray keeps keys in ascending order, so the last key is the newest record; a packet
     * with a sequence number already present replaces the earlier record.
     */
    private final SparseArray<GlucoseRecord> records = new SparseArray<>();
    private BluetoothGattCharacteristic measurementCharacteristic, contextCharacteristic, racpCharacteristic;
    /**
     * Captured in initGatt and passed to the callbacks that are not handed a gatt object.
     */
    private BluetoothDevice device;
    /**
     * Raised by abort() while connected; the next success or no-records response then reports
     * onOperationAborted and clears it.
     */
    private boolean abort;

    /**
     * Synchronized so concurrent first calls create a single instance; it stores the application
     * context, so the static field does not keep the caller's Activity alive.
     */
    public static synchronized GlucoseManager getInstance(Context context) {
        if (instance == null) {
            instance = new GlucoseManager(context.getApplicationContext());
        }
        return instance;
    }

    private GlucoseManager(Context context) {
        super(context);
    }

    /**
     * 已收到的记录，按序号排列
     */
    public SparseArray<GlucoseRecord> getRecords() {
        // Returns the live array, which keeps changing as packets arrive.
        return records;
    }

    /**
     * Empties only the local list; nothing is written to the meter.
     */
    public void clear() {
        records.clear();
        if (callbacks != null) {
            callbacks.onDatasetChanged(device);
        }
    }

    public void requestFirstRecord() {
        startOperation(OP_REPORT_RECORDS, OPERATOR_FIRST);
    }

    public void requestLastRecord() {
        startOperation(OP_REPORT_RECORDS, OPERATOR_LAST);
    }

    /**
     * 先读记录条数，收到条数后再读全部记录
     */
    public void requestAllRecords() {
        startOperation(OP_REPORT_NUMBER, OPERATOR_ALL);
    }

    /**
     * 只读比已有最大序号更新的记录；还没有记录时读全部
     */
    public void refreshRecords() {
        if (records.size() == 0) {
            requestAllRecords();
            return;
        }
        // Keys are sorted, so the last key is the highest sequence number; for example, 41 gives
        // 42.
        int sequenceNumber = records.keyAt(records.size() - 1) + 1;
        if (callbacks != null) {
            callbacks.onOperationStarted(device);
        }
        // Filter is sequence number >= N, sent low byte first: 300 becomes 44, 1. Existing records
        // are kept so new ones merge in, and unlike startOperation no dataset-changed call comes
        // first.
        write(OP_REPORT_RECORDS, OPERATOR_GREATER_OR_EQUAL, FILTER_SEQUENCE_NUMBER, sequenceNumber & 0xFF, sequenceNumber >> 8);
    }

    public void deleteAllRecords() {
        startOperation(OP_DELETE_RECORDS, OPERATOR_ALL);
    }

    public void abort() {
        // write below does nothing without the characteristic, so the flag is raised only when the
        // command can actually be sent.
        abort = racpCharacteristic != null;
        write(OP_ABORT, 0);
    }

    private void startOperation(int opCode, int operator) {
        // Clearing and announcing the empty list before the write means listeners never see
        // records from the previous request mixed with the new one.
        records.clear();
        if (callbacks != null) {
            callbacks.onDatasetChanged(device);
            callbacks.onOperationStarted(device);
        }
        write(opCode, operator);
    }

    private void write(int... values) {
        // Returns early before service discovery or after a disconnect, since both leave the
        // characteristic null.
        if (racpCharacteristic == null) {
            return;
        }
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Only the low 8 bits of each value survive the cast, so callers split wider numbers
            // themselves, as refreshRecords does.
            data[i] = (byte) values[i];
        }
        racpCharacteristic.setValue(data);
        writeCharacteristic(racpCharacteristic);
    }

    private final GattCallback gattCallback = new GattCallback() {

        @Override
        protected Deque<GattOperation> initGatt(BluetoothGatt gatt) {
            device = gatt.getDevice();
            // Setup steps are listed in order: measurement notifications, context notifications
            // only when the meter has that characteristic, then RACP indications.
            LinkedList<GattOperation> operations = new LinkedList<>();
            operations.add(GattOperation.enableNotifications(measurementCharacteristic));
            if (contextCharacteristic != null) {
                operations.add(GattOperation.enableNotifications(contextCharacteristic));
            }
            operations.add(GattOperation.enableIndications(racpCharacteristic));
            return operations;
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            // Sets all three characteristic fields; context may stay null, and only measurement
            // and RACP decide whether the device is supported.
            BluetoothGattService service = gatt.getService(GLS_SERVICE_UUID);
            if (service != null) {
                measurementCharacteristic = service.getCharacteristic(MEASUREMENT_UUID);
                contextCharacteristic = service.getCharacteristic(CONTEXT_UUID);
                racpCharacteristic = service.getCharacteristic(RACP_UUID);
            }
            return measurementCharacteristic != null && racpCharacteristic != null;
        }

        @Override
        protected boolean isOptionalServiceSupported(BluetoothGatt gatt) {
            return contextCharacteristic != null;
        }

        @Override
        protected void onDeviceDisconnected() {
            // Clearing the fields turns write() into a no-op until the next discovery.
            measurementCharacteristic = contextCharacteristic = racpCharacteristic = null;
        }

        @Override
        protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (MEASUREMENT_UUID.equals(characteristic.getUuid())) {
                // When the flags say a context packet follows, the dataset change is left to the
                // context branch, so listeners see the record together with its context. A
                // too-short packet also comes here, with nothing stored.
                if (!parseMeasurement(characteristic) && callbacks != null) {
                    callbacks.onDatasetChanged(gatt.getDevice());
                }
            } else if (CONTEXT_UUID.equals(characteristic.getUuid())) {
                parseContext(characteristic);
                if (callbacks != null) {
                    callbacks.onDatasetChanged(gatt.getDevice());
                }
            }
        }

        @Override
        protected void onCharacteristicIndicated(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Byte 0 is the response opcode. With no callbacks set, the whole indication is
            // dropped, including the follow-up record request below.
            int opCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            if (callbacks == null) {
                return;
            }
            if (opCode == OP_NUMBER_RESPONSE) {
                // The record count is a uint16 at bytes 2-3.
                int number = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
                callbacks.onNumberOfRecordsRequested(gatt.getDevice(), number);
                // Second step of requestAllRecords: a non-zero count requests the records
                // themselves, and zero ends the operation at once.
                if (number > 0) {
                    write(OP_REPORT_RECORDS, OPERATOR_ALL);
                } else {
                    callbacks.onOperationCompleted(gatt.getDevice());
                }
            } else if (opCode == OP_RESPONSE_CODE) {
                // Byte 2 repeats the request opcode and byte 3 holds the result.
                int requestCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                int responseCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                // If the abort itself was refused, the flag is cleared so a later successful
                // operation is not reported as aborted; this response then falls through to
                // not-supported or failed.
                if (requestCode == OP_ABORT && responseCode != RESPONSE_SUCCESS && responseCode != RESPONSE_NO_RECORDS) {
                    abort = false;
                }
                if (responseCode == RESPONSE_SUCCESS || responseCode == RESPONSE_NO_RECORDS) {
                    // Both the abort's own success and the success of an operation answered while
                    // the flag was set are reported as aborted.
                    if (requestCode == OP_ABORT || abort) {
                        abort = false;
                        callbacks.onOperationAborted(gatt.getDevice());
                    } else {
                        callbacks.onOperationCompleted(gatt.getDevice());
                    }
                } else if (responseCode == RESPONSE_NOT_SUPPORTED) {
                    callbacks.onOperationNotSupported(gatt.getDevice());
                } else {
                    callbacks.onOperationFailed(gatt.getDevice());
                }
            }
        }
    };

    @Override
    protected GattCallback getGattCallbacks() {
        return gattCallback;
    }

    /**
     * 解析一条测量记录并按序号保存
     *
     * @return 后面是否还跟着这条记录的背景信息
     */
    private boolean parseMeasurement(BluetoothGattCharacteristic characteristic) {
        // Under 10 bytes the fixed part (flags, sequence number, 7-byte base time) is missing;
        // returning false makes the caller still signal a change.
        if (characteristic.getValue() == null || characteristic.getValue().length < 10) {
            return false;
        }
        int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        GlucoseRecord record = new GlucoseRecord();
        // Layout: flags at 0, sequence number uint16 at 1, year uint16 at 3, then month, day,
        // hour, minute and second at 5-9.
        record.sequenceNumber = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
        record.time = Calendar.getInstance();
        // Calendar months start at 0, hence the -1: month 3 becomes Calendar.MARCH (2).
        record.time.set(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3),
                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5) - 1,
                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6),
                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7),
                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8),
                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9));
        // getInstance carries the current milliseconds; zeroing them makes equal meter timestamps
        // compare equal.
        record.time.set(Calendar.MILLISECOND, 0);
        // Optional fields follow in flag-bit order, and each one advances offset by its size.
        int offset = 10;
        if ((flags & 0x01) != 0) {
            record.timeOffset = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);
            // The offset is signed minutes: a base of 10:00 with -90 gives 08:30.
            record.time.add(Calendar.MINUTE, record.timeOffset);
            offset += 2;
        }
        if ((flags & 0x02) != 0) {
            record.glucoseConcentration = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
            // Type is the low nibble and sample location the high one: 0x21 gives type 1, location
            // 2.
            int typeAndLocation = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 2);
            record.type = typeAndLocation & 0x0F;
            record.sampleLocation = (typeAndLocation & 0xF0) >> 4;
            // unit is set only when a concentration is present; otherwise it stays 0 (UNIT_KGPL).
            record.unit = (flags & 0x04) != 0 ? GlucoseRecord.UNIT_MOLPL : GlucoseRecord.UNIT_KGPL;
            // With flags 0x0B: time offset at 10, concentration at 12, type byte at 14, status at
            // 15.
            offset += 3;
        }
        if ((flags & 0x08) != 0) {
            record.status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        }
        records.put(record.sequenceNumber, record);
        // Bit 0x10 means a context packet with this sequence number follows.
        return (flags & 0x10) != 0;
    }

    /**
     * 解析背景信息（碳水、餐次、测试者和健康、运动、用药、糖化血红蛋白），附到同序号的记录上
     */
    private void parseContext(BluetoothGattCharacteristic characteristic) {
        int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        // The sequence number at bytes 1-2 links the context to its measurement; a context for an
        // unknown number is dropped.
        GlucoseRecord record = records.get(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1));
        if (record == null) {
            return;
        }
        GlucoseRecord.MeasurementContext context = new GlucoseRecord.MeasurementContext();
        // Flag 0x80 means an extended-flags byte sits at 3, which moves the fields to start at 4.
        int offset = (flags & 0x80) != 0 ? 4 : 3;
        if ((flags & 0x01) != 0) {
            context.carbohydrateId = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
            context.carbohydrateUnits = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset + 1);
            offset += 3;
        }
        if ((flags & 0x02) != 0) {
            // With flags 0x06 and no extended byte, meal is at 3 and tester/health at 4.
            context.meal = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
            offset += 1;
        }
        if ((flags & 0x04) != 0) {
            int testerAndHealth = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
            context.tester = testerAndHealth & 0x0F;
            context.health = (testerAndHealth & 0xF0) >> 4;
            offset += 1;
        }
        if ((flags & 0x08) != 0) {
            context.exerciseDuration = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
            context.exerciseIntensity = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 2);
            offset += 3;
        }
        if ((flags & 0x10) != 0) {
            context.medicationId = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
            context.medicationQuantity = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset + 1);
            // Flag 0x20 selects the medication unit: 1 (L) when set, 0 (kg) otherwise.
            context.medicationUnit = (flags & 0x20) != 0 ? 1 : 0;
            offset += 3;
        }
        if ((flags & 0x40) != 0) {
            context.HbA1c = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
        }
        // A repeated context for the same record replaces the earlier one.
        record.context = context;
    }
}
