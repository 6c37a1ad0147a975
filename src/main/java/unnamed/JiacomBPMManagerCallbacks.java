/*
 * Adds measurement start, error and stop events on top of the blood pressure callbacks. The nested
 * class gives empty static versions of these three that take the callbacks instance first.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.Nullable;

public interface JiacomBPMManagerCallbacks extends BPMManagerCallbacks {

    void onMeasurementStart(@Nullable BluetoothDevice device);

    /**
     * value is the unsigned byte at index 2 of an error frame, in the range 0 to 255.
     */
    void onMeasurementError(@Nullable BluetoothDevice device, int value);

    void onMeasurementStop(@Nullable BluetoothDevice device);

    // Callback defaults
    final class BpmCallbackDefaults {
        public static void onMeasurementStart(JiacomBPMManagerCallbacks callbacks, @Nullable BluetoothDevice mDevice) {
        }

        public static void onMeasurementError(JiacomBPMManagerCallbacks callbacks, @Nullable BluetoothDevice mDevice, int value) {
        }

        public static void onMeasurementStop(JiacomBPMManagerCallbacks callbacks, @Nullable BluetoothDevice mDevice) {
        }
    }
}
