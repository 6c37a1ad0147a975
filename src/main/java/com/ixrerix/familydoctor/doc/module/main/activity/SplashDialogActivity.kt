/*
 * Runs the app's launch screen: it goes fullscreen, asks for storage, location and phone-state
 * permissions, and logs the app out if they are refused. Once they are granted, initAppData loads
 * saved settings, reports device details for a logged-in user and copies the area database on a
 * background thread. It then opens MainActivity or LoginActivity after a delay that keeps the
 * screen up for about 1.5 seconds in total. The finishable flag and startTime are set when
 * permissions are granted, and the back key and delay calculation depend on them.
 */
package com.ixrerix.familydoctor.doc.module.main.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.service.CommitLoginInfoService
import java.io.File
import java.util.Calendar
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import unnamed.FeatureFlags
import unnamed.PermissionCallback
import unnamed.PermissionManage
import unnamed.AlwaysDeniedPermissionListener
import unnamed.AreaDbHelper
import unnamed.FileUtils
import unnamed.AppLog
import unnamed.SpUtils
import unnamed.AppInfoUtils
import unnamed.UserSession

class SplashDialogActivity : BaseActivity() {
    val orcVersion = 1
    val AndroidWTVersion = "AndroidWTVersion"
    /**
     * Stays false until permissions are granted, so the back key does nothing while the permission
     * prompt is pending.
     */
    private var finishable: Boolean = false
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * Minimum time in milliseconds the splash stays visible, counted from when permissions were
     * granted.
     */
    private val time = 1500L

    override fun getLayoutResID(): Int = R.layout.main_activity_splash_dialog

    override fun setListener() {}

    companion object {
        /**
         * SplashDialogActivity 启动入口
         */
        fun start(activity: Activity) {
            val splashDialogIntent = Intent(activity, SplashDialogActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP reuses an existing splash instance on the back stack
            // instead of stacking a new one.
            splashDialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(splashDialogIntent)
        }
    }

    override fun initView() {
        super.initView()
        //全屏
        val attributes = window.attributes
        attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = attributes

        //布局不受屏幕边界限制
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        //布局占满整个屏幕
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
    }

    override fun initData() {
        requestBasicPermission()
    }

    /**
     * 添加干净沉浸式
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive sticky mode is reapplied every time focus returns, because the system restores
        // the bars after dialogs such as permission prompts.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
            }
        }
    }

    /**
     * 按下返回键触发事件
     * 不可Super
     */
    override fun onBackPressed() {
        // super is not called, so back never just closes the splash and can never exit before
        // permissions are granted.
        if (finishable) APP.logout()
    }

    /**基础权限**/

    private fun requestBasicPermission() {
        PermissionManage.instance.requestForActivity(this, object : PermissionCallback() {
            override fun onGranted(permissions: List<String>) {
                initAppData()
            }

            override fun onDenied(permissions: List<String>) {
                APP.logout()
            }
        }, object : AlwaysDeniedPermissionListener {
            override fun onRejected(permission: List<String>) {
                APP.logout()
            }

            // Retrying calls this method again, which registers a fresh callback pair for the same
            // four permissions.
            override fun onRetry() {
                requestBasicPermission()
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * 加载应用需要的数据库等资源数据
     */
    private fun initAppData() {
        startTime = System.currentTimeMillis()
        finishable = true

        //用户不为空,表示登陆，不为空时，每次启动，都更新设备信息，传给服务器
        if (!TextUtils.isEmpty(UserSession.accid) && !TextUtils.isEmpty(UserSession.token)) {
            val cid = AppInfoUtils.getClientId(this)
            val brand = Build.BRAND
            val modle = Build.MODEL
            val VERSION = Build.VERSION.RELEASE
            val sdkVersion = Build.VERSION.SDK_INT
            val channelName = AppInfoUtils.getChannelName(APP.context)
            CommitLoginInfoService.start(this@SplashDialogActivity, false, brand, modle, cid, VERSION, sdkVersion, channelName)
        }

        val sb = StringBuilder()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ABI names are joined with no separator, so the contains check below matches any ABI
            // with "arm" in its name, e.g. "arm64-v8a" or "armeabi-v7a"; an x86-only device gives
            // false.
            for (abi in Build.SUPPORTED_ABIS) {
                sb.append(abi)
            }
        } else {
            sb.append(Build.CPU_ABI)
        }

        val supportArm = sb.toString()
        if (supportArm.contains("arm")) {
            UserSession.supportArm = true
        } else {
            UserSession.supportArm = false
        }

        //调试模式，查看当前的日志
        FeatureFlags.debugMode = SpUtils.get(PersonCenterSettingsActivity.keyScIcCardCheck, FeatureFlags.debugMode) as Boolean
        // Each stored value falls back to the current in-memory value when the key is missing.
        FeatureFlags.loggingEnabled = SpUtils.get(PersonCenterSettingsActivity.keyScUpdateApp, FeatureFlags.loggingEnabled) as Boolean
        UserSession.bluetoothTime = SpUtils.get(PersonCenterSettingsActivity.keyBluetoothTime, UserSession.bluetoothTime) as Long
        val cal: Calendar? = Calendar.getInstance()
        // Only the local hour and minute of the stored time are used. For example, 01:30 gives 90
        // minutes, so the interval is 90*60*1000+500 = 5,400,500 ms.
        cal!!.timeInMillis = UserSession.bluetoothTime
        var minute = cal.get(Calendar.HOUR_OF_DAY).toLong() * 60
        minute += cal.get(Calendar.MINUTE)
        UserSession.bluetoothInterval = minute * 60 * 1000 + 500

        val file = File(Environment.getExternalStorageDirectory(), "AndroidWT")
        val iii = SpUtils.get(AndroidWTVersion, 0) as Int
        // The folder is deleted only while the stored version is below orcVersion, and the version
        // is then saved so later launches skip this. If the folder is absent, nothing is saved, so
        // the check repeats on every launch.
        if(file.exists() && file.isDirectory && iii<orcVersion){
            FileUtils.deleteFile(file)
            AppLog.verbose("$AndroidWTVersion 删除")
            SpUtils.putDefaultConfig(AndroidWTVersion, orcVersion)
        }

        doAsync {
            // Runs off the main thread, and its duration counts against the splash delay.
            AreaDbHelper.copyAreaDatabase(this@SplashDialogActivity)

            endTime = System.currentTimeMillis()
            var delTime = endTime - startTime
            AppLog.verbose("开始时间：$startTime--结束时间：${endTime}------延迟打开时间：" + delTime)
            // If the work took 400 ms, the wait is 1100 ms. If it took 2000 ms, or the SDK is 26,
            // the wait is 0.
            val backTime = if (delTime <= time && Build.VERSION.SDK_INT != 26) (time - delTime) else 0L
            delTime = backTime
            if (TextUtils.isEmpty(UserSession.age)) {
                UserSession.initUserInfo()
            }
            // Re-reads the same two flags after initUserInfo has run on this thread.
            FeatureFlags.debugMode = SpUtils.get(PersonCenterSettingsActivity.keyScIcCardCheck, FeatureFlags.debugMode) as Boolean
            FeatureFlags.loggingEnabled = SpUtils.get(PersonCenterSettingsActivity.keyScUpdateApp, FeatureFlags.loggingEnabled) as Boolean


            uiThread {
                // The login test is made when the delay ends, so it sees any session state loaded
                // above. finish removes the splash from the back stack.
                val runnable = Runnable{
                    if (!TextUtils.isEmpty(UserSession.accid) && !TextUtils.isEmpty(UserSession.token)) {
                        MainActivity.start(this@SplashDialogActivity)
                    } else {
                        LoginActivity.start(this@SplashDialogActivity)
                    }
                    finish()
                }
                // Inside uiThread, Handler() binds to the main looper, so the runnable runs on the
                // UI thread.
                Handler().postDelayed(runnable, delTime)

            }

        }
    }
}
