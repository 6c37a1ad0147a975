/*
 * Shows readings pulled from a Bluetooth glucose meter and lets the user save one of them locally
 * for a resident. The GlucoseManager set up in initializeManager receives the requests from the
 * buttons and the menu. Its callbacks swap the control panels, and onOperationCompleted copies the
 * manager's records into glucoseRecordList. In that list, currentPosition selects the record that
 * setGlucoseData shows. Previous, next and the picker dialog only move currentPosition, while
 * onCommitClicked turns the record at that position into JSON and inserts it through
 * BloodGlucoseDao after a duplicate check.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.gls

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseExpandableListAdapter
import android.widget.PopupMenu

import com.alibaba.fastjson.JSON
import com.netease.nim.uikit.common.util.sys.TimeUtil
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.BloodGlucose
import com.ixrerix.familydoctor.doc.bean.CustomGlucoseRecord
import com.ixrerix.familydoctor.doc.bluetooth.profile.BleProfileExpandableListActivity
import com.ixrerix.familydoctor.doc.dao.BloodGlucoseDao
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter
import com.ixrerix.familydoctor.doc.recyclerview.DividerItemDecoration
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_ycglucose.*

import no.nordicsemi.android.ble.BleManager

import java.util.ConcurrentModificationException
import java.util.UUID

import unnamed.AppLog
import unnamed.BeanFactory
import unnamed.CallServer
import unnamed.GlucoseAdapter
import unnamed.GlucoseManager
import unnamed.GlucoseManagerCallbacks
import org.greenrobot.eventbus.EventBus
import unnamed.ToastUtils
import unnamed.UserSession

/**
 * Acts as its own popup-menu listener and as the GlucoseManager's callback receiver, so manager
 * events arrive directly in the overrides below.
 */
class YCGlucoseActivity : BleProfileExpandableListActivity(), PopupMenu.OnMenuItemClickListener, GlucoseManagerCallbacks {
    /**
     * Holds the converted records of the latest read in display order; every display, navigation
     * and commit step indexes into it with currentPosition.
     */
    private val glucoseRecordList = ArrayList<CustomGlucoseRecord>()
    /**
     * Zero-based index of the record on screen; reset to 0 after a completed read, and kept
     * between 0 and size minus 1 by the previous and next handlers.
     */
    private var currentPosition: Int = 0
    private var mAdapter: BaseExpandableListAdapter? = null
    private var mGlucoseManager: GlucoseManager? = null
    /**
     * Created on the first picker opening and reused afterwards; its content view is replaced on
     * every opening.
     */
    private var builder: AlertDialog.Builder? = null
    /**
     * The picker dialog last shown, kept so an item click can dismiss it and so a second opening
     * is skipped while it is showing.
     */
    private var alertDialog: AlertDialog? = null
    private var residentId: String? = null
    private var residentName: String? = null
    /**
     * Card number from the intent; stored with each saved record and used with the user id to look
     * up existing rows for the duplicate check.
     */
    private var cardNo: String? = null
    private var area: String? = null

    companion object {
        private val TAG = "YCGlucoseActivity"
        private val RESIDENT_ID = "RESIDENT_ID"
        private val RESIDENTNAME = "RESIDENTNAME"
        private val CARDNO = "CARDNO"
        private val AREA = "AREA"

        /**
         * Puts only a resident id, so the name, card number and area extras are absent and
         * initData reads them as null. CLEAR_TOP with SINGLE_TOP reuses an instance already on top
         * instead of stacking another.
         */
        fun start(context: Context, residentId: String) {
            val starter = Intent(context, YCGlucoseActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            starter.putExtra(RESIDENT_ID, residentId)
            context.startActivity(starter)
        }

        /**
         * Puts the name, card number and area that onCommitClicked stores with a saved record; no
         * resident id extra is added.
         */
        fun start(context: Context, name: String, idCard: String, area: String) {
            val starter = Intent(context, YCGlucoseActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            starter.putExtra(RESIDENTNAME, name)
            starter.putExtra(CARDNO, idCard)
            starter.putExtra(AREA, area)
            context.startActivity(starter)
        }
    }

    /**
     * Title, default device name and about text are handed to the base profile class as resource
     * ids.
     */
    override fun getLoggerProfileTitle(): Int {
        return R.string.gls_feature_title
    }

    /**
     * Limits scanning to devices advertising the glucose service UUID that the manager exposes.
     */
    override fun getFilterUUID(): ArrayList<UUID> {
        return arrayListOf(GlucoseManager.GLS_SERVICE_UUID)
    }

    /**
     * setContentView must run first, because setStateColor reads the first child of the content
     * view and setGUI uses the synthetic view references.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_ycglucose)
        setStateColor()
        setGUI()
        initData()
    }

    /**
     * The first-record and last-record buttons empty glucoseRecordList and reset every field to
     * its no-data text before asking the manager, so the completed read fills an empty list.
     */
    private fun setGUI() {
        action_first.setOnClickListener {
            glucoseRecordList.clear()
            llInfo.visibility = View.INVISIBLE
            location.setText(R.string.gls_original_point)
            time.setText(R.string.gls_time_no_data)
            type.setText(R.string.gls_type_no_data)
            glucoseConcentration.setText(R.string.gls_glucose_concentration_no_data)
            sampleLocation.setText(R.string.gls_sample_location_no_data)
            mGlucoseManager!!.requestFirstRecord()
        }

        action_last.setOnClickListener {
            glucoseRecordList.clear()
            llInfo.visibility = View.INVISIBLE
            location.setText(R.string.gls_original_point)
            time.setText(R.string.gls_time_no_data)
            type.setText(R.string.gls_type_no_data)
            glucoseConcentration.setText(R.string.gls_glucose_concentration_no_data)
            sampleLocation.setText(R.string.gls_sample_location_no_data)
            mGlucoseManager!!.requestLastRecord()
        }

        // Builds a new popup on each tap; its item clicks come back to onMenuItemClick.
        action_more.setOnClickListener { view ->
            val menu = PopupMenu(this, view)
            menu.setOnMenuItemClickListener(this)
            val inflater = menu.menuInflater
            inflater.inflate(R.menu.gls_more_bjyc, menu.menu)
            menu.show()
        }

        // Abort only forwards to the manager; no view changes here.
        action_abort.setOnClickListener { mGlucoseManager!!.abort() }
        action_commit.setOnClickListener { onCommitClicked() }

        action_connect.setOnClickListener { onConnectClicked(action_connect) }
        location.setOnClickListener { onLocationClicked() }

        // The adapter receives mGlucoseManager as it is at this moment and becomes the expandable
        // list's adapter through listAdapter.
        mAdapter = GlucoseAdapter(this, mGlucoseManager)
        listAdapter = mAdapter
    }

    /**
     * Each extra missing from the intent is read as null.
     */
    private fun initData() {
        this.residentId = intent.getStringExtra(RESIDENT_ID)
        this.residentName = intent.getStringExtra(RESIDENTNAME)
        this.cardNo = intent.getStringExtra(CARDNO)
        this.area = intent.getStringExtra(AREA)
    }

    /**
     * Gets the shared manager through getInstance and registers this activity for its callbacks
     * before returning it to the base class.
     */
    override fun initializeManager(): BleManager<GlucoseManagerCallbacks> {
        mGlucoseManager = GlucoseManager.getInstance(applicationContext)
        mGlucoseManager!!.setGattCallbacks(this)
        return mGlucoseManager!!
    }

    /**
     * Always returns true, which marks every item as handled, including ids that match no branch.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_clear -> mGlucoseManager!!.clear()
            // Unlike the request actions, refresh leaves glucoseRecordList and the fields as they
            // are.
            R.id.action_refresh -> mGlucoseManager!!.refreshRecords()
            // Deleting every record on the meter needs a confirmation; cancelling does nothing.
            R.id.action_delete_all -> AlertDialog.Builder(this)
                    .setTitle(R.string.hint_title)
                    .setMessage("确定要删除血糖仪里所有数据吗？")
                    .setPositiveButton(R.string.button_positive) { dialog, which -> mGlucoseManager!!.deleteAllRecords() }
                    .setNegativeButton(R.string.button_cancel, null).show()
            // Like the first and last buttons, it clears the list and the fields before requesting
            // all records, so the list holds only this read.
            R.id.action_only_new -> {
                glucoseRecordList.clear()
                llInfo.visibility = View.INVISIBLE
                location.setText(R.string.gls_original_point)
                time.setText(R.string.gls_time_no_data)
                type.setText(R.string.gls_type_no_data)
                glucoseConcentration.setText(R.string.gls_glucose_concentration_no_data)
                sampleLocation.setText(R.string.gls_sample_location_no_data)
                mGlucoseManager!!.requestAllRecords()
            }
            R.id.action_next -> {
                onActionNextClicked()
            }
            R.id.action_previous -> {
                onActionPreviousClicked()
            }
        }
        return true
    }

    /**
     * The reset only clears the manager's data; glucoseRecordList and the fields on this screen
     * stay as they are.
     */
    override fun setDefaultUI() {
        mGlucoseManager!!.clear()
    }

    override fun onDeviceDisconnected(device: BluetoothDevice?) {
    }

    /**
     * Shows either the standard control panel or the abort panel, never both; runOnUiThread lets
     * it be called from any thread.
     */
    private fun setOperationInProgress(progress: Boolean) {
        runOnUiThread(Runnable { gls_control_std.visibility = if (!progress) View.VISIBLE else View.GONE;
            gls_control_abort.visibility = if (progress) View.VISIBLE else View.GONE })
    }

    /**
     * Calls the base handler before hiding the abort panel.
     */
    override fun onDatasetChanged(device: BluetoothDevice?) {
        super.onDatasetChanged(device)
        setOperationInProgress(false)
    }

    override fun onOperationStarted(device: BluetoothDevice?) {
        setOperationInProgress(true)
    }

    /**
     * Converts the manager's records into CustomGlucoseRecord entries on the UI thread and appends
     * them without clearing the list first; the request actions empty it beforehand. When the list
     * ends up non-empty, the position resets to 0 and that entry is shown. A read that adds
     * nothing leaves the screen as it was.
     */
    override fun onOperationCompleted(device: BluetoothDevice?) {
        setOperationInProgress(false)
        runOnUiThread {
            val records = mGlucoseManager!!.records
            if (records.size() > 0) {
                val deviceName = device?.name
                val size = records.size()
                // Walks the records by position with valueAt; a null value is skipped and does not
                // end the loop.
                for (i in 0..size - 1) {
                    // stop if the records change while they are being read
                    if (size != records.size()) throw ConcurrentModificationException()
                    val value = records.valueAt(i)
                    if (value != null) {
                        if (!TextUtils.isEmpty(deviceName)){
                            // rescale the concentration for devices whose name contains the bjyc string
                            if (deviceName!!.toLowerCase().contains(getString(R.string.bjyc))){
                                // Divides in place on the manager's record: unit 0 by 100000, any
                                // other unit by 1000. For example, a raw 5500 with unit 1 becomes
                                // 5.5.
                                if (value.unit == 0) value.glucoseConcentration = value.glucoseConcentration / 100000.0f
                                else value.glucoseConcentration = value.glucoseConcentration / 1000.0f
                            }
                        }
                        // A record with measurement context keeps its eleven context fields
                        // through the nested MeasurementContext; a record without one uses the
                        // shorter constructor.
                        if (value.context != null) {
                            // The measurement time is stored as epoch milliseconds taken from the
                            // record's calendar.
                            val customBean = CustomGlucoseRecord(value.sequenceNumber, value.time.timeInMillis, value.timeOffset, value.glucoseConcentration, value.unit, value.type, value.sampleLocation, value.status, CustomGlucoseRecord.MeasurementContext(
                                    value.context.carbohydrateId, value.context.carbohydrateUnits, value.context.meal, value.context.tester, value.context.health, value.context.exerciseDuration, value.context.exerciseIntensity, value.context.medicationId, value.context.medicationQuantity, value.context.medicationUnit, value.context.HbA1c))
                            glucoseRecordList.add(customBean)
                        } else {
                            AppLog.verbose("glucoseRecord.context == null")
                            val customBean = CustomGlucoseRecord(value.sequenceNumber, value.time.timeInMillis, value.timeOffset, value.glucoseConcentration, value.unit, value.type, value.sampleLocation, value.status)
                            glucoseRecordList.add(customBean)
                        }
                    }
                }
                if (glucoseRecordList.isNotEmpty()) {
                    if (!TextUtils.isEmpty(deviceName)){
                        // reverse the record order for devices whose name contains the yuwell string
                        if (deviceName!!.toLowerCase().contains(getString(R.string.yuwell))){
                            // The whole list is reversed after all appends, so any entries it
                            // already held are reversed too.
                            glucoseRecordList.reverse()
                        }
                    }
                    currentPosition = 0
                    setGlucoseData()
                }
            }
        }
    }

    override fun onOperationAborted(device: BluetoothDevice?) {
        setOperationInProgress(false)
    }

    /**
     * Both failure paths restore the standard panel and then report the outcome with a toast.
     */
    override fun onOperationNotSupported(device: BluetoothDevice?) {
        setOperationInProgress(false)
        showToast(R.string.gls_operation_not_supported)
    }

    override fun onOperationFailed(device: BluetoothDevice?) {
        setOperationInProgress(false)
        showToast(R.string.gls_operation_failed)
    }

    override fun onNumberOfRecordsRequested(device: BluetoothDevice?, value: Int) {
        // value is used twice: it picks the plural form and fills the count placeholder.
        showToast(resources.getQuantityString(R.plurals.gls_progress, value, value))
    }

    /*
    描述：血糖仪下一条
    */
    fun onActionNextClicked() {
        // Steps forward first and undoes the step at the end. With 3 records at position 2, it
        // moves to 3, goes back to 2 and shows the last-record hint.
        if (glucoseRecordList.isNotEmpty()) {
            currentPosition++
            if (currentPosition < glucoseRecordList.size) {
                setGlucoseData()
            } else {
                currentPosition--
                showHint("当前已是最后一条")
            }
        }
    }

    /*
    描述：血糖仪上一条
    */
    fun onActionPreviousClicked() {
        // Mirror of the next handler: position 0 becomes -1, is restored to 0, and the
        // first-record hint is shown.
        if (glucoseRecordList.isNotEmpty()) {
            currentPosition--
            if (currentPosition >= 0) {
                setGlucoseData()
            } else {
                currentPosition++
                showHint("当前已是第一条")
            }
        }
    }

    fun onLocationClicked() {
        // Opens a picker listing every record; with an empty list nothing happens.
        if (glucoseRecordList.isNotEmpty()) {
            if (builder == null) {
                builder = AlertDialog.Builder(this)
                builder?.setIcon(R.mipmap.ic_launcher)
                builder?.setTitle("请选择血糖数据")
            }

            // Inflated against the content view only for its layout parameters and not attached;
            // the dialog hosts it.
            val listContainer = LayoutInflater.from(this).inflate(R.layout.dialog_select_list, findViewById<View>(android.R.id.content) as ViewGroup?, false)

            val recyclerView = listContainer.findViewById<View>(R.id.rl_select_list) as RecyclerView
            recyclerView.layoutManager = LinearLayoutManager(this)
            //添加分隔线
            recyclerView.addItemDecoration(DividerItemDecoration(this, 1))
            // The adapter shares glucoseRecordList directly, so row i is list entry i.
            val adapter = object : CommonAdapter<CustomGlucoseRecord>(APP.context, R.layout.gls_dialog_item_select_glucose, glucoseRecordList) {

                override fun convert(holder: ViewHolder, bean: CustomGlucoseRecord, i: Int) {
                    holder.setText(R.id.sequenceNumber, bean.sequenceNumber.toString())
                    holder.setText(R.id.time, "测量时间：" + getString(R.string.gls_timestamp, bean.time))
                    // Multiplies by 100000 for unit 0 and by 1000 otherwise, so a stored 0.0055
                    // with unit 1 is formatted as 5.5 through gls_value.
                    var concentration = "血糖浓度：" + if (bean.unit == 0) {
                        getString(R.string.gls_value, bean.glucoseConcentration * 100000.0f) + " " + getString(R.string.gls_unit_mgpdl)
                    } else {
                        getString(R.string.gls_value, bean.glucoseConcentration * 1000.0f) + " " + getString(R.string.gls_unit_mmolpl)
                    }
                    holder.setText(R.id.glucoseConcentration, concentration)
                }
            }
            recyclerView.adapter = adapter
            adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, i: Int) {
                    // Because rows follow glucoseRecordList in order, the row index can be used as
                    // currentPosition directly.
                    currentPosition = i
                    setGlucoseData()
                    alertDialog?.dismiss()
                }

                override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, i: Int): Boolean {
                    return true
                }
            })
            // The new view is set on the shared builder even while the dialog is showing; in that
            // case the method returns before show, so no second dialog appears.
            builder?.setView(listContainer)
            if (alertDialog?.isShowing == true) return
            alertDialog = builder?.show()
        }
    }

    /**
     * Requires a non-empty glucoseRecordList and an in-range currentPosition; every caller checks
     * emptiness or takes the index from the list first.
     */
    private fun setGlucoseData() {
        llInfo.visibility = View.VISIBLE
        val customGlucoseRecordBean = glucoseRecordList[currentPosition]
        // The label is one-based, so index 0 of 4 records reads 1/4.
        location.text = "${currentPosition + 1}/${glucoseRecordList.size}"
        time.text = "测量时间：" + getString(R.string.gls_timestamp, customGlucoseRecordBean.time)
        glucoseConcentration.text = if (customGlucoseRecordBean.unit == 0) {
            getString(R.string.gls_value, customGlucoseRecordBean.glucoseConcentration * 100000.0f) + " " + getString(R.string.gls_unit_mgpdl)
        } else {
            getString(R.string.gls_value, customGlucoseRecordBean.glucoseConcentration * 1000.0f) + " " + getString(R.string.gls_unit_mmolpl)
        }

        // A type or sample location outside its string array, negative indices included, falls
        // back to entry 1 of that array instead of failing.
        type.text = try {
            "类型：" + resources.getStringArray(R.array.gls_type)[customGlucoseRecordBean.type]
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
            "类型：" + resources.getStringArray(R.array.gls_type)[1]
        }

        sampleLocation.text = try {
            "取样位置：" + resources.getStringArray(R.array.gls_location)[customGlucoseRecordBean.sampleLocation]
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
            "取样位置：" + resources.getStringArray(R.array.gls_location)[1]
        }
    }

    /**
     * Saves the record on screen after a non-cancelable confirmation. The record is turned into
     * JSON and wrapped with the user id, resident name, card number, area, an upload flag of 0 and
     * the current time.
     */
    fun onCommitClicked(){
        AppLog.verbose("开始上传数据---" + System.currentTimeMillis())
        if (glucoseRecordList.size > 0) {
            val uid = UserSession.uid
            val commitTime = TimeUtil.getNowDatetime().toString()
            // The record and its wrapped entity are built before the dialog opens, and the confirm
            // callback inserts this entity.
            val customGlucoseRecordBean = glucoseRecordList[currentPosition]
            val data = JSON.toJSONString(customGlucoseRecordBean)

            AppLog.verbose(data)
            val bloodGlucose = BloodGlucose("", uid, residentName, cardNo, area, data, 0, commitTime)
            runOnUiThread {
                AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.hint_title)).setMessage("确定保存数据到本地？").setPositiveButton(R.string.confirm) { dialog, which ->
                    val bloodGlucoseList = BeanFactory.createInstanceWithContext(BloodGlucoseDao::class.java, APP.context)
                            .findPart1("select _id,uid,data,residentName,cardNo,addr,isUpload,commitTime from BloodGlucose where uid=? and cardNo = ? ",
                                    arrayOf(UserSession.uid, cardNo.toString()))
                    // With no existing rows for this user and card, the entity is inserted
                    // directly; a successful insert posts the success string on the default
                    // EventBus.
                    if (bloodGlucoseList.isEmpty()) {
                        if (BeanFactory.createInstanceWithContext(BloodGlucoseDao::class.java, APP.context).insert(bloodGlucose)) {
                            EventBus.getDefault().post("保存成功")
                            ToastUtils.debugToastNoContext("数据存储成功！")
                        } else {
                            showHint("数据存储失败！")
                        }
                    } else {
                        // A row counts as a duplicate only when card number, user id, sequence
                        // number, concentration and time all match; the first match ends the
                        // callback without inserting.
                        for (dataBean in bloodGlucoseList) {
                            val saveData = JSON.parseObject(dataBean.data, CustomGlucoseRecord::class.java)

                            // Because equals is used on the float concentration, a stored value
                            // must survive the JSON round trip exactly to count as a match.
                            if (cardNo.equals(dataBean.cardNo) && UserSession.uid.equals(dataBean.uid)
                                    && customGlucoseRecordBean.sequenceNumber.equals(saveData.sequenceNumber)
                                    && customGlucoseRecordBean.glucoseConcentration.equals(saveData.glucoseConcentration)
                                    && customGlucoseRecordBean.time.equals(saveData.time)) {
                                ToastUtils.debugToastNoContext("请勿重复提交！")
                                return@setPositiveButton
                            }
                        }
                        if (BeanFactory.createInstanceWithContext(BloodGlucoseDao::class.java, APP.context).insert(bloodGlucose)) {
                            // 保存成功, 并提示
                            EventBus.getDefault().post("保存成功")
                            ToastUtils.debugToastNoContext("数据存储成功！")
                        } else {
                            showHint("数据存储失败！")
                        }
                    }
                }.setNegativeButton("取消", null).show()
            }
        } else {
            showHint("暂无数据需要保存")
        }
    }

    override fun getDefaultDeviceName(): Int {
        return R.string.gls_default_name_bjyc
    }

    override fun getAboutTextId(): Int {
        return R.string.gls_about_text
    }

    /**
     * On Lollipop and later, it drops the translucent status flag, has the window draw the status
     * bar in the blue colour, and marks the first content child fitsSystemWindows so the layout is
     * padded below the bar. A missing child is skipped.
     */
    protected fun setStateColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed)

            val mContentView = findViewById<View>(android.R.id.content) as ViewGroup
            val mChildView = mContentView.getChildAt(0)
            if (mChildView != null) {
                mChildView.fitsSystemWindows = true
            }
        }
    }

    /**
     * Cancels the server requests registered under TAG before the base class tears down.
     */
    override fun onDestroy() {
        CallServer.INSTANCE.cancelBySign(TAG)
        super.onDestroy()
    }
}
