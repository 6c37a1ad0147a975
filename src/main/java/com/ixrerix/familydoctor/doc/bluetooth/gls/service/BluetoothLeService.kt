/*
 * A bound Android service that holds one Bluetooth LE GATT connection. It turns connection,
 * discovery and characteristic callbacks into app broadcasts, and parses glucose-style payloads
 * into one shared GlucoseRecord. A client binds through LocalBinder, calls initialize, then
 * connect. After ACTION_GATT_SERVICES_DISCOVERED it calls setCharacteristicNotification or
 * readCharacteristic. Data then flows through gattCallback into broadcastUpdate, which fills
 * record and broadcasts ACTION_DATA_AVAILABLE. The bluetoothGatt field is shared by all of these:
 * connect reuses it, close clears it, and a disconnect callback closes it and stops the service. A
 * countdown timer, started only while connected, also stops the service when it runs out.
 */
package com.ixrerix.familydoctor.doc.bluetooth.gls.service

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Binder
import android.os.CountDownTimer
import android.os.IBinder

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

import unnamed.AppLog
import unnamed.BuildConfig
import unnamed.HexUtils
import unnamed.GlucoseRecord
import unnamed.SampleGattAttributes
import unnamed.ToastUtils
import unnamed.UserSession

class BluetoothLeService : Service() {
    private var bluetoothManager: BluetoothManager? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var bluetoothGatt: BluetoothGatt? = null
    /**
     * Last characteristic UUID passed to setCharacteristicNotification; stays empty until then,
     * which getUUID reports as null.
     */
    private var uuid: String=""
    /**
     * Single record overwritten field by field on every payload of ten or more bytes;
     * getGlucoseRecord hands out this same instance.
     */
    private val record = GlucoseRecord()

    /**
     * Device of the GATT object created by connect; getConnectionState queries the system manager
     * for this device.
     */
    private var bluetoothDevice: BluetoothDevice? = null

    // 定时去掉服务的计时器
    private var glucoseManagerTimer:CountDownTimer? = null

    /**
     * 返回已经连接的bluetooth GATT服务的su支持GATT服务列表。如果还没有连接，无法连接到远程设备，或者动态发现尚未完成，返回null。
     *
     * @return 支持GATT服务列表中，
     * 如果没有，则返回null
     */
    val supportedGattServices: List<BluetoothGattService>?
        get() = if (bluetoothGatt == null) {
            // Before any connect, or after close sets bluetoothGatt to null, callers get null
            // rather than an empty list.
            null
        } else bluetoothGatt?.services

    /**
     * IBinder，将进行交易的客户端
     *
     */
    private val binder = LocalBinder()

    /**
     * 处理各种事件在GATT服务器回调。由此产生的动作。当使用BluetoothGatt服务器回调时发生GATT客户端,
     * Gatt方法被调用
     *
     */
    private val gattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        // Connect broadcasts and then asks for service discovery, whose result comes later in
        // onServicesDiscovered; disconnect closes the GATT object and stops the service, so a
        // later connect must build a new one.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    sendAction(ACTION_GATT_CONNECTED)
                    AppLog.info("Connected to GATT server.")
                    AppLog.info("Attempting to start service discovery:" + bluetoothGatt?.discoverServices())
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    // 发现远程设备已断开或未能连接，用户应该处理它
                    sendAction(ACTION_GATT_DISCONNECTED)
                    // Closing before stopSelf sets bluetoothGatt to null, so disconnect in
                    // onDestroy then returns early.
                    close()
                    stopSelf()
                    AppLog.info("Disconnected from GATT server.")
                }

                else -> {}
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 服务发现成功后，提示UI，这设备支持指定的服务。
                sendAction(ACTION_GATT_SERVICES_DISCOVERED)
            } else {
                // A failed discovery is only logged; no broadcast is sent, so clients waiting for
                // ACTION_GATT_SERVICES_DISCOVERED hear nothing.
                AppLog.warn("onServicesDiscovered received: $status")
            }
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            // Failed reads are dropped without any broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic)
            }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic
        ) {
            // Notified values take the same parse-and-broadcast path as completed reads.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic)
        }
    }

    /**
     * 类用于为客户端和本地简单的内部服务，因为我们的服务是运行在与客户端相同的进程。
     *
     * @return 当前服务
     */
    inner class LocalBinder : Binder() {
        /**
         * Lets a client in the same process call the service's public methods directly after
         * binding.
         */
        internal val service: BluetoothLeService
            get() = this@BluetoothLeService
    }

    /**
     * Broadcast carrying only the action string, with no extras.
     */
    private fun sendAction(action: String) {
        val intent = Intent(action)
        sendBroadcast(intent)
    }

    /**
     * 发送广播后，对蓝牙的action服务。使用之后卡在蓝牙外观配置文件。
     * 数据解析在标准个人健康设备分析和配置文件中。
     *
     * @param action
     * @param characteristic 特征来了。
     */
    private fun broadcastUpdate(action: String, characteristic: BluetoothGattCharacteristic) {
        // Byte 0 is a flag byte; each bit says whether an optional field follows, and the optional
        // fields decide where later fields start.
        val intent = Intent(action)
        // 这是检索和格式化心率值。值的格式根据配置文件而有所不同。
        val intFlag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) ?: 0
        val timeOffsetPresent = intFlag and 0x01 > 0
        val typeAndLocationPresent = intFlag and 0x02 > 0
        val sampleUnits =
            if (intFlag and 0x04 > 0) 1 else 0
        val sensorStatusAnnunciationPresent = intFlag and 0x08 > 0
        // 上下文信息标志，目前未使用
        val contextInfoFollows = intFlag and 0x10 > 0
        // Bytes 0 to 9 hold flags, sequence number, year, month, day, hour, minute and second.
        // Shorter payloads leave record untouched but are still broadcast below.
        if ((characteristic.value?.size ?: 0) >= 10) {
            val defaults = GlucoseRecord()
            val sequenceNumber = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1)!!
            record.sequenceNumber = sequenceNumber
            val year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3)!!
            // Calendar months start at zero, so a month byte of 3 becomes index 2, March.
            val month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5)!! - 1
            val day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6)!!
            val hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7)!!
            val minute = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8)!!
            val second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9)!!
            val calendar = Calendar.getInstance()
            calendar[year, month, day, hour, minute] = second
            record.time = calendar
            // The SINT16 time offset sits at bytes 10 and 11, so later fields start at 12 when it
            // is present and at 10 when it is not.
            var offset = 12 // 这是设置下一个字节应该从...
            if (timeOffsetPresent) {
                // 时间偏移，单位为分钟
                record.timeOffset = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 10)!!
                // The offset is in minutes; 60 moves the time one hour later. Calendar is changed
                // in place.
                calendar.add(Calendar.MINUTE, record.timeOffset)
            } else {
                record.timeOffset = defaults.timeOffset
                offset = 10
            }
            var date = calendar.time
            var df = SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault())
            var dateStr = ""
            // Formatting to whole seconds and parsing back drops the milliseconds that
            // Calendar.getInstance carried over from the current time.
            dateStr = df.format(date)
            try {
                date = df.parse(dateStr)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            if (date != null) {
                // Writes the truncated time back into the same calendar object that was assigned
                // to record.time.
                calendar.timeInMillis = date.time
            }
            if (typeAndLocationPresent) {
                // 浓度是SFLOAT值。SFLOAT格式，查看维基百科。或者简单地忽略了5个msl，因为表示值乘以10-5。
                record.glucoseConcentration = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset)!!
                record.unit = sampleUnits
                @SuppressLint("WrongConstant") val typeAndLocation =
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 2)!!
                // Low nibble is the type and high nibble the location; a byte 0x21 gives type 1
                // and location 2.
                record.type = typeAndLocation and 0x0F
                record.sampleLocation = typeAndLocation and 0xF0 shr 4
                // Skips the two-byte concentration and one-byte type/location. With flags 0x0B,
                // concentration is at 12, type/location at 14, and status at 15.
                offset += 3
            } else {
                record.glucoseConcentration = defaults.glucoseConcentration
                record.unit = defaults.unit
                record.type = defaults.type
                record.sampleLocation = defaults.sampleLocation
            }
            if (sensorStatusAnnunciationPresent) {
                // Status is read at whatever offset the earlier optional fields left: 10, 12, 13
                // or 15.
                record.status =
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset)!!
            } else {
                record.status = defaults.status
            }
        }
        // For the heart rate UUID, the value width comes from bit 0 of the flag byte: UINT16 when
        // set, UINT8 otherwise, read at byte 1. EXTRA_DATA then holds its decimal text.
        if (UUID_HEART_RATE_MEASUREMENT == characteristic.uuid) {
            val format: Int
            if (intFlag and 0x01 != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16
                AppLog.debug("Heart rate format UINT16.")
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8
                AppLog.debug("Heart rate format UINT8.")
            }
            val heartRate = characteristic.getIntValue(format, 1)
            val msg = String.format("Received heart rate: %d", heartRate)
            AppLog.debug(msg)
            intent.putExtra(EXTRA_DATA, heartRate.toString())
        } else {
            // 对所有其他配置文件，写十六进制格式数据
            val data = characteristic.value
            // Empty payloads are broadcast without EXTRA_DATA.
            if (data != null && data.isNotEmpty()) {
                intent.putExtra(EXTRA_DATA, HexUtils.toHexString(data,false))
            }
        }
        sendBroadcast(intent)
    }

    /**
     * 当用户大叔服务被初次绑定。
     *
     * @param intent
     * 参数传递这一约束。
     * @return 返回绑定对象服务类
     */
    override fun onBind(intent: Intent?): IBinder? {
        AppLog.info("绑定服务 onBind")
        // Every bind gets the same binder object.
        return binder
    }

    /**
     * 当用户退出服务。
     *
     * @param intent
     * 参数传递这一约束
     * @return 如果你想要使用onRebind（意图）调用服务在未来的客户对server-onunbind返回true（意图），只要onBind（意图）返回false。
     */
    override fun onUnbind(intent: Intent?): Boolean {
        AppLog.info("解绑服务 onUnbind")
        // While the link is up, the service outlives its last client so the connection and timer
        // keep running. Otherwise it closes and stops. The default onUnbind returns false, so
        // onRebind is not called.
        if (getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            close()
            stopSelf()
        }
        return super.onUnbind(intent)
    }

    /**
     * 初始化对本地蓝牙适配器的引用。
     * @return 初始化成功返回true
     */
    fun initialize(): Boolean {
        // The manager is fetched once and kept; the adapter is re-read on every call.
        if (bluetoothManager == null) {
            bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
            if (bluetoothManager == null) {
                AppLog.error("无法初始化BluetoothManager。")
                return false
            }
        }
        bluetoothAdapter = bluetoothManager?.adapter
        if (bluetoothAdapter == null) {
            AppLog.error("无法获得BluetoothAdapter。")
            return false
        }
        return true
    }

    /**
     * 连接到GATT服务器上托管蓝牙低功耗设备。后恢复连接的结果
     * 异步通过BluetoothGattCallback # onconnectionstatechange (android.bluetooth.BluetoothGatt，
     * 内部，intv)回调。
     *
     * @param device 目标设备
     * @return 如果连接成功发起返回true
     */
    fun connect(device: BluetoothDevice): Boolean {

        // 适配器尚未初始化或未指定的地址
        if (bluetoothAdapter == null) {
            AppLog.warn("BluetoothAdapter未初始化或指定的地址")
            return false
        }
        /*
         * 如果之前的连接，可以尝试.不需要重复新的连接。
         * <p>
         * 最终，我发现有时候，断开设备仍然需要进行及时的连接，
         * 建立新的连接已经不再
         */
        if (bluetoothGatt != null) {
            AppLog.debug("尝试使用现有mBluetoothGatt进行连接")
            // An existing GATT object is reconnected even if a different device is passed;
            // bluetoothDevice keeps the earlier device. Only after close does connect build a new
            // one.
            return bluetoothGatt?.connect() ?: false
        }
        /*
         * 我们想直接连接到设备,所以我们被设置为自动连接
         * 参数错误。
         */AppLog.debug("试图创建一个新的连接")
        // autoConnect is false, so this is a direct connection attempt. Returning true only means
        // it started; the outcome arrives in onConnectionStateChange.
        bluetoothGatt = device.connectGatt(this, false, gattCallback)
        bluetoothDevice = device
        /*
         * 方法GATT客户端回调将作为函数的结果提供
         */return true
    }

    /**
     * 断开Bluetooth GATT服务器。
     */
    fun disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            AppLog.warn("BluetoothAdapter未初始化")
            return
        }
        AppLog.info("断开蓝牙连接 ==> mBluetoothGatt.disconnect()")
        // Only drops the link; the STATE_DISCONNECTED callback then closes the GATT object and
        // stops the service.
        bluetoothGatt?.disconnect()
    }

    /**
     * 关闭Bluetooth GATT客户端。下次的连接后应调用这个应用程序不再使用。
     */
    fun close() {
        if (bluetoothGatt != null) {
            AppLog.info("关闭 ==> BluetoothGatt.close()")
            bluetoothGatt?.close()
            // Clearing the field makes the next connect create a fresh GATT object instead of
            // reusing this closed one.
            bluetoothGatt = null
        }
    }

    /**
     * 要求回读取给定的活跃的Bluetooth GATT服务器。读取操作的结果
     * 异步onCharacteristicRead(android.bluetooth.BluetoothGatt，
     * 内部，内部)回调函数和没有发现结果提供。
     *
     * @param characteristic 特征用于现货读取。
     */
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            AppLog.warn("BluetoothAdapter未初始化")
            return
        }
        // The value arrives later through onCharacteristicRead, which broadcasts it only on
        // success.
        bluetoothGatt?.readCharacteristic(characteristic)
    }

    /**
     * 启用或禁用给定给定特性通知。
     *
     * @param characteristic 的特征启用通知
     * @param enabled        如果真的，启用通知。其他禁用。
     */
    fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            AppLog.warn("BluetoothAdapter未初始化")
            return
        }
        // This only enables local delivery. For UUIDs other than the one matched below, no
        // descriptor is written to the remote device.
        bluetoothGatt?.setCharacteristicNotification(characteristic, enabled)
        uuid = characteristic.uuid.toString()
        AppLog.debug("ppppppppppppp--" + characteristic.uuid.toString())
        //  血糖才给表示
        if (characteristic.uuid.toString().contains("2a18")){
            AppLog.debug("得到通知！")
            //  启用心率变化和特征注册。通知区描述（UUID）
            val clientConfig: BluetoothGattDescriptor =
                characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG))
            clientConfig.value=BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            bluetoothGatt?.writeDescriptor(clientConfig)
        }
    }

    fun getUUID(): String? {
        return if (uuid.isNotEmpty()) {
            uuid
        } else null
    }

    /**
     * 获取最新的血糖值
     *
     * @return 客人的血糖读
     */
    fun getGlucoseRecord(): GlucoseRecord {
        // Same mutable instance every time, so a held reference reflects later payloads.
        return record
    }

    /**
     * 获取连接状态。
     *
     * @return 蓝牙的当前连接状态
     */
    fun getConnectionState(): Int {
        return if (bluetoothDevice != null && bluetoothManager != null) {
            // Asks the system for the GATT profile state of the stored device rather than relying
            // on callbacks.
            bluetoothManager!!.getConnectionState(bluetoothDevice, BluetoothProfile.GATT)
        } else BluetoothProfile.STATE_DISCONNECTED
    }

    /// <summary>
    /// 开始定时去掉服务。
    /// </summary>
    fun timerStart() {
        // 蓝牙连接状态
        if (getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            // The timer is created once and reused, so a later change to
            // UserSession.glucoseTimerDuration does not reach an existing timer. Start after
            // cancel runs the full duration again.
            glucoseManagerTimer?.cancel()
            if (glucoseManagerTimer == null) {
                // Ticks every 20 seconds, and onFinish stops the service.
                glucoseManagerTimer = object : CountDownTimer(UserSession.glucoseTimerDuration, 20 * 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        if (BuildConfig.IS_BETA) {
                            val hours = millisUntilFinished / (1000 * 60 * 60)
                            val minutes = (millisUntilFinished - hours * 1000 * 60 * 60) / (1000 * 60)
                            val second =
                                (millisUntilFinished - hours * 1000 * 60 * 60 - minutes * 1000 * 60) / 1000
                            ToastUtils.showToastNoContext("血糖仪倒计时：$hours 时$minutes 分$second 秒(beta才显示此提示)")
                        }
                    }

                    override fun onFinish() {
                        stopSelf()
                    }
                }
            }
            if (BuildConfig.IS_BETA) {
                // For a duration of 5,430,000 ms, hours is 1 and 1,830,000 ms remain. That gives
                // 30 minutes, and the last 30,000 ms give 30 seconds.
                val hours: Long = (UserSession.glucoseTimerDuration / (1000 * 60 * 60))
                val minutes: Long =
                    ((UserSession.glucoseTimerDuration - hours * 1000 * 60 * 60) / (1000 * 60))
                val second: Long = ((UserSession.glucoseTimerDuration - hours * 1000 * 60 * 60 - minutes * 1000 * 60) / 1000)
                ToastUtils.showToastNoContext("血糖仪倒计时开始：$hours 时$minutes 分" + second + " 秒(beta才显示此提示)")
            }
            glucoseManagerTimer?.start()
        }
    }

    // <summary>
    // 取消定时去掉服务。
    // </summary>
    fun cancelTimer() {
        // Keeps the timer object, so the next timerStart reuses it from the full duration.
        glucoseManagerTimer?.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.info("服务开启 onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Cancelling first keeps onFinish from calling stopSelf on a destroyed service.
        glucoseManagerTimer?.cancel()
        disconnect()
        AppLog.info("服务关闭 onDestroy")
        super.onDestroy()
    }

    companion object {

        /**
         * 事件表示GATT的连接。
         */
        const val ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED"

        /**
         * 事件表示GATT的断开。
         */
        const val ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"

        /**
         * 事件表示GATT的服务发现。
         */
        const val ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"

        /**
         * 服务程序传递给应用程序的数据事件。这个模式可以表明，从例如通知读取操作的结果。
         */
        const val ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE"

        /**
         * 常量用来识别数据类型特性。
         */
        const val EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA"
        /**
         * Compared with each incoming characteristic UUID to choose heart rate parsing over the
         * hex fallback.
         */
        val UUID_HEART_RATE_MEASUREMENT = UUID
                .fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT)
    }
}
