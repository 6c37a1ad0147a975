/*
 * Shows one blood-pressure measurement from a Bluetooth meter and then either hands it back to the
 * calling screen as JSON or uploads it to the server. The meter manager lives in Config and
 * outlives this screen: initializeManager binds it to this instance, and onDestroy unbinds it and
 * starts a shared countdown that disconnects the meter later unless the screen is opened or
 * connected again first. Each device callback posts its work with runOnUiThread, which updates
 * systolic, diastolic, pulse, unit and calendar and clears isSubmitted. The companion start
 * functions set isForResult before launching, and bindButtons and onCommitClicked read it to pick
 * the return path or the upload path. isSubmitted blocks a repeat commit and decides whether back
 * asks for confirmation.
 */
package com.ixrerix.familydoctor.doc.bluetooth.bmp.jiacom

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.CommitGlucoseDataBean
import com.ixrerix.familydoctor.doc.bluetooth.profile.BleProfileActivity
import com.ixrerix.familydoctor.doc.bluetooth.scanner.FilterSettingFragment
import com.ixrerix.familydoctor.doc.widget.progressBar.ColorArcProgressBar
import java.util.Calendar
import java.util.UUID
import unnamed.BuildConfig
import unnamed.ApiConfig
import unnamed.CallServer
import unnamed.FilterSettingListener
import unnamed.GetRequest
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.JiacomBPMManagerCallbacks
import unnamed.JiacomBPMManager
import unnamed.JsonWrapper
import unnamed.Config
import unnamed.AppLog
import unnamed.SpUtils
import unnamed.ToastUtils
import org.greenrobot.eventbus.EventBus

/**
 * 蓝牙血压计界面
 */
class JiacomBPMActivity : BleProfileActivity(), JiacomBPMManagerCallbacks {

    /**
     * Launch helpers and intent keys. isForResult lives here, not in the instance, so its value is
     * whatever the most recent start call set, and every instance reads that value when it binds
     * buttons and when it commits.
     */
    companion object {

        /** 区分启动模式，是否需要回传数据 */
        var isForResult = false
        /** intent中取值的key（Value为JSON字符串） */
        var resultDataKey = "JIACOM_BPM_DATA"
        /** 结果返回码 */
        var resultCode = 100

        /** intent中居民ID的key */
        var residentIdKey = "RESIDENT_ID"

        /**
         * Field names of the JSON object that onCommitClicked returns in result mode.
         */
        private var systolicKey = "systolic"
        private var diastolicKey = "diastolic"
        private var pulseKey = "pulse"

        /**
         * Opens the screen in upload mode. With SINGLE_TOP plus CLEAR_TOP, an existing instance is
         * brought to the top and receives onNewIntent instead of being recreated.
         */
        fun start(context: Context, residentId: String) {
            val intent = Intent(context, JiacomBPMActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra(residentIdKey, residentId)
            }
            // Set before startActivity so the instance being created sees upload mode in
            // bindButtons.
            isForResult = false
            context.startActivity(intent)
        }

        /**
         * Opens the screen in result mode. The caller receives resultCode 100 with the JSON string
         * stored under resultDataKey.
         */
        fun startActivityForResult(context: Activity, residentId: String, requestCode: Int) {
            val intent = Intent(context, JiacomBPMActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra(residentIdKey, residentId)
            }
            // Set before launching so bindButtons relabels the commit button and onCommitClicked
            // returns the data instead of posting it.
            isForResult = true
            context.startActivityForResult(intent, requestCode)
        }
    }

    /** 检测到的收缩压 */
    private var systolic = 0f
    /** 检测到的舒张压 */
    private var diastolic = 0f
    /** 检测到的脉率 */
    private var pulse = 0f

    /** 是否已经上传过当前数据的标志 */
    private var isSubmitted = false

    /** 设备过滤 MAC地址 */
    private var filterMacAddress: String? = null

    /** 血压计的计量日历时间 */
    private var calendar: Calendar? = null

    /** 上次点击菜单时间 */
    private var clickTime: Long = 0

    /** 居民ID */
    private var residentId: String? = null

    /** 取得血压计单位 */
    private var unit = 0

    private val TAG = "JiacomBPMActivity"

    /**
     * SharedPreferences key under which the MAC filter from the settings dialog is stored.
     */
    private val macKey = "JiacomBPM_MAC"

    /**
     * State of the start button: 2 means the next press stops a running measurement.
     */
    private val stopMeasurementValueState = 2

    /**
     * 3 means the next press starts a measurement.
     */
    private val measurementValueState = 3

    /**
     * Toggled only by the measurement callbacks, so the button follows what the meter reports, not
     * what was pressed.
     */
    private var value = measurementValueState

    /**
     * Lowest arc scale used when a reading tile is tapped. Systolic 200 is above 185, so the scale
     * becomes 200; systolic 120 keeps the scale at 185.
     */
    private val maxSystolic = 185f

    private val maxDiastolic = 135f

    private val maxPulse = 220f

    /**
     * Layout must be set before bindButtons looks up views, and initData reads the launch intent
     * and the saved MAC filter.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.jiacom_activity_feature_bpm)
        setStateColor()
        bindButtons()
        initData()
    }

    /** A reused instance measures for the resident of the new launch. */
    override fun onNewIntent(intent: Intent) {
        // setIntent makes later intent reads see the new extras. Only residentId is refreshed;
        // readings and the filter are kept.
        super.onNewIntent(intent)
        setIntent(intent)
        residentId = intent.getStringExtra(residentIdKey)
    }

    /** 绑定按钮事件 */
    private fun bindButtons() {
        // Only the label differs by mode; the same click handler serves both.
        if (isForResult) {
            val btn = findViewById<Button>(R.id.action_commit)
            btn.text = "测量完成"
        }
        findViewById<Button>(R.id.action_commit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isSubmitted stays true until a new pressure reading or timestamp arrives, so the
                // same reading cannot be committed twice.
                if (!isSubmitted) {
                    onCommitClicked()
                } else {
                    showHint("该数据已提交，无需重复上传。")
                }
            }
        })

        findViewById<Button>(R.id.action_connect).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A meter left connected from an earlier visit has a running disconnect countdown;
                // it is cancelled so the connection is not dropped while this screen uses it.
                if (Config.mJiacomBPMManager != null && Config.mJiacomBPMManager!!.isConnected) {
                    Config.countDownTimer?.cancel()
                }
                onConnectClicked(findViewById<Button>(R.id.action_connect) as Button)
            }
        })

        findViewById<Button>(R.id.action_start).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Any value other than 2 or 3 does nothing.
                if (value == measurementValueState) {
                    Config.mJiacomBPMManager?.startMeasurement()
                } else if (value == stopMeasurementValueState) {
                    Config.mJiacomBPMManager?.stopMeasurement()
                }
            }

        })
    }

    /** 初始化数据 */
    private fun initData() {
        residentId = intent.getStringExtra(residentIdKey)

        // The stored MAC, read with "" as the default, is what getFilterMacAddress gives the
        // scanner.
        filterMacAddress = SpUtils.get(macKey, "") as String

        // Reopening the screen while still connected stops the countdown that onDestroy started,
        // keeping the connection.
        if (Config.mJiacomBPMManager != null && Config.mJiacomBPMManager!!.isConnected) {
            Config.countDownTimer?.cancel()
        }
    }

    /**
     * Runs only while connected. It cancels any running countdown, creates the shared timer the
     * first time, and restarts it from the full Config.countdownMillis. When the timer finishes,
     * the meter is disconnected.
     */
    private fun timerStart() {
        if (Config.mJiacomBPMManager != null && Config.mJiacomBPMManager!!.isConnected) {
            Config.countDownTimer?.cancel()
            // The timer is kept in Config and built only once, so later calls restart that same
            // object. Its onFinish uses Config's manager, not this activity.
            if (Config.countDownTimer == null) {
                Config.countDownTimer = object : CountDownTimer(Config.countdownMillis, 20 * 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        if (BuildConfig.IS_BETA) {
                            // Splits the remaining time for display: 5,430,000 ms gives 1 h, then
                            // 1,830,000 ms gives 30 min, then 30,000 ms gives 30 s.
                            val hours: Long = millisUntilFinished / (1000 * 60 * 60)
                            val minutes: Long = (millisUntilFinished - 1000 * 60 * 60 * hours) / (1000 * 60)
                            val seconds: Long = (millisUntilFinished - 1000 * 60 * 60 * hours - 1000 * 60 * minutes) / (1000)
                            ToastUtils.showToastNoContext("血压计倒计时：$hours 时$minutes 分$seconds 秒(beta才显示此提示)")
                        }
                    }

                    override fun onFinish() {
                        Config.mJiacomBPMManager?.disconnect()
                        if (BuildConfig.IS_BETA) {
                            ToastUtils.showToastNoContext("计时结束，血压计连接已断开(beta才显示此提示)")
                        }
                    }
                }
            }
            // Same split applied to the full duration when the countdown starts.
            if (BuildConfig.IS_BETA) {
                val hours: Long = Config.countdownMillis / (1000 * 60 * 60)
                val minutes: Long = (Config.countdownMillis - 1000 * 60 * 60 * hours) / (1000 * 60)
                val seconds: Long = (Config.countdownMillis - 1000 * 60 * 60 * hours - 1000 * 60 * minutes) / (1000)
                ToastUtils.showToastNoContext("血压计倒计时开始：$hours 时$minutes 分$seconds 秒(beta才显示此提示)")
            }
            Config.countDownTimer?.start()
        }
    }

    /**
     * The scanner lists only devices that advertise the manager's service UUID.
     */
    override fun getFilterUUID(): ArrayList<UUID> {
        return arrayListOf(JiacomBPMManager.serviceUuid)
    }

    /**
     * Null or empty when no MAC filter was saved.
     */
    override fun getFilterMacAddress(): String? {
        return filterMacAddress
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.ble_settings, menu)
        return true
    }

    /**
     * Debounces the filter dialog. A press within 1000 ms of opening it falls through to super and
     * opens nothing. clickTime changes only when the dialog opens, so other items are never
     * debounced.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val now = System.currentTimeMillis()
        if (now - clickTime > 1000) {
            return when (item?.itemId) {
                R.id.action_filter_settings -> {
                    val dialog = FilterSettingFragment.newInstance(filterMacAddress)
                    dialog.setOnSaveListener(object : FilterSettingListener {
                        override fun onSave(address: String?) {
                            // The in-memory filter changes only after the value is persisted; a
                            // failed save leaves the old filter in use.
                            if (SpUtils.putDefaultConfig(macKey, address)) {
                                filterMacAddress = address
                                // An empty or null address is reported as a cleared filter.
                                if (TextUtils.isEmpty(filterMacAddress)) {
                                    ToastUtils.showToastNoContext("清除成功")
                                } else {
                                    ToastUtils.showToastNoContext("设置成功：$address")
                                }
                            } else {
                                ToastUtils.showToastNoContext("设置失败")
                            }
                        }
                    })
                    dialog.show(supportFragmentManager, TAG)
                    clickTime = now
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reuses the shared manager and points its callbacks at this activity. apply returns the
     * non-null manager, so the elvis branch runs only when no manager exists yet. In that case a
     * singleton is created with the application context and stored in Config. Either way the
     * returned manager reports to this screen.
     */
    override fun initializeManager() = Config.mJiacomBPMManager?.apply {
        setGattCallbacks(this@JiacomBPMActivity)
    } ?: Config.mJiacomBPMManager.run {
        Config.mJiacomBPMManager = JiacomBPMManager.getInstance(APP.context)
        Config.mJiacomBPMManager!!.apply {
            setGattCallbacks(this@JiacomBPMActivity)
        }
    }

    /**
     * Resets only the displayed texts; the stored readings and calendar are left as they are.
     */
    override fun setDefaultUI() {
        findViewById<TextView>(R.id.systolic).setText(R.string.not_available_value)
        findViewById<TextView>(R.id.diastolic).setText(R.string.not_available_value)
        findViewById<TextView>(R.id.pulse).setText(R.string.not_available_value)
        findViewById<TextView>(R.id.timestamp).setText(R.string.not_available)
    }

    /**
     * From now on the start button stops the measurement.
     */
    override fun onMeasurementStart(bluetoothDevice: BluetoothDevice?) {
        runOnUiThread(object : Runnable {
            override fun run() {
                findViewById<Button>(R.id.action_start).text = "停止测量"
                value = stopMeasurementValueState
            }

        })
    }

    /**
     * From now on the start button starts a new measurement.
     */
    override fun onMeasurementStop(bluetoothDevice: BluetoothDevice?) {
        runOnUiThread(object : Runnable {
            override fun run() {
                findViewById<Button>(R.id.action_start).text = "开始测量"
                value = measurementValueState
            }

        })
    }

    /**
     * The battery value itself is not used. This shows the first entry of gls_status_annunciation
     * and returns the start button to its start state. Confirming the dialog resets the arc to 0.
     */
    override fun onBatteryValueReceived(bluetoothDevice: BluetoothDevice?, batteryValue: Int) {
        runOnUiThread(object : Runnable {
            override fun run() {
                AlertDialog.Builder(this@JiacomBPMActivity)
                        .setTitle(R.string.hint_title)
                        .setMessage(resources.getStringArray(R.array.gls_status_annunciation)[0])
                        .setPositiveButton(R.string.button_positive, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                findViewById<ColorArcProgressBar>(R.id.mColorArcProgressBar)
                                        .setCurrentValues(0F)
                            }

                        }).show()

                findViewById<Button>(R.id.action_start).text = "开始测量"
                value = measurementValueState
            }

        })
    }

    override fun onMeasurementError(bluetoothDevice: BluetoothDevice?, error: Int) {
        runOnUiThread(object : Runnable {
            override fun run() {
                findViewById<Button>(R.id.action_start).text = "开始测量"
                value = measurementValueState

                // Any error code outside the array, including a negative one, falls back to entry
                // 2. For example, code 7 with a five-entry array shows entry 2.
                var errorText: String?
                errorText = try {
                    resources.getStringArray(R.array.bpm_status_annunciation)[error]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    resources.getStringArray(R.array.bpm_status_annunciation)[2]
                }

                AlertDialog.Builder(this@JiacomBPMActivity)
                        .setTitle(R.string.hint_title)
                        .setMessage(errorText)
                        .setPositiveButton(R.string.button_positive, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                findViewById<ColorArcProgressBar>(R.id.mColorArcProgressBar)
                                        .setCurrentValues(0F)
                            }

                        }).show()

            }

        })
    }

    /**
     * Mean arterial pressure is ignored and pulse is not set here; it comes from onPulseRateRead.
     * A new reading clears isSubmitted, so it can be committed again.
     */
    override fun onBloodPressureMeasurementRead(bluetoothDevice: BluetoothDevice?,
                                                systolicParam: Float,
                                                diastolicParam: Float,
                                                meanArterialPressure: Float,
                                                unitParam: Int) {
        runOnUiThread(object : Runnable {
            override fun run() {
                isSubmitted = false

                systolic = systolicParam
                diastolic = diastolicParam

                findViewById<TextView>(R.id.systolic).text = systolic.toString()
                findViewById<TextView>(R.id.diastolic).text = diastolic.toString()

                unit = unitParam

                // The first display uses a fixed 250 scale. unitParam 1 shows the kPa label and
                // any other value shows mmHg.
                setColorArcProgressBar(250F, systolic, R.color.bmp_systolic, R.string.bpm_systolic,
                        if (unitParam != 1) R.string.bpm_unit_mmhg else R.string.bpm_unit_kpa)

                // Listeners are replaced on every reading. They read the fields when tapped, so a
                // later pulse update is shown, but the unit label stays the one captured from this
                // reading.
                findViewById<LinearLayout>(R.id.llSystolic).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        setColorArcProgressBar(
                                if (systolic > maxSystolic) systolic else maxSystolic,
                                systolic, R.color.bmp_systolic, R.string.bpm_systolic,
                                if (unitParam != 1) R.string.bpm_unit_mmhg else R.string.bpm_unit_kpa
                        )
                    }
                })

                findViewById<LinearLayout>(R.id.llDiastolic).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        setColorArcProgressBar(
                                if (diastolic > maxDiastolic) diastolic else maxDiastolic,
                                diastolic, R.color.bmp_diastolic, R.string.bpm_diastolic,
                                if (unitParam != 1) R.string.bpm_unit_mmhg else R.string.bpm_unit_kpa
                        )
                    }
                })

                findViewById<LinearLayout>(R.id.llPulse).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        setColorArcProgressBar(
                                if (pulse > maxPulse) pulse else maxPulse,
                                pulse, R.color.bmp_pulse, R.string.bpm_pulse,
                                R.string.bpm_unit_bpm
                        )
                    }
                })

            }

        })
    }

    /**
     * Sets the arc's scale, title, unit and colour, then the current value last, after the new
     * scale is in place.
     */
    private fun setColorArcProgressBar(maxValues: Float, currentValues: Float, backColor: Int,
                                       title: Int, unit: Int) {
        findViewById<ColorArcProgressBar>(R.id.mColorArcProgressBar).setMaxValues(maxValues)
        findViewById<ColorArcProgressBar>(R.id.mColorArcProgressBar).setTitle(getString(title))
        findViewById<ColorArcProgressBar>(R.id.mColorArcProgressBar).setUnit(getString(unit))
        findViewById<ColorArcProgressBar>(R.id.mColorArcProgressBar).setBackColor(
                ContextCompat.getColor(APP.context, backColor))
        findViewById<ColorArcProgressBar>(R.id.mColorArcProgressBar).setCurrentValues(currentValues)
    }

    /**
     * Live cuff pressure during inflation. Zero clears the arc's title and unit. Above 185 the
     * scale grows to the pressure; otherwise the earlier scale is kept.
     */
    override fun onIntermediateCuffPressureRead(bluetoothDevice: BluetoothDevice?, cuffPressure: Float, unitParam: Int) {
        runOnUiThread(object : Runnable {
            override fun run() {
                unit = unitParam

                if (cuffPressure == 0F) {
                    findViewById<ColorArcProgressBar>(R.id.mColorArcProgressBar).setTitle("")
                    findViewById<ColorArcProgressBar>(R.id.mColorArcProgressBar).setUnit("")
                } else {
                    if (cuffPressure > maxSystolic) {
                        findViewById<ColorArcProgressBar>(R.id.mColorArcProgressBar).setMaxValues(cuffPressure)
                    }
                    findViewById<ColorArcProgressBar>(R.id.mColorArcProgressBar)
                            .setCurrentValues(cuffPressure, 0)
                }
            }
        })

    }

    override fun onPulseRateRead(bluetoothDevice: BluetoothDevice?, pulseRate: Float) {
        runOnUiThread(object : Runnable {
            override fun run() {
                // Accepts 0 to 500 inclusive. For 600 the text shows the placeholder and the pulse
                // field keeps its earlier value.
                if (pulseRate in 0f..500f) {
                    pulse = pulseRate
                    findViewById<TextView>(R.id.pulse).text = pulse.toString()
                } else {
                    findViewById<TextView>(R.id.pulse).setText(R.string.not_available_value)
                }
            }

        })
    }

    override fun onTimestampRead(bluetoothDevice: BluetoothDevice?, currentTime: Calendar?) {
        runOnUiThread(object : Runnable {
            override fun run() {
                if (currentTime != null) {
                    // The meter's clock is not used: the time becomes the later of now and
                    // Config.minTimestamp, and only the Calendar object is kept.
                    currentTime.timeInMillis = if (Config.minTimestamp < System.currentTimeMillis()) System.currentTimeMillis() else Config.minTimestamp
                    calendar = currentTime
                    findViewById<TextView>(R.id.timestamp).text = getString(R.string.bpm_timestamp, currentTime)
                    // A new timestamp also clears isSubmitted. A null time shows the placeholder
                    // and keeps the previous calendar.
                    isSubmitted = false
                } else {
                    findViewById<TextView>(R.id.timestamp).setText(R.string.not_available)
                }
            }

        })
    }

    override fun onDeviceReady(bluetoothDevice: BluetoothDevice?) {
    }

    override fun onServicesDiscovered(bluetoothDevice: BluetoothDevice?, optionalServicesFound: Boolean) {
    }

    override fun getLoggerProfileTitle(): Int {
        return R.string.bpm_feature_title
    }

    override fun getDefaultDeviceName(): Int {
        return R.string.jiacom_bpm_default_name
    }

    override fun getAboutTextId(): Int {
        return R.string.bpm_about_text
    }

    /**
     * On API 21 and later this colours the status bar. The first child of the content view gets
     * fitsSystemWindows so the layout is not drawn under the bar.
     */
    protected fun setStateColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //需要设置这个 flag 才能设置状态栏
            window.statusBarColor = ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed)
            val mContentView = window.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
            val mChildView = mContentView.getChildAt(0)
            if (mChildView != null) {
                mChildView.fitsSystemWindows = true
            }
        }
    }

    fun onCommitClicked() {
        // No timestamp yet means createDate is 0, which fails the check below.
        val timeInMillis = calendar?.timeInMillis
        val createDate = timeInMillis ?: 0L

        // All three values and the time must be positive, or nothing is sent or returned.
        if (!(systolic > 0 && diastolic > 0 && pulse > 0 && createDate > 0)) {
            showHint("暂无数据")
            return
        }

        if (isForResult) {
            val json = JsonWrapper()
            json.put(systolicKey, systolic).put(diastolicKey, diastolic).put(pulseKey, pulse)
            val intent = Intent()
            intent.putExtra(resultDataKey, json.toString());
            setResult(resultCode, intent)
            // Set before onBackPressed so the back override does not ask to discard the data being
            // returned.
            isSubmitted = true
            onBackPressed()
            return
        }

        // Sends the reading with mean_ap fixed at 0. The cancel sign lets onDestroy cancel a
        // pending upload.
        val request = GetRequest<CommitGlucoseDataBean>(ApiConfig.PRESSURE_COMMIT_URL, RequestMethod.POST, CommitGlucoseDataBean::class.java)
        request.setCancelSign(TAG)
        request.add("residentId", residentId)
                .add("systolic", systolic)
                .add("diastolic", diastolic)
                .add("mean_ap", 0)
                .add("pulse", pulse)
                .add("timestamp", createDate)
                .add("unit", unit)
        CallServer.INSTANCE.add(this@JiacomBPMActivity, "正在上传数据...", false, 113, request,
                object : HttpCallback<CommitGlucoseDataBean>() {
                    override fun onSucceed(what: Int, response: HttpResponse<CommitGlucoseDataBean>) {
                        val responseData = response.result
                        if (responseData != null) {
                            // Status 0 marks the data as submitted. Only when data is present does
                            // the summary dialog open and the method return; status 0 with null
                            // data falls through to the error hint while staying marked submitted.
                            if (responseData.status == 0) {
                                isSubmitted = true
                                val data = responseData.data
                                if (data != null) {
                                    var message =
                                            if (data.repetition > 0) {
                                                if (data.repetitionNum.isNullOrEmpty()) {
                                                    "成功提交${data.succeed}条数据，其中重复${data.repetition}条"
                                                } else {
                                                    "成功提交${data.succeed}条数据，其中重复${data.repetition}条，重复数据序号为：${data.repetitionNum}"
                                                }
                                            } else {
                                                "成功提交${data.succeed}条数据"
                                            }
                                    AlertDialog.Builder(this@JiacomBPMActivity)
                                            .setTitle("提示").setMessage(message).setCancelable(false)
                                            .setPositiveButton(
                                                    R.string.button_positive, object : DialogInterface.OnClickListener {
                                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                                    // Closing the summary closes this screen through
                                                    // EventBus.
                                                    EventBus.getDefault().post(JiacomBPMActivity::class.java.name)
                                                }
                                            }).show()
                                    return
                                }
                            }
                            AppLog.verbose(getString(R.string.error_data_update))
                            // Shows the server's message, or a default error when the message is
                            // null.
                            showHint(responseData.message ?: getString(R.string.error_data_update))
                        } else {
                            AppLog.verbose(getString(R.string.error_data_update))
                            showHint(R.string.error_data_update)
                        }
                    }
                })
    }

    override fun onBackPressed() {
        // Asks for confirmation only when a complete, unsubmitted reading would be lost; the
        // timestamp is not checked here.
        if (!isSubmitted && systolic > 0 && diastolic > 0 && pulse > 0) {
            AlertDialog.Builder(this).setTitle(R.string.hint_title).setMessage("确定放弃此次数据提交？")
                    .setPositiveButton(
                            R.string.button_positive, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            super@JiacomBPMActivity.onBackPressed()
                        }
                    }).setNegativeButton(R.string.button_cancel, null).show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Detaches this activity so the long-lived manager stops calling into a destroyed screen.
        Config.mJiacomBPMManager?.setGattCallbacks(null)

        // A connection left open starts the auto-disconnect countdown, which initData or the
        // connect button cancel later.
        if (Config.mJiacomBPMManager != null && Config.mJiacomBPMManager!!.isConnected) {
            timerStart()
        }
        // Drops a pending upload so its callback does not reach this destroyed activity.
        CallServer.INSTANCE.cancelBySign(TAG)
        super.onDestroy()
    }
}
