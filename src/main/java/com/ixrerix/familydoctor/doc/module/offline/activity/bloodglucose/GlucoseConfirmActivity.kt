/*
 * Collects a resident's name, card number and area, then opens YCGlucoseActivity with them; name
 * and card number can also be filled by ID card recognition. The scanner icon clears the activity
 * stack and asks for camera and storage permissions. Once they are granted, startCamera either
 * sends the user to PermissionActivity or calls startCamera2. startCamera2 launches CameraActivity
 * for a result, and onActivityResult reads its extras back into the form. Text watchers keep the
 * remaining-character counters current, and pressing back asks for confirmation before leaving.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.bloodglucose

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.view.View
import com.kernal.passport.sdk.utils.PermissionActivity
import com.kernal.passportreader.sdk.CameraActivity
import com.kernal.passportreader.sdk.MainActivity
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.module.offline.activity.gls.YCGlucoseActivity
import kotlinx.android.synthetic.main.activity_glucose_confirm.*
import java.io.File
import unnamed.ActivityStackManager
import unnamed.PermissionCallback
import unnamed.PermissionChecker
import unnamed.DeviceCodeHolder
import unnamed.PreferencesHelper
import unnamed.UserSession
import unnamed.FeatureFlags
import unnamed.PermissionManage
import unnamed.FileUtils
import unnamed.AppLog
import unnamed.ToastUtils
import unnamed.SimpleTextWatcher

class GlucoseConfirmActivity : BaseActivity() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_glucose_confirm
    }

    override fun setListener() {
        iv_scanner.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The recognition flow starts only when UserSession.supportArm is true; otherwise
                // just a hint is shown.
                if (UserSession.supportArm) {
                    ActivityStackManager.getInstance().finishAllActivities()
                    requestBasicPermission()
                } else {
                    showHint(getString(R.string.not_support_this_platform))
                }
            }
        })

        et_resident_name.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                val str = "/20"
                // Shows the remaining characters out of 20, e.g. 5 typed characters give "15/20".
                val strings = (20 - editable!!.length).toString() + str
                tv_rname!!.text = strings
            }
        })

        et_cardNo.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                val str = "/30"
                // Same counter with a limit of 30, e.g. 18 typed characters give "12/30".
                val strings = (30 - editable!!.length).toString() + str
                tv_cno!!.text = strings
            }
        })

        et_area.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                val str = "/50"
                // Same counter with a limit of 50, e.g. 50 typed characters give "0/50".
                val strings = (50 - editable!!.length).toString() + str
                tv_ar!!.text = strings
            }
        })

        bt_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // TextUtils.isEmpty only rejects null or zero length, so a field holding just
                // spaces passes this check.
                if (!TextUtils.isEmpty(et_resident_name.text) &&
                        !TextUtils.isEmpty(et_cardNo.text) &&
                        !TextUtils.isEmpty(et_area.text)) {
                    YCGlucoseActivity.start(
                            this@GlucoseConfirmActivity,
                            et_resident_name.text.toString(),
                            et_cardNo.text.toString(),
                            et_area.text.toString()
                    )
                    // Finishing removes this form from the back stack, so returning from the
                    // glucose screen does not land here.
                    finish()
                } else
                    showHint("信息不能为空！")
            }
        })
    }

    override fun initData() {
        ActivityStackManager.getInstance().finishAllActivities()
    }

    override fun onBackPressed() {
        // Back does not leave at once: the positive button runs the inherited back behaviour, and
        // the cancel button has a null listener, so it only dismisses the dialog.
        AlertDialog.Builder(this)
                .setTitle(R.string.hint_title)
                .setMessage("放弃编辑？")
                .setPositiveButton(R.string.button_positive, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        super@GlucoseConfirmActivity.onBackPressed()
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show()
    }

    /**
     * 请求基础权限：读写SD卡、相机（用于身份证识别）
     */
    private fun requestBasicPermission() {
        // Only onGranted is overridden, so startCamera runs only after all three permissions are
        // granted.
        PermissionManage.instance.requestForActivity(this, object : PermissionCallback() {
            override fun onGranted(permissions: List<String>) {
                ToastUtils.debugMessage(APP.context, "获取权限成功")
                startCamera()
            }
        }, null, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A return from the settings screen only shows a debug toast; nothing in the form changes.
        if (requestCode == mRequestCode_Setting) {
            ToastUtils.debugMessage(APP.context, "用户从设置界面回来")
        } else if (requestCode == REQUEST_CODE_START_CAMERA) {
            if (data != null) {
                val exception = data.getStringExtra("exception")
                val fullPagePath = data.getStringExtra("fullPagePath")
                // A non-empty exception extra is logged and shown, and the method returns before
                // any result is read.
                if (!TextUtils.isEmpty(exception)) {
                    AppLog.error(exception)
                    showHint(exception)
                    return
                } else if (!TextUtils.isEmpty(fullPagePath)) {
                    val file = File(fullPagePath)
                    if (file.exists() && file.isFile) {
                        FileUtils.deleteFile(file)
                    }
                } else {
                    AppLog.verbose("TextUtils.isEmpty(fullPagePath) true")
                }

                // If resultHashMap is missing or is not a HashMap, a retry hint is shown and the
                // method returns.
                val bean = data.getSerializableExtra("resultHashMap") as? HashMap<*, *>
                        ?: run { showHint("识别失败，请重试"); return }
                // Missing keys become empty strings, so the check below never sees null.
                val idCard = bean["idCard"]?.toString() ?: ""
                val name = bean["name"]?.toString() ?: ""
                val keys = bean.keys

                // Success is judged only by idCard; the name is copied even if empty, e.g. a map
                // with an idCard but no name clears the name field.
                if (!TextUtils.isEmpty(idCard)) {
                    et_resident_name.setText(name)
                    et_cardNo.setText(idCard)
                } else {
                    showHint("识别失败，请重试")
                }


            } else {
                showHint("识别失败，请重试")
            }
        }
    }

    private fun startCamera() {
        // From API 23, permissions are granted at runtime, so they are checked again here before
        // the camera opens.
        if (Build.VERSION.SDK_INT >= 23) {
            val permissionChecker = PermissionChecker(this)
            // If any permission in MainActivity.PERMISSION is denied, PermissionActivity.start is
            // called instead of opening the camera.
            if (permissionChecker.hasDeniedPermission(*MainActivity.PERMISSION)) {
                // Passes the same nMainId preference, devcode and debug-based flag that
                // startCamera2 puts on CameraActivity.
                PermissionActivity.start(
                        this, null, 0,
                        PreferencesHelper.getInt(APP.context, "nMainId", 2),
                        DeviceCodeHolder.devcode, 0, 0,
                        (if (FeatureFlags.debugMode) 1 else 0), *MainActivity.PERMISSION
                )
            } else {
                startCamera2()
            }
        } else {
            startCamera2()
        }
    }

    private fun startCamera2() {
        val intentCamera = Intent(this, CameraActivity::class.java)
        // nMainId falls back to 2 when no preference is stored.
        intentCamera.putExtra("nMainId", PreferencesHelper.getInt(APP.context, "nMainId", 2))
        intentCamera.putExtra("devcode", DeviceCodeHolder.devcode)
        intentCamera.putExtra("flag", 0)
        // nCropType is 1 only when FeatureFlags.debugMode is on, and 0 otherwise, matching the
        // value passed in startCamera.
        intentCamera.putExtra("nCropType", (if (FeatureFlags.debugMode) 1 else 0))
        // The result returns to onActivityResult under REQUEST_CODE_START_CAMERA.
        startActivityForResult(intentCamera, REQUEST_CODE_START_CAMERA)
    }

    companion object {
        //Index used to identify a start Activity For Result
        private val mRequestCode_Setting = 101
        /**
         * The two request codes must stay different so that onActivityResult can tell a settings
         * return from a camera return.
         */
        private val REQUEST_CODE_START_CAMERA = 0x111
    }
}
