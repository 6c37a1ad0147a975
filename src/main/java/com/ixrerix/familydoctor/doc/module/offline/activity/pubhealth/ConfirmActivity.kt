/*
 * Collects a resident's name, card number and area, lets the user fill the name and card number
 * from a camera-based ID recognition screen, and then opens a visit web page chosen by the
 * incoming "position" extra. Scanning flows from requestBasicPermission to startCamera, then on
 * API 23 and above through an extra permission screen, and finally to startCamera2. startCamera2
 * launches CameraActivity for a result. onActivityResult reads that result, deletes the full-frame
 * image and fills the two fields. The url field is set by the confirm click just before it is
 * passed on.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.pubhealth

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.support.v7.app.AlertDialog
import com.kernal.passport.sdk.utils.PermissionActivity
import com.kernal.passportreader.sdk.CameraActivity
import com.kernal.passportreader.sdk.MainActivity
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_confirm.*
import unnamed.ActivityStackManager
import unnamed.AppLog
import unnamed.DeviceCodeHolder
import unnamed.FeatureFlags
import unnamed.FileUtils
import unnamed.PermissionCallback
import unnamed.PermissionChecker
import unnamed.PermissionManage
import unnamed.PreferencesHelper
import unnamed.SimpleTextWatcher
import unnamed.ToastUtils
import java.io.File

/**
 * 服务信息确认
 *
 */
class ConfirmActivity : BaseActivity() {
    companion object {
        /**
         * Result from the settings screen; it only triggers a debug toast and changes no state.
         */
        private val REQUEST_CODE_SETTING = 0x65
        /**
         * Request code used by startCamera2; only results carrying this code are parsed as
         * recognition output.
         */
        private val REQUEST_CODE_SIGN_FILE_RECORD_FRAGMENT = 0x111
    }
    /**
     * 服务页面地址
     */
    private var url = ""

    override fun getLayoutResID() = R.layout.activity_confirm

    override fun setListener() {
        et_resident_name.addTextChangedListener(object : SimpleTextWatcher() {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(edit: Editable?) {
                // Counters show the remaining characters rather than the used ones, e.g. 3 typed
                // characters give "17/20".
                tv_rname!!.text = "${20 - edit!!.length}/20"
            }
        })
        et_cardNo.addTextChangedListener(object : SimpleTextWatcher() {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(edit: Editable?) {
                tv_cno!!.text = "${30 - edit!!.length}/30"
            }
        })
        et_area.addTextChangedListener(object : SimpleTextWatcher() {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(edit: Editable?) {
                tv_ar!!.text = "${50 - edit!!.length}/50"
            }
        })
        // The scanner icon starts the permission, then recognition, chain; the fields are filled
        // later in onActivityResult.
        iv_scanner.setOnClickListener {
            requestBasicPermission()
        }
        //确认
        bt_confirm.setOnClickListener {
            // Name, card number and area must all be non-empty before the visit page opens;
            // otherwise a hint is shown and the user stays here.
            if (!TextUtils.isEmpty(et_resident_name.text) && !TextUtils.isEmpty(et_cardNo.text) && !TextUtils.isEmpty(et_area.text)) {
                // The extra is read untyped, so the when branches match only when it is an Int
                // from 0 to 29; e.g. 6 selects child_health1.html. Any other value leaves url at
                // its previous value, which is empty on the first click.
                val position = intent.extras?.get("position")
                when (position) {
                    0 -> url = "file:///android_asset/antenatal_care_one.html"
                    1, 2, 3, 4 -> url = "file:///android_asset/antenatal_many_service.html"
                    5, 6, 7, 8 -> url = "file:///android_asset/child_health1.html"
                    9, 10, 11, 12 -> url = "file:///android_asset/child_health2.html"
                    13, 14, 15, 16 -> url = "file:///android_asset/child_health3.html"
                    17 -> url = "file:///android_asset/chines_medicine_child.html"
                    18 -> url = "file:///android_asset/diabetes_service.html"
                    19 -> url = "file:///android_asset/elderly_health.html"
                    20 -> url = "file:///android_asset/health_edu.html"
                    21 -> url = "file:///android_asset/hypertensive_patients_service.html"
                    22 -> url = "file:///android_asset/mental_didsease_vist.html"
                    23 -> url = "file:///android_asset/mental_disease_info.html"
                    24 -> url = "file:///android_asset/neonatal_home_visit.html"
                    25 -> url = "file:///android_asset/postnatal_health_check.html"
                    26 -> url = "file:///android_asset/postnatal_service.html"
                    27 -> url = "file:///android_asset/self_care_ability.html"
                    28 -> url = "file:///android_asset/tuberculosis_visit.html"
                    29 -> url = "file:///android_asset/tuberculosis_visit_more.html"
                }
                // The position is read again here as an Int defaulting to 0, and the target may be
                // null if the extra is absent.
                ExeWebViewActivity.startWithVisit(this, et_resident_name.text.toString(), et_cardNo.text.toString(), et_area.text.toString(), intent.getStringExtra("target"), intent.getIntExtra("params", 0), intent.getIntExtra("position", 0), url)
                // Finishing here means back from the visit page does not return to this form.
                finish()
            } else {
                showHint("信息不能为空！")
            }
        }
    }

    private fun requestBasicPermission() {
        // Camera and storage permissions are requested together; only the granted path is handled,
        // and it continues to startCamera.
        PermissionManage.instance.requestForActivity(this, object : PermissionCallback() {
            override fun onGranted(permissions: MutableList<String>) {
                ToastUtils.debugMessage(APP.context, "获取权限成功")
                startCamera()
            }
        }, null, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SETTING) {
            ToastUtils.debugMessage(APP.context, "用户从设置界面回来")
        } else if (requestCode == REQUEST_CODE_SIGN_FILE_RECORD_FRAGMENT) {
            // 扫描身份证返回的数据
            if (data != null) {
                // 识别出错
                val strError = data.getStringExtra("exception")
                // 全帧图片路径
                val strFullPath = data.getStringExtra("fullPagePath")
                // 识别出错
                if (! TextUtils.isEmpty(strError)) {
                    AppLog.error(strError)
                    showHint(strError)
                    return
                }
                // 删除全帧图片
                if (! TextUtils.isEmpty(strFullPath)) {
                    // The full-frame image is removed once recognition has returned, and only if
                    // it exists as a regular file.
                    val file = File(strFullPath)
                    if (file.exists() && file.isFile) {
                        FileUtils.deleteFile(file)
                    }
                } else {
                    AppLog.verbose("TextUtils.isEmpty(fullPagePath) true")
                }
                // 读取识别结果
                val o = data.getSerializableExtra("resultHashMap")
                // A missing result map, or one of another type, shows the retry hint and ends
                // handling.
                val resultHashMap = o as? HashMap<*, *>
                        ?: run { showHint("识别失败，请重试"); return }
                // 身份证号
                val strCardno = resultHashMap["idCard"]?.toString() ?: ""
                // 姓名
                val strName = resultHashMap["name"]?.toString() ?: ""
                val set = resultHashMap.keys
                // 识别出错
                if (TextUtils.isEmpty(strCardno)) {
                    showHint("识别失败，请重试")
                } else {
                    et_resident_name.setText(strName)
                    et_cardNo.setText(strCardno)
                }
            } else {
                // No data is returned, e.g. when the camera screen is left without a result.
                showHint("识别失败，请重试")
            }
        }
    }

    private fun startCamera() {
        // Runtime permissions exist only from API 23; older versions go straight to the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 判断权限是否全部授权，只要有有一项没有授权，都会执行此处。然后弹出请求权限对话框。
            if (PermissionChecker(this).hasDeniedPermission(*MainActivity.PERMISSION)) {
                //获取权限
                PermissionActivity.start(this, null, 0, PreferencesHelper.getInt(APP.context, "nMainId", 2), DeviceCodeHolder.devcode, 0, 0, if (FeatureFlags.debugMode) 1 else 0, *MainActivity.PERMISSION)
            } else {
                startCamera2()
            }
        } else {
            startCamera2()
        }
    }

    /**
     * Builds the recognition request: the main recognition ID comes from preferences with a
     * default of 2, along with the device code, and full-frame cropping is on only in debug mode.
     */
    private fun startCamera2() {
        val intent =
            Intent(this, CameraActivity::class.java)
        // 主识别ID
        intent.putExtra("nMainId", PreferencesHelper.getInt(APP.context, "nMainId", 2))
        // 设备码
        intent.putExtra("devcode", DeviceCodeHolder.devcode)
        intent.putExtra("flag", 0)
        // 是否裁剪全帧图片 0代表不裁剪,1代表裁剪
        intent.putExtra("nCropType", if (FeatureFlags.debugMode) 1 else 0)
        // 启动识别界面
        startActivityForResult(intent, REQUEST_CODE_SIGN_FILE_RECORD_FRAGMENT)
    }

    override fun initData() {
        // Finishes the activities held by ActivityStackManager as soon as this screen's data is
        // initialised.
        ActivityStackManager.getInstance().finishAllActivities()
    }

    /**
     * 重写返回键
     */
    override fun onBackPressed() {
        // Leaving requires confirmation; only the positive button calls the default back handling,
        // which closes the screen, while cancel keeps the edits.
        AlertDialog.Builder(this).setTitle(R.string.hint_title).setMessage("放弃编辑？").setPositiveButton(R.string.button_positive) { _, _ -> super@ConfirmActivity.onBackPressed() }.setNegativeButton(R.string.button_cancel, null).show()
    }
}
