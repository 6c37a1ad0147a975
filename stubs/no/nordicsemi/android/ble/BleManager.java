// Stands in for Nordic's Android BLE library BleManager (no.nordicsemi.android.ble, not served here): a small working
// GATT manager over android.bluetooth. It connects, discovers services, asks the subclass's GattCallback whether the
// device is supported, runs the GattCallback's initial operations (notifications/indications switched on through the
// CCC descriptor) and queued characteristic writes one at a time, and reports to the callbacks object.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.UUID;

public abstract class BleManager<T extends BleManagerCallbacks> {
    /** Client Characteristic Configuration descriptor, 0x2902. */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final String tag = getClass().getSimpleName();
    protected final Context context;
    /** Receives the events; null (after setGattCallbacks(null)) silences them. */
    protected T callbacks;

    private final Deque<GattOperation> queue = new LinkedList<>();
    private BluetoothGatt gatt;
    private boolean connected;
    private boolean busy;
    private boolean initializing;

    public BleManager(Context context) {
        this.context = context;
    }

    public void setGattCallbacks(T callbacks) {
        this.callbacks = callbacks;
    }

    /** The subclass's handler of this manager's GATT events; the same object on every call. */
    protected abstract GattCallback getGattCallbacks();

    public synchronized void connect(BluetoothDevice device) {
        if (gatt != null) gatt.close();
        reset();
        gatt = device.connectGatt(context, false, getGattCallbacks());
    }

    public synchronized void disconnect() {
        if (gatt != null) gatt.disconnect();
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** Queues a write of the characteristic's current value; dropped when not connected. */
    protected synchronized void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!connected) return;
        queue.add(new GattOperation(GattOperation.WRITE, characteristic));
        next(false);
    }

    private synchronized void reset() {
        connected = busy = initializing = false;
        queue.clear();
    }

    /**
     * Starts queued operations until one is under way; an operation that can't start is skipped. An operation whose
     * completion is reported at once (inside start) has already run next(true) by the time start returns.
     */
    private synchronized void next(boolean finished) {
        if (finished) busy = false;
        while (!busy && gatt != null) {
            GattOperation operation = queue.poll();
            if (operation == null) {
                if (initializing) {
                    initializing = false;
                    if (callbacks != null) callbacks.onDeviceReady(gatt.getDevice());
                }
                return;
            }
            busy = true;
            if (!start(operation)) busy = false;
        }
    }

    private boolean start(GattOperation operation) {
        BluetoothGattCharacteristic characteristic = operation.characteristic;
        if (characteristic == null) return false;
        if (operation.type == GattOperation.WRITE) return gatt.writeCharacteristic(characteristic);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
        if (!gatt.setCharacteristicNotification(characteristic, true) || descriptor == null) return false;
        descriptor.setValue(operation.type == GattOperation.INDICATE
                ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    public static final class GattOperation {
        private static final int WRITE = 0, NOTIFY = 1, INDICATE = 2;
        private final int type;
        private final BluetoothGattCharacteristic characteristic;

        private GattOperation(int type, BluetoothGattCharacteristic characteristic) {
            this.type = type;
            this.characteristic = characteristic;
        }

        public static GattOperation enableNotifications(BluetoothGattCharacteristic characteristic) {
            return new GattOperation(NOTIFY, characteristic);
        }

        public static GattOperation enableIndications(BluetoothGattCharacteristic characteristic) {
            return new GattOperation(INDICATE, characteristic);
        }
    }

    public abstract class GattCallback extends BluetoothGattCallback {
        /** Operations run once the device is found supported, e.g. enabling notifications. */
        protected abstract Deque<GattOperation> initGatt(BluetoothGatt gatt);

        /** Looks up the characteristics the manager needs; false disconnects. */
        protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

        protected boolean isOptionalServiceSupported(BluetoothGatt gatt) {
            return false;
        }

        /** The link is gone: drop what was found on the device. */
        protected abstract void onDeviceDisconnected();

        protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicIndicated(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (BleManager.this) {
                    connected = true;
                }
                if (callbacks != null) callbacks.onDeviceConnected(gatt.getDevice());
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BleManager.this) {
                    if (BleManager.this.gatt != gatt) return; // an earlier link, closed by connect()
                    reset();
                    BleManager.this.gatt = null;
                }
                gatt.close();
                onDeviceDisconnected();
                if (callbacks != null) callbacks.onDeviceDisconnected(gatt.getDevice());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS || !isRequiredServiceSupported(gatt)) {
                Log.w(tag, "Service discovery failed or required service missing, status " + status);
                gatt.disconnect();
                return;
            }
            if (callbacks != null) callbacks.onServicesDiscovered(gatt.getDevice(), isOptionalServiceSupported(gatt));
            synchronized (BleManager.this) {
                initializing = true;
                queue.addAll(initGatt(gatt));
            }
            next(false);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            next(true);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            next(true);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
            if (descriptor != null && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
                onCharacteristicIndicated(gatt, characteristic);
            } else {
                onCharacteristicNotified(gatt, characteristic);
            }
        }
    }
}
