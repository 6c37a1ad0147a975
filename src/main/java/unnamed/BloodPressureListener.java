package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Calendar;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * Receives decoded blood pressure data. onMeasurementTime gets null when no timestamp was sent,
 * and onCuffPressure gets -1 when no pulse rate was sent.
 */
public interface BloodPressureListener extends BleManagerCallbacks {
    /**
     * These values equal bit 0 of the flags byte, which is passed on unchanged as unit.
     */
    int UNIT_MMHG = 0;                    // mmHg
    int UNIT_KPA = 1;                    // kPA

    /**
     * 血压用量时回调的数据
     *
     * @param systolic             心缩压 收缩压
     * @param diastolic            心张压 舒张压
     * @param meanArterialPressure 平均压力
     * @param unit                 血压单位
     */
    void onMeasurement(BluetoothDevice device, float systolic, float diastolic, float meanArterialPressure, int unit);

    /**
     * 心跳返回的数据
     */
    void onCuffPressure(BluetoothDevice device, float cuffPressure);

    /**
     * 获取到的血压测量时间
     */
    void onMeasurementTime(BluetoothDevice device, Calendar calendar);

    /**
     * 中间数据
     */
    void onIntermediateCuffPressure(BluetoothDevice device, float intermediateCuffPressure, int unit);
}
