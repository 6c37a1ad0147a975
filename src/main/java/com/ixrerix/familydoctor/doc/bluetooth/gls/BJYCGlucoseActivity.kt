/*
 * Reads glucose-meter records over Bluetooth, shows them one at a time and submits the chosen one,
 * either back to the calling screen or by HTTP POST to the server. The glucose manager and
 * countdown timer live in Config, so they are shared across screens. Button and menu handlers
 * clear the local list and ask the manager for records. onDatasetChanged copies the manager's
 * records into glucoseRecordList, and showRecord renders the entry at currentPosition. onDestroy
 * cancels pending requests and detaches the callbacks that initializeManager attached.
 */
package com.ixrerix.familydoctor.doc.bluetooth.gls

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.BaseExpandableListAdapter
import android.widget.PopupMenu
import com.alibaba.fastjson.JSON
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.CommitGlucoseDataBean
import com.ixrerix.familydoctor.doc.bean.CustomGlucoseRecord
import com.ixrerix.familydoctor.doc.bluetooth.profile.BleProfileExpandableListActivity
import com.ixrerix.familydoctor.doc.bluetooth.scanner.FilterSettingFragment
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter
import com.ixrerix.familydoctor.doc.recyclerview.DividerItemDecoration
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.gls_bjyc_activity_feature.*
import no.nordicsemi.android.ble.BleManager
import unnamed.AppLog
import unnamed.BuildConfig
import unnamed.CallServer
import unnamed.Config
import unnamed.ApiConfig
import unnamed.FilterSettingListener
import unnamed.GetRequest
import unnamed.GlucoseManager
import unnamed.GlucoseAdapter
import unnamed.GlucoseManagerCallbacks
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.JsonWrapper
import unnamed.SpUtils
import unnamed.ToastUtils
import java.util.ArrayList
import java.util.ConcurrentModificationException
import java.util.UUID

/**
 * Gets BLE lifecycle events through GlucoseManagerCallbacks and the "more" popup's item clicks
 * through OnMenuItemClickListener.
 */
class BJYCGlucoseActivity : BleProfileExpandableListActivity(),GlucoseManagerCallbacks,PopupMenu.OnMenuItemClickListener{


    /**
     * MAC address used as the scan filter. It is loaded from SpUtils under macKey and changed in
     * the filter-settings dialog; an empty value clears the filter.
     */
    private var macAddress:String?=null

    /**
     * Once a device connects, the auto-disconnect countdown is (re)started on the UI thread.
     */
    override fun onDeviceConnected(device: BluetoothDevice?) {
        super.onDeviceConnected(device)
        runOnUiThread {
            startTimer()

        }
    }

    /**
     * Index into glucoseRecordList of the record now shown. Each navigation path keeps it in 0
     * until size before showRecord reads it.
     */
    private var currentPosition:Int=0

    /**
     * Built lazily and reused for every record-picker dialog; only its view and adapter are
     * replaced each time.
     */
    private var builder: AlertDialog.Builder?=null

    /**
     * The picker dialog now or last shown. It is checked to avoid opening a second copy and
     * dismissed when an item is picked.
     */
    private var alertDialog: AlertDialog?=null

    /**
     * Limits scanning to devices that advertise the Glucose service UUID from GlucoseManager.
     */
    override fun getFilterUUID(): ArrayList<UUID> {
        val uuids = ArrayList<UUID>()
        uuids.add(GlucoseManager.GLS_SERVICE_UUID)
        return uuids
    }

    /**
     * Taken from the launching intent and sent with the upload so the server can link the record
     * to a resident.
     */
    private var residentId:String?=null
    /**
     * Expandable list adapter built over the shared manager and handed to the base class in
     * initViews.
     */
    private var mAdapter: BaseExpandableListAdapter?=null
    /**
     * Layout must be set before initViews, because initViews reads views through the synthetic
     * layout properties.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.gls_bjyc_activity_feature)
        setStateColor()
        initViews()
        initData()
    }

    /**
     * Wires every control. The first, last and all-records requests each restart the timer and
     * reset the display before asking the device, so results from an earlier request are not mixed
     * in.
     */
    private fun initViews() {

        // isForResult is a companion flag set by whichever starter ran last, so the button label
        // follows how this screen was opened.
        if(isForResult)
            action_commit.text="完成"

        // Clearing glucoseRecordList here keeps currentPosition valid, because onDatasetChanged
        // only appends and then resets the position to 0.
        action_first.setOnClickListener {
            startTimer()
            glucoseRecordList.clear()
            llInfo.visibility=View.INVISIBLE
            location.setText(R.string.gls_original_point)
            time.setText(R.string.gls_time_no_data)
            type.setText(R.string.gls_type_no_data)
            glucoseConcentration.setText(R.string.gls_glucose_concentration_no_data)
            sampleLocation.setText(R.string.gls_sample_location_no_data)
            Config.mGlucoseManager?.requestFirstRecord()
        }
        // Abort only asks the manager to stop; the controls switch back when
        // onOperationAborted/Completed/Failed arrive.
        action_abort.setOnClickListener {
            Config.mGlucoseManager?.abort()
        }
        action_last.setOnClickListener {
            startTimer()
            glucoseRecordList.clear()
            llInfo.visibility=View.INVISIBLE
            location.setText(R.string.gls_original_point)
            time.setText(R.string.gls_time_no_data)
            type.setText(R.string.gls_type_no_data)
            glucoseConcentration.setText(R.string.gls_glucose_concentration_no_data)
            sampleLocation.setText(R.string.gls_sample_location_no_data)
            Config.mGlucoseManager?.requestLastRecord()
        }

        action_commit.setOnClickListener {
            commitData()
        }

        // When already connected the countdown is cancelled first, so a timer left running does
        // not fire disconnect later.
        action_connect.setOnClickListener {
            if(Config.mGlucoseManager!=null&&Config.mGlucoseManager.isConnected)
                Config.mGlucoseCountDownTimer?.cancel();
            onConnectClicked(action_connect)
        }
        // Tapping the position label ("n/size") opens the record picker. The picker does nothing
        // while no records are loaded.
        location.setOnClickListener {
            showRecordPicker()
        }

        // A new popup is built on every tap; its item clicks go to onMenuItemClick.
        action_more.setOnClickListener { v ->
            val popupMenu = PopupMenu(this@BJYCGlucoseActivity, v)
            popupMenu.setOnMenuItemClickListener(this@BJYCGlucoseActivity)
            popupMenu.menuInflater.inflate(R.menu.gls_more_bjyc, popupMenu.menu)
            popupMenu.show()
        }

        // Config.mGlucoseManager may still be null here if initializeManager has not yet run.
        mAdapter = GlucoseAdapter(this@BJYCGlucoseActivity, Config.mGlucoseManager)
        setListAdapter(mAdapter)
    }

    /**
     * residentId can be null when the intent lacks the extra. The cast to String assumes SpUtils
     * returns the stored type, or the default "" when nothing is stored.
     */
    private fun initData() {
        residentId= intent.getStringExtra(residentIdKey)
        macAddress= SpUtils.get(macKey,"") as String
    }

    /**
     * Only runs while connected. Any running countdown is cancelled and the same shared timer is
     * started again, so each user action pushes the disconnect time back by the full duration.
     */
    private fun startTimer() {
        if(Config.mGlucoseManager!=null&&Config.mGlucoseManager.isConnected) {
            Config.mGlucoseCountDownTimer?.cancel()
            // Created once and kept in Config. Later calls reuse it, and it keeps the duration
            // that mGlucoseCountDownMillis had when it was built.
            if (Config.mGlucoseCountDownTimer == null) {
                // The 20 s tick interval only drives the empty onTick; onFinish fires after the
                // whole duration.
                Config.mGlucoseCountDownTimer = object : CountDownTimer(Config.mGlucoseCountDownMillis, 20000L) {
                    override fun onTick(millisUntilFinished: Long) {
                    }

                    // 倒计时结束后断开血糖仪连接
                    override fun onFinish() {
                        Config.mGlucoseManager?.disconnect()
                    }
                }
            }
            // Beta builds show the remaining time split into hours, minutes and seconds. For
            // 5400000 ms: 5400000/3600000 = 1 h, (5400000−3600000)/60000 = 30 min,
            // (5400000−3600000−30·60000)/1000 = 0 s.
            if (BuildConfig.IS_BETA)
                ToastUtils.showToastNoContext("血糖仪倒计时开始：" + Config.mGlucoseCountDownMillis / 3600000 + " 时" + (Config.mGlucoseCountDownMillis - 3600000 * (Config.mGlucoseCountDownMillis / 3600000)) / 60000 + " 分" + (Config.mGlucoseCountDownMillis - (Config.mGlucoseCountDownMillis / 3600000) * 60 * 60 * 1000 - (((Config.mGlucoseCountDownMillis - 3600000 * (Config.mGlucoseCountDownMillis / 3600000)) / 60000) * 60 * 1000)) / 1000 + " 秒(beta才显示此提示)");
            Config.mGlucoseCountDownTimer?.start()
        }
    }

    /**
     * Creates the shared manager on first use and points its GATT callbacks at this activity. An
     * earlier screen's registration is replaced until onDestroy resets it to null.
     */
    override fun initializeManager(): BleManager<GlucoseManagerCallbacks> {
        if (Config.mGlucoseManager == null)
            Config.mGlucoseManager = GlucoseManager.getInstance(applicationContext)
        val manager = Config.mGlucoseManager
        manager?.setGattCallbacks(this@BJYCGlucoseActivity)
        return manager
    }

    /**
     * Always returns true, so the popup treats every item, including unknown ids, as handled.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_start -> {

                // Same reset as the first and last buttons, then the request is for every record
                // on the meter.
                startTimer()
                glucoseRecordList.clear()
                llInfo.visibility=View.INVISIBLE
                location.setText(R.string.gls_original_point)
                time.setText(R.string.gls_time_no_data)
                type.setText(R.string.gls_type_no_data)
                glucoseConcentration.setText(R.string.gls_glucose_concentration_no_data)
                sampleLocation.setText(R.string.gls_sample_location_no_data)

                Config.mGlucoseManager?.requestAllRecords()
            }
            R.id.action_previous -> {
                showPrevious()
            }
            R.id.action_next -> {
                showNext()
            }
            R.id.action_clear -> {
                Config.mGlucoseManager?.clear()

            }
            R.id.action_delete_all -> {

                // Asks for confirmation before deleteAllRecords. Cancel does nothing.
                android.app.AlertDialog.Builder(this)
                        .setTitle(R.string.hint_title)
                        .setMessage("确定要删除血糖仪里所有数据吗？")
                        .setPositiveButton(R.string.button_positive) { _, _ -> Config.mGlucoseManager?.deleteAllRecords() }.setNegativeButton(R.string.button_cancel, null)
                        .show()
            }

            //刷新设备数据
            R.id.action_refresh -> {

                // Record refresh is left entirely to the manager; new data comes back through
                // onDatasetChanged.
                Config.mGlucoseManager?.refreshRecords()
            }
        }
        return true
    }


    /**
     * The action bar shows the BLE settings menu, whose filter item is handled in
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ble_settings, menu)
        return true
    }

    /**
     * Time of the last accepted filter-settings click, used to ignore repeat taps within one
     * second.
     */
    private var clickTime:Long=0

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val currentTime = System.currentTimeMillis()
        // Debounce: taps less than 1000 ms after the last accepted one fall through to super. Only
        // the filter-settings path updates clickTime.
        if ((currentTime - clickTime) > 1000) {
        val id = item?.itemId
        if (id == R.id.action_filter_settings) {
            val fragment = FilterSettingFragment.newInstance(macAddress)

            fragment.setOnSaveListener(object:FilterSettingListener{
                override fun onSave(mac: String?) {

                    // macAddress changes only if the preference write succeeds. An empty mac
                    // reports that the filter was cleared, otherwise it echoes the new address.
                    if(SpUtils.putDefaultConfig(macKey,mac)){
                        macAddress=mac
                        if(TextUtils.isEmpty(macAddress)) {
                            ToastUtils.showToastNoContext("清除成功")
                        }
                        else {
                            ToastUtils.showToastNoContext("设置成功：" + mac)
                        }
                    }
                    else{
                        ToastUtils.showToastNoContext("设置失败")
                    }
                }
            })

            fragment.show(supportFragmentManager, TAG)
            clickTime=currentTime
            return true
        }
        }
        // Reached for other items and for debounced taps.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The base class reads this as the MAC filter; null or empty values come straight from
     * macAddress.
     */
    override fun getFilterMacAddress(): String? {
        return macAddress
    }

    /**
     * Resetting the UI clears the manager's record store rather than any view here.
     */
    override fun setDefaultUI() {
        Config.mGlucoseManager?.clear()

    }

    /**
     * Records as shown and submitted, in display order. It is filled in onDatasetChanged and
     * emptied only by the request handlers.
     */
    private val glucoseRecordList=ArrayList<CustomGlucoseRecord>()

    /**
     * Preference key for the saved filter MAC; it is read in initData and written in the filter
     * dialog's save callback.
     */
    private val macKey="BJYCGlucoseMAC"

    override fun getAboutTextId(): Int {
        return R.string.gls_about_text
    }

    override fun getDefaultDeviceName(): Int {
        return R.string.gls_default_name_bjyc
    }

    override fun getLoggerProfileTitle(): Int {
        return R.string.gls_feature_title
    }

    /**
     * Callbacks may arrive off the main thread, so visibility changes are posted to it. While
     * started, only the abort controls are shown.
     */
    private fun updateControls(started: Boolean) {
        runOnUiThread {
            gls_control_std.visibility = if (started) View.GONE else View.VISIBLE
            gls_control_abort.visibility = if (started) View.VISIBLE else View.GONE
        }
    }

    /**
     * Disconnecting resets the controls so a request interrupted by the disconnect does not leave
     * abort visible.
     */
    override fun onDeviceDisconnected(device: BluetoothDevice?) {
        super.onDeviceDisconnected(device)
        updateControls(started = false)
    }

    /**
     * Switches to the abort controls while the device works.
     */
    override fun onOperationStarted(device: BluetoothDevice?) {
        updateControls(started = true)
    }

    override fun onOperationAborted(device: BluetoothDevice?) {
    }

    /**
     * Copies the manager's records into glucoseRecordList on the UI thread, normalising values for
     * meters whose name matches. It then resets the view to the first entry.
     */
    override fun onDatasetChanged(device: BluetoothDevice?) {
        updateControls(started = false)
        runOnUiThread {
            // records is a sparse array read by index through size() and valueAt().
            val records = Config.mGlucoseManager?.getRecords()
            if ((records?.size() ?: 0) > 0) {

                val deviceName = device?.name
                if (records != null) {
                    val size = records.size()
                    for (i in 0 until size) {
                        // If the manager changes the array while this loop runs, the loop stops
                        // with ConcurrentModificationException instead of reading past the end.
                        if (size != records.size())
                            throw ConcurrentModificationException()
                        val glucoseRecord = records.valueAt(i)
                        if (glucoseRecord != null) {
                            if(!TextUtils.isEmpty(deviceName)) {
                                // Only devices whose lowercased name contains R.string.bjyc get
                                // this scaling. For unit 0 a value of 105 becomes 0.00105, which
                                // the display later multiplies by 100000 to show 105 mg/dL again.
                                if (deviceName!!.toLowerCase().contains(getString(R.string.bjyc))) {
                                    // The division changes the manager's own record object, not
                                    // only the copy added below.
                                    if (glucoseRecord.unit.toInt() == 0)
                                        glucoseRecord.glucoseConcentration = glucoseRecord.glucoseConcentration / 100000.0f
                                    else
                                        glucoseRecord.glucoseConcentration = glucoseRecord.glucoseConcentration / 1000.0f
                                }
                            }

                            // Records with a measurement context carry its fields into
                            // CustomGlucoseRecord; records without one use the shorter
                            // constructor.
                            if (glucoseRecord.context != null) {
                                glucoseRecordList.add(CustomGlucoseRecord(glucoseRecord.sequenceNumber, glucoseRecord.time.timeInMillis, glucoseRecord.timeOffset, glucoseRecord.glucoseConcentration, glucoseRecord.unit, glucoseRecord.type, glucoseRecord.sampleLocation, glucoseRecord.status, CustomGlucoseRecord.MeasurementContext(glucoseRecord.context.carbohydrateId, glucoseRecord.context.carbohydrateUnits, glucoseRecord.context.meal, glucoseRecord.context.tester, glucoseRecord.context.health, glucoseRecord.context.exerciseDuration, glucoseRecord.context.exerciseIntensity, glucoseRecord.context.medicationId, glucoseRecord.context.medicationQuantity, glucoseRecord.context.medicationUnit, glucoseRecord.context.HbA1c)))
                            } else {
                                AppLog.verbose("glucoseRecord.context == null")
                                glucoseRecordList.add(CustomGlucoseRecord(glucoseRecord.sequenceNumber, glucoseRecord.time.timeInMillis, glucoseRecord.timeOffset, glucoseRecord.glucoseConcentration, glucoseRecord.unit, glucoseRecord.type, glucoseRecord.sampleLocation, glucoseRecord.status))
                            }
                        }
                    }
                }
                if (glucoseRecordList.isNotEmpty()) {
                    if(!TextUtils.isEmpty(deviceName)) {
                        // For devices whose name contains R.string.yuwell the list order is
                        // reversed before the first record is shown.
                        if (deviceName!!.toLowerCase().contains(getString(R.string.yuwell)))
                            glucoseRecordList.reverse()
                    }
                    // Every dataset change jumps back to the first entry of the list.
                    currentPosition = 0
                    showRecord()
                }
            }
        }
    }

    override fun onOperationCompleted(device: BluetoothDevice?) {
        updateControls(started = false)
    }

    override fun onOperationNotSupported(device: BluetoothDevice?) {
        updateControls(started = false)
        showToast(R.string.gls_operation_not_supported)
    }

    override fun onOperationFailed(device: BluetoothDevice?) {
        updateControls(started = false)
        showToast(R.string.gls_operation_failed)
    }

    /**
     * The plural string gets value both to pick the plural form and as the number shown in the
     * text.
     */
    override fun onNumberOfRecordsRequested(device: BluetoothDevice?, value: Int) {
        showToast(resources.getQuantityString(R.plurals.gls_progress, value, value))
    }

    /**
     * Moves forward speculatively and steps back with a hint when it passes the end. For 3 records
     * at position 2, it tries 3, restores 2 and shows the "last record" hint.
     */
    fun showNext() {
        if(glucoseRecordList.isNotEmpty()) {
            currentPosition++;
            if(currentPosition<glucoseRecordList.size)
                showRecord()
            else {
                currentPosition--;
                showHint("当前已是所获取到数据的最后一条")
            }
        }
    }

    /**
     * Mirror of showNext. At position 0 it tries −1, restores 0 and shows the "first record" hint.
     */
    fun showPrevious() {
        if(glucoseRecordList.isNotEmpty()) {
            currentPosition--;
            if(currentPosition>=0)
                showRecord()
            else {
                currentPosition++;
                showHint("当前已是所获取到数据的第一条")
            }
        }
    }

    /**
     * Shows a list dialog of every loaded record. Picking one jumps straight to it.
     */
    fun showRecordPicker() {
        if (glucoseRecordList.isNotEmpty()) {
            if (builder == null) {
                builder = AlertDialog.Builder(this)
            }
            val context: Context = this
            val dialog = LayoutInflater.from(context).inflate(R.layout.dialog_select_list, findViewById<ViewGroup>(android.R.id.content), false)
            val rv = dialog.findViewById<View>(R.id.rl_select_list) as RecyclerView
            rv.layoutManager = LinearLayoutManager(context)
            rv.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
            // This is the same list object, not a copy, so positions in the picker match
            // currentPosition.
            val dataList = glucoseRecordList

            builder?.setIcon(R.mipmap.ic_launcher)
            builder?.setTitle("请选择血糖数据")
            val adapter: CommonAdapter<CustomGlucoseRecord> = object : CommonAdapter<CustomGlucoseRecord>(APP.context, R.layout.gls_dialog_item_select_glucose, dataList) {

                override fun convert(holder: ViewHolder, bean: CustomGlucoseRecord, position: Int) {
                    holder.setText(R.id.sequenceNumber, bean.sequenceNumber.toString())

                    holder.setText(R.id.time, "测量时间："+getString(R.string.gls_timestamp, bean.time))
                    // Uses the same unit rule as showRecord: unit 0 is scaled by 100000 and
                    // labelled mg/dL, any other unit by 1000 and labelled mmol/L.
                    holder.setText(R.id.glucoseConcentration, "血糖浓度：" + (
                            if (bean.unit.toInt() == 0) getString(R.string.gls_value, bean.glucoseConcentration * 100000.0f) + " " + getString(R.string.gls_unit_mgpdl) else getString(R.string.gls_value, bean.glucoseConcentration * 1000.0f) + " " + getString(R.string.gls_unit_mmolpl)))
                }
            }
            rv.adapter = adapter
            adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {

                override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {

                    // The adapter position indexes glucoseRecordList directly because the adapter
                    // was built over that list.
                    currentPosition=position
                    showRecord()

                    val dialog:AlertDialog?= alertDialog
                    dialog?.dismiss()
                }

                override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                    return true
                }
            })
            builder?.setView(dialog)
            // If the dialog is already open, the newly built view is set on the builder but not
            // shown.
            if (alertDialog != null && alertDialog!!.isShowing) {
                return
            }
            alertDialog = builder?.show()
        }
    }

    /**
     * Renders the record at currentPosition. Callers must keep currentPosition within the list,
     * because the index below is not checked.
     */
    private fun showRecord() {
        llInfo.visibility=View.VISIBLE

        // An empty list or an out-of-range position throws here.
        val glucoseRecord = glucoseRecordList[currentPosition]
        location.text=(currentPosition+1).toString()+"/"+glucoseRecordList.size
        time.text = "测量时间："+getString(R.string.gls_timestamp, glucoseRecord.time)

        // Multiplies the stored value back up for display. For example, 0.0055 with unit 1 shows
        // as 5.5 mmol/L.
        glucoseConcentration.text = if (glucoseRecord.unit.toInt() == 0) getString(R.string.gls_value, glucoseRecord.glucoseConcentration * 100000.0f) + " " + getString(R.string.gls_unit_mgpdl) else getString(R.string.gls_value, glucoseRecord.glucoseConcentration * 1000.0f) + " " + getString(R.string.gls_unit_mmolpl)
        var typeStr = "";
        // type indexes the R.array.gls_type labels. A value past the array end falls back to the
        // entry at index 1.
        try {
            typeStr = "类型：" + resources.getStringArray(R.array.gls_type)[glucoseRecord.type.toInt()]
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
            typeStr = "类型：" + resources.getStringArray(R.array.gls_type)[1]
        }
        type.text = typeStr

        var locationStr = "";
        // Same fallback for sample location: a value past the array end shows the entry at index 1
        // of gls_location.
        try {
            locationStr = "取样位置：" + resources.getStringArray(R.array.gls_location)[glucoseRecord.sampleLocation.toInt()]
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
            locationStr = "取样位置：" + resources.getStringArray(R.array.gls_location)[1]
        }
        sampleLocation.text = locationStr
    }

    /**
     * Submits only the record now shown. With no records it shows a "no data" hint instead.
     */
    private fun commitData() {
        if(glucoseRecordList.size>0) {
            val glucoseRecord=glucoseRecordList[currentPosition]
            // In result mode the value is converted back to the display scale and returned with
            // its unit as a JSON string. onBackPressed then closes the screen with that result.
            if(isForResult) {
                val jsonWrapper= JsonWrapper()
                jsonWrapper.put(glucoseConcentrationKey, if (glucoseRecord.unit.toInt() == 0) glucoseRecord.glucoseConcentration * 100000.0f else glucoseRecord.glucoseConcentration * 1000.0f)
                        .putInt(unitKey, glucoseRecord.unit.toInt())
                val intent=Intent()
                intent.putExtra(bjycGlucoseDataKey,jsonWrapper.toString())
                setResult(bjycResultCode,intent)
                onBackPressed()
            }else {
                // The server gets a JSON array, here holding a single record, under the "data"
                // field.
                val allRecord = ArrayList<CustomGlucoseRecord>()
                allRecord.add(glucoseRecord)
                val data = JSON.toJSONString(allRecord)
                AppLog.verbose(data)

                //发起网络请求
                val request = GetRequest<CommitGlucoseDataBean>(ApiConfig.GLUCOSE_COMMIT_URL, RequestMethod.POST, CommitGlucoseDataBean::class.java)
                // The cancel sign TAG lets onDestroy cancel this request if the screen goes away
                // first.
                request.add("residentId", residentId)
                        .add("data", data)
                        .setCancelSign(TAG)

                // The call shows a progress text while uploading. 114 is the request id passed
                // back as what.
                CallServer.INSTANCE.add(this@BJYCGlucoseActivity, "正在上传数据...", false, 114, request, object : HttpCallback<CommitGlucoseDataBean>() {

                    override fun onSucceed(what: Int, response: HttpResponse<CommitGlucoseDataBean>) {
                        val bean = response.result
                        if (bean != null) {
                            // Status 0 with data means the server accepted the upload. Its
                            // repetition count decides the message: 1 means this record was
                            // already uploaded, more adds the duplicate count and any duplicate
                            // sequence numbers.
                            if(bean.status==0) {
                                val data = bean.data
                                if (data != null) {
                                    val content:String
                                    if(data.repetition>0){
                                        if(data.repetition==1)
                                            content="数据上传失败，该条数据已上传，请勿重复提交。"
                                        else{
                                            if(data.repetitionNum.isNullOrEmpty())
                                                content="成功提交"+data.succeed+"条数据，其中重复"+data.repetition+"条"
                                            else
                                                content="成功提交"+data.succeed+"条数据，其中重复"+data.repetition+"条，重复数据序号为："+data.repetitionNum
                                        }

                                    }
                                    else
                                        content="成功提交"+data.succeed+"条数据"

                                        // The dialog cannot be cancelled, so the screen finishes
                                        // only after the user confirms.
                                        android.app.AlertDialog.Builder(this@BJYCGlucoseActivity)
                                                .setTitle("提示")
                                                .setMessage(content)
                                                .setCancelable(false)
                                                .setPositiveButton(R.string.button_positive) { _, _ -> finish() }.show()

                                } else {
                                        // Status 0 without a data body is reported with the server
                                        // message, or the generic update error if the message is
                                        // null.
                                        AppLog.verbose(getString(R.string.error_data_update))
                                        showHint(bean?.message ?: getString(R.string.error_data_update))
                                    }

                            }else{
                                AppLog.verbose(getString(R.string.error_data_update))
                                showHint(bean?.message ?: getString(R.string.error_data_update))
                            }
                        } else {
                            AppLog.verbose(getString(R.string.error_data_update))
                            showHint(R.string.error_data_update)
                        }
                    }
                })
            }

        }
        else
            showHint("暂无数据")
    }

    /**
     * On API 21 and above, paints the status bar blue. It then makes the content root fit system
     * windows so the layout is not drawn under the bar.
     */
    protected fun setStateColor() {
        // 5.0以上修改状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed)
            val contentView = window.findViewById<View>(Window.ID_ANDROID_CONTENT) as ViewGroup
            val mChildView = contentView.getChildAt(0)
            mChildView?.fitsSystemWindows = true
        }
    }

    /**
     * Pending uploads are cancelled and the shared manager's callbacks are cleared, so later BLE
     * events do not reach a destroyed activity.
     */
    override fun onDestroy() {
        CallServer.INSTANCE.cancelBySign(TAG)
        Config.mGlucoseManager?.setGattCallbacks(null)
        super.onDestroy()
    }

    /**
     * Shared constants and launch helpers. The result code and data key are public so callers can
     * read the result.
     */
    companion object {

        private val TAG = "BJYCGlucoseActivity"

        /**
         * Companion state shared by all instances. It is set by start or startActivityForResult
         * just before launch, and read in initViews and commitData.
         */
        private var isForResult=false

        val bjycResultCode=101

        val bjycGlucoseDataKey="BJYC_GLUCOSE_DATA"

        private val residentIdKey="RESIDENT_ID"

        private val glucoseConcentrationKey="glucoseConcentration"

        private val unitKey="unit"

        /**
         * CLEAR_TOP with SINGLE_TOP reuses a running instance on top instead of stacking another.
         * In that case this new intent does not pass through initData.
         */
        fun start(context: Context, residentId: String) {
            val intent = Intent(context, BJYCGlucoseActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(residentIdKey, residentId)
            isForResult = false
            context.startActivity(intent)
        }

        fun startActivityForResult(context: Activity, residentId: String, requestCode: Int) {
            val intent = Intent(context, BJYCGlucoseActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(residentIdKey, residentId)
            // Set before launch so the instance created reads the result-mode flag.
            isForResult = true
            context.startActivityForResult(intent, requestCode)
        }
    }

}
