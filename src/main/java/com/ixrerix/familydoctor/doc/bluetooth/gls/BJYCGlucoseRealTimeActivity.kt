/*
 * Runs a Bluetooth LE glucose-meter screen: it starts and binds BluetoothLeService, lets the user
 * pick a device through ScannerFragment, and connects to it over GATT. Connection and data events
 * come back as broadcasts to gattUpdateReceiver, which turns service discovery into characteristic
 * notifications and turns ACTION_DATA_AVAILABLE into a CustomGlucoseRecord shown on screen through
 * showRecord. The record is then either returned to the calling activity as a JSON extra or posted
 * to the glucose upload endpoint, depending on the static forResult flag set by the launch helper.
 * Two flags, serviceBound and gattReceiverRegistered, track the binding and the receiver so that
 * unbind and unregister calls only run when there is something to undo.
 */
package com.ixrerix.familydoctor.doc.bluetooth.gls

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.CommitGlucoseDataBean
import com.ixrerix.familydoctor.doc.bean.CustomGlucoseRecord
import com.ixrerix.familydoctor.doc.bluetooth.gls.service.BluetoothLeService
import com.ixrerix.familydoctor.doc.bluetooth.scanner.FilterSettingFragment
import com.ixrerix.familydoctor.doc.bluetooth.scanner.ScannerFragment
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_bjyc_glucose_real_time.*

import unnamed.ApiConfig
import unnamed.AppLog
import unnamed.CallServer
import unnamed.FilterSettingListener
import unnamed.GetRequest
import unnamed.GlucoseManager
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.JsonWrapper
import unnamed.PermissionCallback
import unnamed.PermissionManage
import unnamed.SpUtils
import unnamed.ToastUtils
import unnamed.UserSession

class BJYCGlucoseRealTimeActivity : BaseActivity(), ScannerFragment.OnDeviceSelectedListener {
    /**
     * Launch helpers and the keys shared between the launcher, this screen and the caller that
     * reads the result.
     */
    companion object {
        /**
         * Lives in the companion, so it is shared by every instance; each helper sets it just
         * before launching, and initView and commitGlucoseData read it later.
         */
        private var forResult = false
        private const val residentIdKey = "RESIDENT_ID"
        /**
         * Passed to setResult together with the glucoseDataExtra JSON when the screen was opened
         * for a result.
         */
        const val resultCode = 101
        /**
         * The extra holds a JSON string with the glucoseKey and unitKey fields built in
         * commitGlucoseData.
         */
        const val glucoseDataExtra = "BJYC_GLUCOSE_DATA"
        private const val unitKey = "unit"
        private const val glucoseKey = "glucoseConcentration"

        //用于数据上传
        fun start(context: Context, residentId: String) {
            val starter = Intent(context, BJYCGlucoseRealTimeActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP reuses an instance already at the top of the task instead
            // of stacking a second copy.
            starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            starter.putExtra(residentIdKey, residentId)
            forResult = false
            context.startActivity(starter)
        }

        //用于start result
        fun startActivityForResult(context: Activity, residentId: String, requestCode: Int) {
            val intent = Intent(context, BJYCGlucoseRealTimeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(residentIdKey, residentId)
            // Set to true here so that the commit button returns the record to the caller instead
            // of uploading it.
            forResult = true
            context.startActivityForResult(intent, requestCode)
        }
    }

    private var bluetoothLeService: BluetoothLeService? = null
    private var bluetoothDevice: BluetoothDevice? = null
    /**
     * Preference key for the MAC filter saved from the filter dialog; an empty value means no
     * filter.
     */
    private val macAddressKey = "BJYCGlucoseMAC"
    private var macAddress: String? = null
    private var bluetoothName: String? = null

    /**
     * Latest reading built by showRecord; null until the device has sent data, and
     * commitGlucoseData refuses to act while it is null.
     */
    private var record: CustomGlucoseRecord? = null

    /**
     * Guards registerReceiver and unregisterReceiver, because unregistering a receiver that was
     * never registered throws IllegalArgumentException.
     */
    private var gattReceiverRegistered: Boolean = false
    override fun onScanCancelled() {
    }
    override fun initTitleBar() {
        super.initTitleBar()
        initToolbar()
    }

    /**
     * 监听蓝牙服务连接
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {

        // Chooses the next step from the service's connection state: 2 is connected, 1 is
        // connecting, 0 is not connected.
        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
            bluetoothLeService = (service as BluetoothLeService.LocalBinder).service
            // finish only schedules the close, so the state switch below still runs on this call.
            if (bluetoothLeService?.initialize() != true) {
                Log.e("console", "Unable to initialize Bluetooth")
                finish()
            }
            // Automatically connects to the device upon successful start-up initialization.
            when (bluetoothLeService?.getConnectionState()) {
                // 已连接
                2 -> {
                    // The receiver may already be registered from an earlier connectGatt, so the
                    // flag prevents registering it a second time.
                    if (!gattReceiverRegistered) {
                        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter())
                        gattReceiverRegistered = true
                    }
                    tvConnectionState.text = getString(R.string.bluetooth_connected)
                    action_connect.setText(R.string.action_disconnect)
                    // Stops the timer that onDestroy starts when it leaves a live connection
                    // behind, so reopening the screen keeps the link.
                    bluetoothLeService?.cancelTimer()
                }
                // 连接中
                1 -> {
                    tvConnectionState.setText(R.string.action_connecting)
                    action_connect.setText(R.string.action_connecting)
                }
                // 未连接
                0 -> {
                    tvConnectionState.text = "蓝牙未连接"
                    action_connect.setText(R.string.action_connect)
                    // bluetoothDevice is set only when startServiceAndBind got a device from
                    // onDeviceSelected; after initData it is null, so the first bind does not
                    // connect anything.
                    bluetoothDevice?.run {
                        connectToDevice(this, name)
                    }
                }
            }
        }

        // Called only when the service process goes away unexpectedly, not on unbindService, so a
        // plain unbind keeps the old reference.
        override fun onServiceDisconnected(componentName: ComponentName) {
            bluetoothLeService = null
        }
    }
    /**
     * Mirrors whether bindService is in effect, because unbindService throws
     * IllegalArgumentException when nothing is bound.
     */
    private var serviceBound: Boolean = false

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ble_settings, menu)
        return true
    }

    /**
     * Time of the last opening of the filter dialog, in milliseconds, used to ignore repeated
     * taps.
     */
    private var clickTime: Long = 0

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val curTime = System.currentTimeMillis()
        // Debounce: the dialog opens only if more than 1000 ms have passed since the last opening,
        // so a tap at 1500 ms after it opens the dialog and one at 800 ms falls through to super.
        if (curTime - clickTime > 1000) {
            when (item?.itemId) {
                R.id.action_filter_settings -> {
                    val setting = FilterSettingFragment.newInstance(macAddress)
                    setting.setOnSaveListener(object : FilterSettingListener {
                        override fun onSave(mac: String?) {
                            // The in-memory filter changes only when the preference write reports
                            // success; a null or empty mac counts as clearing the filter.
                            if (SpUtils.putDefaultConfig(macAddressKey, mac)) {
                                macAddress = mac
                                if (TextUtils.isEmpty(macAddress)) {
                                    ToastUtils.showToastNoContext("清除成功")
                                } else {
                                    ToastUtils.showToastNoContext("设置成功：$mac")
                                }
                            } else {
                                ToastUtils.showToastNoContext("设置失败")
                            }
                        }
                    })
                    setting.show(supportFragmentManager, TAG)
                    // clickTime is updated only when the dialog actually opens, so other menu
                    // items never reset the debounce window.
                    clickTime = curTime
                    return true
                }
            }
            return super.onOptionsItemSelected(item)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the newest record from the service, copies it with a local timestamp, shows it, and
     * then rescales the stored concentration that commitGlucoseData uploads or returns.
     */
    private fun showRecord() {
        val tempRecord = bluetoothLeService?.getGlucoseRecord()
        AppLog.info(tempRecord.toString())
        if (tempRecord != null) {
            // The device's own timestamp is replaced by the later of UserSession.serverTime and the
            // phone clock.
            val curTime = if (UserSession.serverTime >= System.currentTimeMillis()) UserSession.serverTime else System.currentTimeMillis()
            record = CustomGlucoseRecord(tempRecord.sequenceNumber, curTime, tempRecord.timeOffset, tempRecord.glucoseConcentration,
                    tempRecord.unit, tempRecord.type, tempRecord.sampleLocation, tempRecord.status)
            // The info block stays hidden until the first record arrives.
            llInfo.visibility = View.VISIBLE
            time.text = "测量时间：${getString(R.string.gls_timestamp, record?.time)}"
            glucoseConcentration.text = if (record?.unit == 0) {
                "${getString(R.string.gls_value, record?.glucoseConcentration)} ${getString(R.string.gls_unit_mgpdl)}"
            } else {
                "${getString(R.string.gls_value, record?.glucoseConcentration)} ${getString(R.string.gls_unit_mmolpl)}"
            }
            record?.apply {
                /**
                 * The labels above already hold the unscaled value; dividing happens afterwards
                 * and only changes the stored record, for example unit 1 and a reading of 5.6 is
                 * stored as 0.0056.
                 */
                if (unit == 0) glucoseConcentration /= 100000 else glucoseConcentration /= 1000
                /**
                 * Types outside the gls_type array fall back to the entry at index 1 instead of
                 * failing.
                 */
                this@BJYCGlucoseRealTimeActivity.type.text = try {
                    "类型：" + resources.getStringArray(R.array.gls_type)[type]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    e.printStackTrace()
                    "类型：" + resources.getStringArray(R.array.gls_type)[1]
                }
                /**
                 * Same fallback for the sample location: an index outside gls_location shows entry
                 * 1.
                 */
                this@BJYCGlucoseRealTimeActivity.sampleLocation.text = try {
                    "取样位置：" + resources.getStringArray(R.array.gls_location)[sampleLocation]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    e.printStackTrace()
                    "取样位置：" + resources.getStringArray(R.array.gls_location)[1]
                }
            }
        }
    }

    private var residentId: String? = null
    /**
     * ensureBLESupported may already have called finish on a device without Bluetooth LE; the
     * commit button is relabelled only in result mode.
     */
    override fun initView() {
        ensureBLESupported()
        if (forResult) {
            action_commit.text = "完成"
        }
    }

    /**
     * The connect button asks for the Bluetooth, location and storage permissions first, and acts
     * only after they are granted.
     */
    override fun setListener() {
        action_connect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                PermissionManage.instance.requestForActivity(this@BJYCGlucoseRealTimeActivity,
                        object : PermissionCallback() {
                            override fun onGranted(permissions: MutableList<String>) {

                                if (isBLEEnabled()) {

                                    // State 2 tears down the connection, state 0 opens the
                                    // scanner; state 1 and a null service fall through and the tap
                                    // does nothing.
                                    when (bluetoothLeService?.getConnectionState()) {
                                        2 -> {
                                            bluetoothLeService?.disconnect()

                                            // Unbinding before stopService ensures no binding
                                            // keeps the service alive once it is told to stop.
                                            if (serviceBound) {
                                                unbindService(serviceConnection)
                                                serviceBound = false
                                            }

                                            // The service was started with startService, so it
                                            // keeps running after unbinding until it is stopped
                                            // here.
                                            val gattServiceIntent = Intent(this@BJYCGlucoseRealTimeActivity, BluetoothLeService::class.java)
                                            stopService(gattServiceIntent)
                                        }
                                        // The chosen device arrives later through
                                        // onDeviceSelected.
                                        0 -> showScannerDialog()
                                    }
                                } else {
                                    // Bluetooth is off, so the system enable dialog is shown
                                    // instead of scanning.
                                    requestBluetoothEnable()
                                }
                            }
                        }, null, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        })
        // Commit either returns the reading or uploads it, as decided by forResult.
        action_commit.setOnClickListener {
            commitGlucoseData()
        }
    }

    /**
     * Loads the resident id and the saved MAC filter, then starts the service with no device so
     * that an existing connection can be picked up in onServiceConnected.
     */
    override fun initData() {
        residentId = intent.getStringExtra(residentIdKey)
        macAddress = SpUtils.get(macAddressKey, "") as String
        startServiceAndBind(null)
        // Binding completes asynchronously, so the service reference may still be null here;
        // onServiceConnected cancels the timer again when it finds a live connection.
        bluetoothLeService?.cancelTimer()
    }

    /**
     * Stores the device for onServiceConnected to connect to, then starts the service so it
     * outlives the binding and binds to receive the LocalBinder.
     */
    private fun startServiceAndBind(device: BluetoothDevice?) {
        bluetoothDevice = device
        val gattServiceIntent = Intent(this, BluetoothLeService::class.java)
        startService(gattServiceIntent)
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE)
        // Set as soon as bindService is requested, before the connection callback arrives.
        serviceBound = true
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_bjyc_glucose_real_time
    }

    /**
     * With no record it only shows a hint; otherwise it returns the value as JSON in result mode
     * or posts it to the server.
     */
    private fun commitGlucoseData() {
        if (record != null) {
            if (forResult) {
                val json = JsonWrapper()
                // Multiplies by the same factor showRecord divided by, so the caller gets the
                // reading as displayed: 0.0056 with unit 1 becomes 5.6 again.
                json.put(glucoseKey, if (record!!.unit == 0) record!!.glucoseConcentration * 100_000f else record!!.glucoseConcentration * 1_000f)
                        .putInt(unitKey, record!!.unit)
                val result = Intent()
                result.putExtra(glucoseDataExtra, json.toString())
                setResult(resultCode, result)
                // onBackPressed finishes the activity, which delivers the result just set.
                onBackPressed()
            } else {
                // The upload sends a one-element JSON array of the record, with its concentration
                // still scaled as showRecord left it.
                val glucoseData = JSON.toJSONString(listOf(record!!))
                AppLog.verbose(glucoseData)
                val request = GetRequest(ApiConfig.GLUCOSE_COMMIT_URL, RequestMethod.POST,
                        CommitGlucoseDataBean::class.java)
                request.add("residentId", residentId)
                        .add("data", glucoseData)
                        .setCancelSign(TAG)
                // The request is tagged with TAG through setCancelSign, and the call shows a
                // progress message while it runs.
                CallServer.INSTANCE.add(this@BJYCGlucoseRealTimeActivity, "正在上传数据...", false, 114, request,
                        object : HttpCallback<CommitGlucoseDataBean>() {
                            override fun onSucceed(what: Int, response: HttpResponse<CommitGlucoseDataBean>) {
                                val result = response.result
                                // A null result skips this block and reaches the generic error
                                // hint below; a non-null result shows either the summary dialog or
                                // the server's message.
                                if (result?.run {
                                            if (status == 0) {
                                                val cData = data
                                                if (cData != null) {
                                                    val message: String =
                                                            if (cData.repetition > 0) {
                                                                if (cData.repetition == 1) {
                                                                    "数据上传失败，该条数据已上传，请勿重复提交。"
                                                                } else if (cData.repetitionNum != null && cData.repetitionNum!!.isNotEmpty()) {
                                                                    "成功提交${cData.succeed}条数据，其中重复${cData.repetition}条，重复数据序号为：${cData.repetitionNum}"
                                                                } else {
                                                                    "成功提交${cData.succeed}条数据，其中重复${cData.repetition}条"
                                                                }
                                                            } else {
                                                                "成功提交${cData.succeed}条数据"
                                                            }
                                                    AlertDialog.Builder(this@BJYCGlucoseRealTimeActivity)
                                                            .setTitle("提示")
                                                            .setMessage(message)
                                                            .setCancelable(false)
                                                            .setPositiveButton(R.string.button_positive,
                                                                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).show()
                                                } else {
                                                    AppLog.verbose(getString(R.string.error_data_update))
                                                    // Status 0 but no data body: show the server message
                                                    // or the default upload error.
                                                    showHint(response.result?.message ?: getString(R.string.error_data_update))
                                                }
                                            } else {
                                                AppLog.verbose(getString(R.string.error_data_update))
                                                showHint(message ?: getString(R.string.error_data_update))
                                            }
                                        } != null) {
                                    return
                                }
                                // Reached when response.result was null.
                                AppLog.verbose(getString(R.string.error_data_update))
                                showHint(R.string.error_data_update)
                            }
                        })
            }
        } else {
            showHint("暂无数据")
        }
    }

    /**
     * The name argument is not used; the device's own name is passed on when connecting directly.
     */
    override fun onDeviceSelected(device: BluetoothDevice?, name: String?) {
        if (device != null) {
            // After a disconnect the service is unbound, so the device is handed to a new binding
            // and connected from onServiceConnected in state 0.
            if (!serviceBound) {
                startServiceAndBind(device)
            } else {
                connectToDevice(device, device.name)
            }
        } else {
            showHint(R.string.bluetooth_device_error)
        }
    }

    /**
     * The scan is limited to devices advertising the glucose service UUID and to the saved MAC
     * filter, if any.
     */
    private fun showScannerDialog() {
        ScannerFragment.newInstance(listOf(GlucoseManager.GLS_SERVICE_UUID), macAddress).show(supportFragmentManager, "scan_fragment")
    }

    /**
     * Records the name and updates the labels before starting the GATT connection; a null device
     * only produces an error hint.
     */
    private fun connectToDevice(device: BluetoothDevice?, name: String?) {
        if (device != null) {
            bluetoothName = name
            tvConnectionState.text = "正在连接:  ${device.address}"
            action_connect.setText(R.string.action_connecting)
            connectGatt(device)
        } else {
            showHint(R.string.bluetooth_device_error)
        }
    }

    /**
     * 解析血糖值
     */
    fun parseGlucoseData(bData: String) {
        // Reads a hex string: if the fourth character from the end is F, the two characters before
        // it are parsed as hex tenths of mmol/L, for example "A03CF012" gives 3C, which is 60, and
        // so 6.0.
        AppLog.info("获得数据+++++$bData")
        var bgData = bData
        var bgVal:Int
        // Keeps only the single character at length minus four; shorter input throws
        // StringIndexOutOfBoundsException.
        bgData = bgData.substring(bgData.length-4,bgData.length-3)
        if(bgData == "F"){
            bgData = bData.substring(bData.length-6,bData.length-4)
            bgVal = bgData.toInt(16)
            val bgResult = (bgVal/10.000f)
            AppLog.info("测量结果为：$bgResult${"mmol/L"}")
            // Results below 1 are shown as a measurement error and not written to the value label.
            if (bgResult < 1){
                tvConnectionState.text = "测量错误,请重新检测！"
            }else{
                tvConnectionState.text = "获取数据成功"
                glucoseConcentration.text = bgResult.toString()
            }
        }
    }

    /**
     * Walks every discovered service and characteristic, and only acts on characteristics whose
     * UUID string contains 2a18.
     */
    @SuppressLint("NewApi")
    @TargetApi(18)
    private fun displayGattServices(gattServices: List<BluetoothGattService>?) {
        if (gattServices == null) return

        // Loops through available GATT Services.
        var uuid: String?
        for (gattService in gattServices) {

            uuid = gattService.uuid.toString()
            Log.e("console", "1 gatt Characteristic" + uuid!!)

            val gattCharacteristics = gattService.characteristics

            // Loops through available Characteristics.
            var charUuid: String?
            for (gattCharacteristic in gattCharacteristics) {

                charUuid = gattCharacteristic.uuid.toString()
                Log.e("console", "2 gatt Characteristic: " + charUuid!!)
                // Enabling notification makes later values arrive as ACTION_DATA_AVAILABLE
                // broadcasts; the read requests the current value straight away.
                if (charUuid!!.contains("2a18")) {

                    bluetoothLeService?.setCharacteristicNotification(gattCharacteristic, true)
                    bluetoothLeService?.readCharacteristic(gattCharacteristic)
                }
            }
        }
    }

    // region Update and data reception
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Registers the broadcast receiver before asking the service to connect, so that the connected
     * and discovered broadcasts are not lost.
     */
    protected fun connectGatt(device: BluetoothDevice) {

        if (!gattReceiverRegistered) {
            registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter())
            gattReceiverRegistered = true
        }

        bluetoothLeService?.run {
            val result = connect(device)
            Log.d("console", "Connect request result=$result")

            // Turns off notification on a previously tracked characteristic and forgets it before
            // the new connection is used.
            if (null != notifyCharacteristic) {
                setCharacteristicNotification(notifyCharacteristic ?: throw NullPointerException(), false)
                notifyCharacteristic = null
            }
        }
    }

    /**
     * Maps the service's broadcasts onto the UI and the GATT flow: connect updates the labels,
     * discovery enables notifications, and data arrival builds the record.
     */
    private val gattUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: throw NullPointerException()
            Log.i("ACTION", "action=$action")
            when (action) {
                "com.example.bluetooth.le.ACTION_GATT_CONNECTED" -> {
                    tvConnectionState.text = getString(R.string.bluetooth_connected)
                    action_connect.setText(R.string.action_disconnect)
                }
                "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED" -> {
                    tvConnectionState.text = "蓝牙连接已断开"
                    action_connect.setText(R.string.action_connect)
                    // Unbinds on disconnect but leaves the started service running; serviceBound
                    // false makes the next device choice bind again.
                    if (serviceBound) {
                        unbindService(serviceConnection)
                        serviceBound = false
                    }
                }
                "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED" -> {
                    // Service discovery is the step that leads to notifications and therefore to
                    // data.
                    displayGattServices(bluetoothLeService?.supportedGattServices)
                    Log.e("console", "ACTION_GATT_SERVICES_DISCOVERED")
                }
                "com.example.bluetooth.le.ACTION_DATA_AVAILABLE" -> {
                    // Data was received from device
                    showRecord()
                }
            }
        }
    }

    /**
     * Builds the filter for the four action strings handled by gattUpdateReceiver; an action
     * missing here would never reach onReceive.
     */
    private fun makeGattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED")
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED")
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")
        return intentFilter
    }

    // endregion

    //region BLE state checking

    private fun ensureBLESupported() {
        // Without the Bluetooth LE feature the screen closes after a toast.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.no_ble, Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Reports whether an adapter exists and is switched on; the adapter is null on hardware
     * without Bluetooth.
     */
    private fun isBLEEnabled(): Boolean {
        val bluetoothManager =
                getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = bluetoothManager.adapter
        return adapter != null && adapter.isEnabled
    }

    private fun requestBluetoothEnable() {
        // Request code 0 is used for the system enable-Bluetooth prompt.
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0)
    }
    //endregion

    override fun onDestroy() {
        // Unregisters only when registered, because unregisterReceiver throws
        // IllegalArgumentException otherwise.
        if (gattReceiverRegistered) {
            unregisterReceiver(gattUpdateReceiver)
        }
        // Unbinding does not stop the started service, so an open connection survives the
        // activity.
        if (serviceBound) unbindService(serviceConnection)
        // With a live connection the service timer is started here; onServiceConnected cancels it
        // if the screen reopens while still connected.
        if (bluetoothLeService?.getConnectionState() == 2) {
            bluetoothLeService?.timerStart()
        }
        super.onDestroy()
    }
}
