/*
 * A settings screen that mirrors two stored on/off values into FeatureFlags and shows a stored
 * bluetooth time as hours and minutes. initView reads the values from SpUtils and sets the
 * switches and label to match. setListener saves each switch change through toggleSwitch, then
 * copies the switch's final state into its FeatureFlags field. Tapping the bluetooth row opens an
 * hours-and-minutes picker. A confirmed pick is turned into a duration, checked against a
 * two-minute floor, then saved and copied into UserSession.
 */
package com.ixrerix.familydoctor.doc.module.main.activity

import android.support.v7.widget.SwitchCompat
import android.widget.RelativeLayout
import android.widget.TextView
import unnamed.DatePickDialog
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import unnamed.DatePickType
import unnamed.DateUtils
import unnamed.AppLog
import unnamed.FeatureFlags
import unnamed.OnSureListener
import unnamed.SpUtils
import unnamed.ToastUtils
import unnamed.UserSession

class PersonCenterSettingsActivity : BaseActivity() {

    companion object {
        /**
         * SpUtils keys, also used as the stored names of the settings.
         */
        val keyScIcCardCheck: String = "scIcCardCheck"
        val keyScUpdateApp = "scUpdateApp"
        val keyBluetoothTime = "bluetoothTime"
    }

    /**
     * Created on the first call to showPickTimeDialog and kept, so later opens reuse the same
     * dialog.
     */
    internal var pickTimeDialog: DatePickDialog? = null

    override fun getLayoutResID(): Int {
        return R.layout.main_activity_person_center_settings
    }

    /**
     * 显示选择时长对话框
     */
    private fun showPickTimeDialog() {
        //如果对话框为空，则指定以开始的选择日期，初始化即为当前时间
        if (pickTimeDialog == null) {
            pickTimeDialog = DatePickDialog(this)
            pickTimeDialog?.setYearRange(1, 1, true)
            pickTimeDialog?.setStartDate(DateUtils.getDate())
            pickTimeDialog?.setTitle("选择时长")
            //设置时间类型：时分
            pickTimeDialog?.setType(DatePickType.TYPE_HM)
            //设置是否可以取消选择框
            pickTimeDialog?.setCancelable(false)
        }

        //点击确定后，监听时间变化
        pickTimeDialog?.setOnSureListener(object : OnSureListener {
            override fun onSure(date: Date) {
                val time = date.time

                val instance = Calendar.getInstance()
                instance.time = date

                val hours = instance.get(Calendar.HOUR_OF_DAY)
                val minutes = instance.get(Calendar.MINUTE)
                // Only the hour and minute fields count toward the duration: a pick of 1:30 gives
                // (60 + 30) × 60 × 1000 = 5,400,000 ms.
                val mills = ((hours * 60L) + minutes) * 60 * 1000

                //不小于2分钟
                if (mills < 2 * 60 * 1000) {
                    ToastUtils.showToastNoContext("不能少于2分钟")
                } else {
                    val simpleDateFormat = SimpleDateFormat("HH时mm分", Locale.getDefault())

                    val tvBluetoothTime = findViewById<TextView>(R.id.tvBluetoothTime)
                    tvBluetoothTime.text = simpleDateFormat.format(instance.time)
                    // Stores the picked date's full timestamp, not the computed duration. If the
                    // write fails, UserSession is left unchanged.
                    if (SpUtils.putDefaultConfig(keyBluetoothTime, time)) {
                        ToastUtils.showToastResNoContext(R.string.user_info_update_success)

                        UserSession.bluetoothTime = instance.timeInMillis
                        // UserSession.bluetoothTime keeps the picked time for the label in
                        // initView. The interval is the duration plus 500 ms: 1:30 gives
                        // 5,400,500.
                        UserSession.bluetoothInterval = mills + 500
                    } else {
                        ToastUtils.showToastResNoContext(R.string.user_info_update_failed)
                    }
                }
            }
        })

        // Avoids calling show on a dialog that is already on screen.
        if (pickTimeDialog != null && !pickTimeDialog!!.isShowing) {
            pickTimeDialog?.show()
        }
    }

    override fun initView() {
        initToolbar()

        // Both switches default to on when nothing is stored; the stored value is cast to Boolean.
        FeatureFlags.debugMode = (SpUtils.get(keyScIcCardCheck, true) as kotlin.Boolean)
        val scIcCardCheck = findViewById<SwitchCompat>(R.id.scIcCardCheck)
        scIcCardCheck.isChecked = FeatureFlags.debugMode

        FeatureFlags.loggingEnabled = (SpUtils.get(keyScUpdateApp, true) as kotlin.Boolean)
        val scUpdateApp = findViewById<SwitchCompat>(R.id.scUpdateApp)
        scUpdateApp.isChecked = FeatureFlags.loggingEnabled

        val instance = Calendar.getInstance()
        // Only the hours and minutes of this stored instant are shown, matching what the picker
        // saved.
        instance.timeInMillis = UserSession.bluetoothTime

        val simpleDateFormat = SimpleDateFormat("HH时mm分", Locale.getDefault())
        val tvBluetoothTime = findViewById<TextView>(R.id.tvBluetoothTime)
        tvBluetoothTime.text = simpleDateFormat.format(instance.time)
    }

    override fun initData() {
    }

    /**
     * Saves the new state and shows a success or failure toast. On a failed save, it sets the
     * switch back to the opposite of isChecked.
     */
    private fun toggleSwitch(compat: SwitchCompat, key: String, isChecked: Boolean) {
        AppLog.info("$key ---- ${compat.id} --- $isChecked")
        if (SpUtils.putDefaultConfig(key, isChecked)) {
            toastSucceed(isChecked)
        } else {
            toastFailed(isChecked)
            compat.isChecked = !isChecked
        }
    }

    private fun toastSucceed(isChecked: Boolean) {
        ToastUtils.showToastNoContext(if (isChecked) "开启成功" else "关闭成功")
    }

    private fun toastFailed(isChecked: Boolean) {
        ToastUtils.showToastNoContext(if (isChecked) "开启失败" else "关闭失败")
    }

    override fun setListener() {
        findViewById<SwitchCompat>(R.id.scIcCardCheck).setOnCheckedChangeListener { view, isChecked ->
            toggleSwitch(findViewById(R.id.scIcCardCheck), keyScIcCardCheck, isChecked)
            // Reads the switch after toggleSwitch, so the flag matches the switch state, including
            // a reverted one.
            FeatureFlags.debugMode = findViewById<SwitchCompat>(R.id.scIcCardCheck).isChecked
        }

        findViewById<SwitchCompat>(R.id.scUpdateApp).setOnCheckedChangeListener { compoundButton, isChecked ->
            toggleSwitch(findViewById(R.id.scUpdateApp), keyScUpdateApp, isChecked)
            FeatureFlags.loggingEnabled = findViewById<SwitchCompat>(R.id.scUpdateApp).isChecked
        }

        findViewById<RelativeLayout>(R.id.rlBluetoothTime).setOnClickListener { view ->
            showPickTimeDialog()
        }
    }
}
