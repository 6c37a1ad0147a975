/*
 * Collects a resident's name, card number and area, then passes them to
 * JiacomActivity.startWithCardInfo and closes. The scanner icon asks for camera and storage
 * permissions; once granted, startCamera either sends the user through the SDK's
 * PermissionActivity (API 23+ with a permission from MainActivity.PERMISSION still denied) or
 * opens CameraActivity for a result under requestCodeCamera. onActivityResult then logs and shows
 * any recognition error, deletes the full-page photo, and copies the recognised "name" and
 * "idCard" values into the form. A counter beside each field shows the characters left.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.bloodpressure

import android.Manifest
import android.content.Intent
import android.os.Build
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import com.kernal.passport.sdk.utils.PermissionActivity
import com.kernal.passportreader.sdk.CameraActivity
import com.kernal.passportreader.sdk.MainActivity
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.module.offline.activity.jiacom.JiacomActivity
import kotlinx.android.synthetic.main.activity_pressure_confirm.*
import java.io.File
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

class PressureConfirmActivity : BaseActivity() {
    override fun setListener() {
        iv_scanner.setOnClickListener {
            requestBasicPermission()
        }
        et_resident_name.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(editable: Editable?) {
                // The counter is the limit minus the current length, e.g. 7 characters typed shows
                // "13/20"; the same rule holds for the 30 and 50 limits below.
                tv_rname.text = "${20-editable!!.length}/20"
            }
        })

        et_cardNo.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(editable: Editable?) {
                tv_cno.text = "${30-editable!!.length}/30"
            }
        })

        et_area.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(editable: Editable?) {
                tv_ar.text = "${50-editable!!.length}/50"
            }
        })

        bt_confirm.setOnClickListener {
            // All three fields are required. If any is empty, a hint is shown and the screen
            // stays open.
            if (TextUtils.isEmpty(et_resident_name.text) || TextUtils.isEmpty(et_cardNo.text) || TextUtils.isEmpty(et_area.text)) {
                showHint("信息不能为空！")
                return@setOnClickListener
            }

            (JiacomActivity.Companion).startWithCardInfo(this, et_resident_name.text.toString(), et_cardNo.text.toString(), et_area.text.toString())
            // Finishing here removes the form from the back stack, so leaving the next screen does
            // not return to it.
            finish()
        }
    }

    override fun initData() {
        // Runs while the screen initialises, finishing the activities tracked by
        // ActivityStackManager before the form is used.
        ActivityStackManager.getInstance().finishAllActivities()
    }

    override fun getLayoutResID(): Int = R.layout.activity_pressure_confirm

    override fun onBackPressed() {
        // Back only leaves after confirmation; the positive button calls super.onBackPressed, and
        // the negative button just dismisses the dialog.
        AlertDialog.Builder(this)
                .setTitle(R.string.hint_title)
                .setMessage("放弃编辑？")
                .setPositiveButton(R.string.button_positive) { _, _ -> super.onBackPressed() }
                .setNegativeButton(R.string.button_cancel, null)
                .show()
    }


    companion object {
        /**
         * Request codes that onActivityResult compares against; requestCodeCamera is the one
         * startCameraActivity uses.
         */
        private var requestCodeSetting = 101
        private var requestCodeCamera = 273
    }

    /**
     * Only onGranted is overridden, so a refusal starts no camera from here.
     */
    private fun requestBasicPermission() {
        PermissionManage.instance
                .requestForActivity(this, object : PermissionCallback() {
                    override fun onGranted(permissions: List<String>) {
                        ToastUtils.debugMessage(APP.context, "获取权限成功")
                        startCamera()
                    }
                }, null, Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from the settings screen only shows a debug message; the camera is not
        // restarted.
        if (requestCode == requestCodeSetting) {
            ToastUtils.debugMessage(APP.context, "用户从设置界面回来")
        } else if (requestCode == requestCodeCamera) {
            if (data != null) {
                val exception = data.getStringExtra("exception")
                val fullPagePath = data.getStringExtra("fullPagePath")
                // A non-empty "exception" is logged and shown, and the return skips both the photo
                // cleanup and the form update.
                if (!TextUtils.isEmpty(exception)) {
                    AppLog.error(exception)
                    showHint(exception!!)
                    return
                }
                //check if full pagePhoto generated
                if (!TextUtils.isEmpty(fullPagePath)) {
                    // The full-page photo is only deleted when it exists as a regular file;
                    // nothing else here reads it.
                    val photo = File(fullPagePath)
                    if (photo.exists() && photo.isFile) {
                        FileUtils.deleteFile(photo)
                    }
                } else {
                    AppLog.verbose("TextUtils.isEmpty(fullPagePath) true")
                }

                // A missing extra, or one that is not a HashMap, shows the failure hint and ends
                // handling.
                val resultHashMap = data.getSerializableExtra("resultHashMap") as? HashMap<*, *>
                        ?: run { showHint("识别失败，请重试"); return }
                // A missing key or null value becomes an empty string instead of "null".
                val idNo = resultHashMap["idCard"]?.toString() ?: ""
                val idName = resultHashMap["name"]?.toString() ?: ""

                resultHashMap.keys

                // Only the card number decides success, so a result with "idCard" but no "name"
                // fills the card number and empties the name field.
                if (!TextUtils.isEmpty(idNo)) {
                    et_resident_name.setText(idName)
                    et_cardNo.setText(idNo)
                } else {
                    showHint("识别失败，请重试")
                }
            } else {
                // A null result intent is treated as a failed recognition.
                showHint("识别失败，请重试")
            }
        }
    }

    private fun startCamera() {
        if (Build.VERSION.SDK_INT >= 23) {
            val permissionChecker = PermissionChecker(this)
            val isLackPermission = permissionChecker.hasDeniedPermission(*MainActivity.PERMISSION)
            if (isLackPermission) {
                // Hands the permission request to the SDK, passing nMainId (default 2), the device
                // code and crop type 1 in debug mode, otherwise 0.
                PermissionActivity.start(this, null, 0, PreferencesHelper.getInt(APP.context, "nMainId", 2), DeviceCodeHolder.devcode, 0, 0, if (FeatureFlags.debugMode) 1 else 0, *MainActivity.PERMISSION)
            } else {
                startCameraActivity()
            }
        } else {
            startCameraActivity()
        }
    }

    private fun startCameraActivity() {
        val intent = Intent(this, CameraActivity::class.java)
        // nMainId falls back to 2 when no preference is stored, matching the value passed to
        // PermissionActivity.
        intent.putExtra("nMainId", PreferencesHelper.getInt(APP.context, "nMainId", 2))
        intent.putExtra("devcode", DeviceCodeHolder.devcode)
        intent.putExtra("flag", 0)
        // Uses the same debug-mode crop type rule as the PermissionActivity call.
        intent.putExtra("nCropType", if (FeatureFlags.debugMode) 1 else 0)
        this.startActivityForResult(intent, requestCodeCamera)
    }
}
