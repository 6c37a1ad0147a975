/*
 * Collects a person's name and certificate number, optionally fills them by scanning an ID card,
 * and then looks the person up in the local offline data. The certificate type starts as ID card
 * and can be switched from a list stored through ChoiceConditionDao. Only the ID-card type shows
 * the scan controls and gets checksum validation. A scan runs requestBasicPermission, then
 * startCamera, then the recognition CameraActivity, then onActivityResult, which saves the cropped
 * photo path in compressIdCardPath and the parsed fields in idCardInfo. attemptRegister validates
 * the form and hands off to checkUser, which keeps the scan result only if it still matches the
 * typed number, then reports an existing contract or offers the signing or add-person screen.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.signcontract

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import com.kernal.passport.sdk.utils.PermissionActivity
import com.kernal.passportreader.sdk.CameraActivity
import com.kernal.passportreader.sdk.MainActivity
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.CertificateTypeBean
import com.ixrerix.familydoctor.doc.bean.IDCardBean
import com.ixrerix.familydoctor.doc.dao.ChoiceConditionDao
import com.ixrerix.familydoctor.doc.dao.ResidentInfoDao
import com.ixrerix.familydoctor.doc.dao.SignContractInfoDao
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.module.commonality.ImageActivity
import kotlinx.android.synthetic.main.activity_add_check_id_card.*
import java.io.File
import unnamed.BeanFactory
import unnamed.CertificateTypeAdapter
import unnamed.DeviceCodeHolder
import unnamed.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import unnamed.IdCardValidator
import unnamed.KeyboardUtils
import unnamed.PermissionCallback
import unnamed.PermissionChecker
import unnamed.PermissionManage
import unnamed.PreferencesHelper
import unnamed.PromptManager
import unnamed.SnackbarUtils
import unnamed.SpUtils
import org.greenrobot.eventbus.Subscribe
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.AppLog

/**
 * 添加核实身份的person
 */
class AddCheckPeopleActivity : BaseActivity() {


    //初始默认值
    private var idCardCode = "Parameter.Certificate.IDCard"
    /**
     * The three type fields start as the ID-card type, so the form opens in ID-card mode.
     * selectIdCardType overwrites all of them together from the chosen list entry.
     */
    private var idCardId = 345
    private var idCardTypeName = "身份证"
    /**
     * Request code checked in onActivityResult for a return from the settings screen. Only a debug
     * toast follows it.
     */
    private val REQUEST_CODE_SETTING = 101
    /**
     * Request code passed to the recognition CameraActivity and matched again in onActivityResult
     * to pick up the scan result.
     */
    private val ADD_CHECK_PEOPLE_ACTIVITY_RESULT_CODE = 273
    /**
     * An empty value means nothing has been recognized. The preview click handler and
     * resetIdcardPhoto both rely on this, and checkUser sets it back to empty when the scan no
     * longer applies.
     */
    private var compressIdCardPath: String? = null//身份照片(裁切后)路径
    //界面常用
    private var idCardInfo: IDCardBean.CardsBean? = null
    /**
     * Kept so that onDestroy can dismiss a still-visible success snackbar.
     */
    private var mSnackbar: Snackbar? = null
    //临时
    private var dialogAddCheckPeopleHintFlag: Boolean = true//提示对话框标记


    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AddCheckPeopleActivity::class.java)
            // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought forward
            // and reused (activities above it are cleared) instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_add_check_id_card
    }

    /**
     * Returning true lets the base class register this activity for EventBus, which is what
     * delivers onEventMainThread.
     */
    override fun registEventBus(): Boolean {
        return true
    }

    override fun initTitleBar() {
        setStateColor()
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed)) // 设置背景色

        toolbar.setTitleTextColor(getColorR(R.color.white))// 设置标题的字体颜色
        setSupportActionBar(toolbar)//设置toolbar
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon)// 设置导航图标
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }

    override fun initView() {
        //名字长度控制
        val maxLengthName = 20
        // Assigning a new filter array replaces any filters set in the layout. Names are capped at
        // 20 characters and certificate numbers at 40.
        val nameFilterArray = arrayOfNulls<InputFilter>(1)
        nameFilterArray[0] = InputFilter.LengthFilter(maxLengthName)
        id_name.filters = nameFilterArray

        //证件号码长度
        val maxLengthIdNumber = 40
        val idNumFilterArray = arrayOfNulls<InputFilter>(1)
        idNumFilterArray[0] = InputFilter.LengthFilter(maxLengthIdNumber)
        id_number.filters = idNumFilterArray
    }

    override fun setListener() {
        select_credentials.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                selectIdCardType(this@AddCheckPeopleActivity, "证件选择")
            }
        })
        check_add_people.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                attemptRegister()
            }
        })
        bt_select_idcard.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                requestBasicPermission()
            }
        })
        /*
        识别身份证照片bigger
         */
        cv_id_card.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With no recognized photo, a snackbar offers to start recognition. Otherwise the
                // cropped image opens full screen, but only if the file still exists on disk,
                // because it may have been removed since the scan.
                if (TextUtils.isEmpty(compressIdCardPath)) {
                    val snackbar = Snackbar.make(iv_id_card, "请先识别", Snackbar.LENGTH_LONG)
                            .setAction("点击识别", object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    requestBasicPermission()
                                }
                            })
                    snackbar.show()
                } else {
                    val file = File(compressIdCardPath)
                    if (file.exists() && file.isFile) {
                        ImageActivity.start(this@AddCheckPeopleActivity, compressIdCardPath)
                    } else {
                        SnackbarUtils.showLongSnackbar(iv_id_card, "照片错误或已被删除")
                    }
                }
            }
        })
    }

    override fun initData() {
        // Matches the ID-card default of the type fields. The recognition button is visible
        // because that type supports scanning.
        select_credentials.text = "证件：" + "身份证"
        bt_select_idcard.visibility = View.VISIBLE
    }

    /**
     * 弹出选择对话框
     *
     * @param activity 显示对话框的上下文
     * @param title    选择框对应类型描述
     */
    private fun selectIdCardType(activity: Context, title: String) {
        val baseType = 0
        // The certificate types come from the offline ChoiceConditionDao record whose "type" is 0;
        // its data field holds a JSON array of CertificateTypeBean.DataBean. If no record exists,
        // the user is told to update offline data instead.
        val idCardType = BeanFactory.createInstanceWithContext(ChoiceConditionDao::class.java, this).getById("type",baseType)
        if (idCardType != null) {
            val certificateTypes = JSONArray.parseArray(idCardType!!.data, CertificateTypeBean.DataBean::class.java)
            val viewRoot = View.inflate(activity, R.layout.dialog_select_type, null)

            val tvPromptTitle = viewRoot.findViewById(R.id.tv_prompt_title) as TextView
            val lvDialog = viewRoot.findViewById(R.id.lv_select_list) as ListView
            lvDialog.adapter = CertificateTypeAdapter(activity, certificateTypes)
            tvPromptTitle.text = title

            val dialog = Dialog(activity, R.style.dialog)
            dialog.setContentView(viewRoot)
            // Touching outside does not close the dialog, so a choice has to be made from the list
            // or the dialog dismissed some other way.
            dialog.setCanceledOnTouchOutside(false)

            dialog.show()
            lvDialog.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
                val certificateTypeBean = certificateTypes[position]
                select_credentials.text = "证件：" + certificateTypeBean.name
                idCardCode = certificateTypeBean.code
                idCardId = certificateTypeBean.id
                idCardTypeName = certificateTypeBean.name
                // Picking an item copies its code, id and name into the type fields, then shows or
                // hides the scan controls for that type. For example, choosing any type whose code
                // is not the ID-card code hides bt_select_idcard and cv_id_card.
                showHideIDCard()//如果不是身份证隐藏
                dialog.dismiss()
            })
        } else {
            ToastUtils.debugToastNoContext("请先更新离线数据！")
        }
    }

    /**
     * 完整性校验
     */
    private fun attemptRegister() {
        // Reset errors.
        id_name.error = null
        id_number.error = null

        // Store values at the time of the check.
        val idNameStr = id_name.text.toString().trim()
        // The checks run in this order: missing type, then number, then name. Because the name is
        // checked last, focusView ends on the name field when both fail. For example, an empty
        // name and a 5-character number give errors on both fields, with focus on id_name.
        val idNumberStr = id_number.text.toString().trim()
        var cancel = false
        var focusView: View? = null
        //检查证件类型选择
        if (TextUtils.isEmpty(idCardCode)) {
            // An empty type code stops validation at once with a toast, without marking any field.
            ToastUtils.showMessage(this, "请选择证件类型")
            return
        }
        else if (TextUtils.isEmpty(idNumberStr) || idNumberStr.length < 6) {
            id_number.error = getString(R.string.error_field_idnumber)
            focusView = id_number
            cancel = true
        } else if ("Parameter.Certificate.IDCard" == idCardCode) {
            if (!isIdCardValid(idNumberStr)) {
                id_number.error = getString(R.string.error_invalid_idcard)
                focusView = id_number
                cancel = true
            }
        }

        // Check for a valid name, if the user entered one.
        if (TextUtils.isEmpty(idNameStr)) {
            id_name.error = getString(R.string.error_field_name)
            focusView = id_name
            cancel = true
        }

        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView!!.requestFocus()
        } else {
            id_name.clearFocus()
            // Focus is cleared and the keyboard hidden for both fields before any dialog appears,
            // so the keyboard does not cover it.
            KeyboardUtils.hideKeyboard(id_name, this)
            id_number.clearFocus()
            KeyboardUtils.hideKeyboard(id_number, this)

            if ("Parameter.Certificate.IDCard" == idCardCode && !isIdCardValid(idNumberStr)) {//身份证条件特殊
                AlertDialog.Builder(this)
                        .setTitle(R.string.hint_title)
                        .setMessage("证件号格式不正确，确定要校验吗？")
                        .setPositiveButton(R.string.button_positive) { di, i -> checkUser(idNumberStr, idNameStr) }
                        .setNegativeButton(R.string.button_cancel, null)
                        .show()
            } else {
                checkUser(idNumberStr, idNameStr)
            }

        }
    }

    private fun checkUser(idCard: String, name: String) {
        // 未识别、识别结果与输入的证件号不一致或不是身份证时，清除识别结果
        if (!(idCardInfo != null && idCard == idCardInfo?.id_card_number) || (idCardInfo!!.id_card_number.length != 18 || "Parameter.Certificate.IDCard" != idCardCode)) {
            compressIdCardPath = ""
            idCardInfo = null
        }
        // Both lookups are keyed by the typed certificate number: residents by certificateNumber
        // and contracts by residentIdCard.
        val residentInfoBean = BeanFactory.createInstanceWithContext(ResidentInfoDao::class.java, this).getById("certificateNumber", idCard)
        val signContractInfoBean = BeanFactory.createInstanceWithContext(SignContractInfoDao::class.java, this).getById("residentIdCard", idCard)

        val builder = AlertDialog.Builder(this@AddCheckPeopleActivity)
        // There are three outcomes. A resident with a contract gets an information dialog showing
        // the sign time and the current team name. A resident without one is offered the signing
        // screen. An unknown person is offered the add-person screen.
        if (residentInfoBean != null) {//人员存在系统数据库中
            if (signContractInfoBean != null) {//人员已经签约
                PromptManager.showMessageDialog("该人员已经签约\n\n签约时间：" + signContractInfoBean.signTime + "\n签约团队：" + UserSession.teamName, this@AddCheckPeopleActivity)
            } else {//人员未签约，提示是否跳转到签约界面
                builder
                        .setTitle(R.string.hint_title)
                        .setMessage("该人员已存在系统中，但未签约，是否跳转到签约界面进行签约？")
                        .setPositiveButton("是") { dialog, which ->
                            SignTheContractActivity.start(this, residentInfoBean)
                        }
                        .setNegativeButton("否", null)
                        .show()
                return
            }
        } else {
            builder
                    .setTitle(R.string.hint_title)
                    .setMessage("该人员不在系统中，是否跳转到添加人员界面？")
                    .setPositiveButton("是") { dialog, which ->
                        resetIdcardPhoto()
                        PeopleAddActivity.start(this, name, idCard, idCardTypeName, idCardCode, compressIdCardPath, idCardInfo)
                    }
                    .setNegativeButton("否", null)
                    .show()
        }
    }

    //检查身份证的合法性
    private fun isIdCardValid(idCard: String): Boolean {
        return IdCardValidator.isValid(idCard)
    }

    /**
     * 重置手动识别
     */
    private fun resetIdcardPhoto() {
        // Only an empty path or missing info resets the preview. A valid recognition keeps its
        // photo.
        if (TextUtils.isEmpty(compressIdCardPath) || idCardInfo == null) {
            iv_id_card.scaleType = ImageView.ScaleType.CENTER
            iv_id_card.setImageResource(R.drawable.action_camera)
        }
    }

    private fun showHideIDCard() {
        try {
            // The synthetic view references are checked for null here, and any exception is
            // caught, so a failure shows a retry toast instead of crashing.
            if (bt_select_idcard != null && cv_id_card != null) {
                if ("Parameter.Certificate.IDCard" == idCardCode) {
                    bt_select_idcard.visibility = View.VISIBLE
                    cv_id_card.visibility = View.VISIBLE
                } else {
                    bt_select_idcard.visibility = View.GONE
                    cv_id_card.visibility = View.GONE
                }
            } else {
                ToastUtils.showMessageRes(APP.context, R.string.data_error_try_again)
            }
        } catch (e: Exception) {
            ToastUtils.showMessageRes(APP.context, R.string.data_error_try_again)
        }
    }

    /**
     * 通用权限
     */
    private fun requestBasicPermission() {
        // Asks for camera and external storage permission. Only onGranted is overridden, so the
        // camera starts only after the grant and nothing here reacts to a denial.
        PermissionManage.instance.requestForActivity(this,
                object : PermissionCallback() {
                    public override fun onGranted(permissions: List<String>) {
                        ToastUtils.debugMessage(APP.context, "获取权限成功")
                        startCamera()
                    }

                }, null, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * 启动证件扫描拍照
     */
    private fun startCamera() {
        /**
         * 以下为识别参数
         */
        val camera = Intent(this, CameraActivity::class.java)
        // On Android M and later, a second check runs against the recognition library's own
        // MainActivity.PERMISSION list. If any of those permissions is denied, PermissionActivity
        // is launched with the same nMainId and devcode instead of the camera. Below M the camera
        // starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionChecker = PermissionChecker(this)
            if (permissionChecker.hasDeniedPermission(*MainActivity.PERMISSION)) {
                PermissionActivity.start(this,
                        null, 0,
                        PreferencesHelper.getInt(applicationContext, "nMainId", 2),
                        DeviceCodeHolder.devcode,
                        0,
                        0, 0, *MainActivity.PERMISSION)
            } else {
                // nMainId comes from preferences with a default of 2. devcode comes from
                // DeviceCodeHolder. Both are passed unchanged to the recognition activity.
                camera.putExtra("nMainId", PreferencesHelper.getInt(applicationContext, "nMainId", 2))
                camera.putExtra("devcode", DeviceCodeHolder.devcode)
                camera.putExtra("flag", 0)
                startActivityForResult(camera, ADD_CHECK_PEOPLE_ACTIVITY_RESULT_CODE)
            }
        } else {
            camera.putExtra("nMainId", PreferencesHelper.getInt(applicationContext, "nMainId", 2))
            camera.putExtra("devcode", DeviceCodeHolder.devcode)
            camera.putExtra("flag", 0)
            startActivityForResult(camera, ADD_CHECK_PEOPLE_ACTIVITY_RESULT_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SETTING) {
            ToastUtils.debugMessage(APP.context, "用户从设置界面回来")
        } else if (requestCode == ADD_CHECK_PEOPLE_ACTIVITY_RESULT_CODE) {
            if (data != null) {
                // The result can carry an error text, the cropped-page path and a full-page path.
                // compressIdCardPath is overwritten from the result before the error text is
                // checked.
                val exception = data.getStringExtra("exception")
                val extraOf = "cutPagePath"
                compressIdCardPath = data.getStringExtra(extraOf)
                val fullPagePath = data.getStringExtra("fullPagePath")

                // When an error text is present, it is logged and shown, and the method returns at
                // once. This skips both the parsing below and the super call at the end.
                if (!TextUtils.isEmpty(exception)) {//执行错误
                    AppLog.error(exception)
                    SnackbarUtils.showLongSnackbar(prompt_msg, exception)
                    return
                } else {
                    if (!TextUtils.isEmpty(fullPagePath)) {
                        val fullPageFile = File(fullPagePath)
                        if (fullPageFile.exists() && fullPageFile.isFile) {
                            // The full-page image is deleted as soon as it is found. Only the
                            // cropped image is kept and referenced later.
                            FileUtils.deleteFile(fullPageFile)//退出删除
                        }
                    } else {
                        AppLog.verbose("TextUtils.isEmpty(fullPagePath) true")
                    }

                    // An empty cropped path counts as a failed recognition and stops processing. A
                    // path whose file is missing only skips the preview but still goes on to parse
                    // the fields.
                    if (TextUtils.isEmpty(compressIdCardPath)) {
                        AppLog.verbose("TextUtils.isEmpty(compressIdCardPath) true")
                        SnackbarUtils.showLongSnackbar(prompt_msg, "识别异常，请重试")
                        return
                    } else {
                        val cutPageFile = File(compressIdCardPath)
                        if (cutPageFile.exists() && cutPageFile.isFile) {
                            // Glide loads the cropped image center-cropped into iv_id_card and
                            // falls back to the camera icon on error.
                            Glide.with(this@AddCheckPeopleActivity)
                                    .asBitmap()
                                    .apply(RequestOptions().centerCrop().placeholder(R.drawable.action_camera)
                                            .error(R.drawable.action_camera))
                                    .load(File(compressIdCardPath))
                                    .into(iv_id_card)
                        }
                    }
                }
                try {
                    // A missing or wrongly typed "resultHashMap" makes this cast throw. The catch
                    // below shows "识别失败" for it. A missing name, number or birth date gives an
                    // empty text, which fails the completeness check.
                    val resultHashMap: HashMap<*, *> = data.getSerializableExtra("resultHashMap") as HashMap<*, *>
                    // Address, nation and gender use a plain toString on a nullable value, so a
                    // missing key gives the text "null" rather than failing. Only name, ID number
                    // and birth date are checked for completeness.
                    val address = resultHashMap.get("address").toString()
                    val idCard = resultHashMap.get("idCard")?.toString() ?: ""
                    val nation = resultHashMap.get("nation").toString()
                    val name = resultHashMap.get("name")?.toString() ?: ""
                    //修改并判断合法性
                    val gender = resultHashMap.get("gender").toString()
                    val dateOfBirth = resultHashMap.get("dateOfBirth")?.toString() ?: ""
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard) && !(TextUtils.isEmpty(dateOfBirth))) {//值完整 进行提示
                        if (dialogAddCheckPeopleHintFlag) {
                            // The stored preference is read only while the flag is still true, so
                            // a false value is cached for this activity instance.
                            dialogAddCheckPeopleHintFlag = SpUtils.get("DIALOG_ADD_CHECK_PEOPLE_HINT",
                                    true) as Boolean
                        }
                        if (dialogAddCheckPeopleHintFlag) {
                            val inflaterdDiloagView = LayoutInflater.from(this).inflate(R.layout.dialog_add_check_people_hint, null)
                            val cbNoLongerRemind = inflaterdDiloagView.findViewById(R.id.cb_no_longer_remind) as CheckBox
                            // The dialog is shown only while this window has focus. Otherwise the
                            // success message falls back to a toast.
                            if (hasWindowFocus()) {
                                AlertDialog.Builder(this)
                                        .setView(inflaterdDiloagView)
                                        .setPositiveButton(R.string.button_positive) { dialog, which ->
                                            // 勾选“不再提醒”后不再弹出该提示
                                            SpUtils.putDefaultConfig("DIALOG_ADD_CHECK_PEOPLE_HINT", !cbNoLongerRemind.isChecked)
                                        }
                                        .show()
                            } else {
                                ToastUtils.showMessageRes(APP.context, R.string.idcard_check_success_2)
                            }
                        } else if (id_number != null) {
                            // With the hint turned off, success is shown as a snackbar on the
                            // number field. It is saved in mSnackbar so onDestroy can dismiss it.
                            mSnackbar = Snackbar.make(id_number, R.string.idcard_check_success_2, Snackbar.LENGTH_LONG)
                                    .setAction(R.string.button_positive) { }
                            mSnackbar?.show()
                        } else {
                            ToastUtils.showMessageRes(APP.context, R.string.idcard_check_success_2)
                        }

                        AppLog.verbose("resultHashMap结果：" +
                                "\nname：" + name +
                                "\ngender：" + gender +
                                "\nnation：" + nation +
                                "\ndateOfBirth：" + dateOfBirth +
                                "\naddress：" + address +
                                "\nidCard：" + idCard
                        )
                        // Filling both fields from the same bean makes the typed number match
                        // idCardInfo, so checkUser keeps the scan result unless the user edits the
                        // number.
                        idCardInfo = IDCardBean.CardsBean(address, idCard, nation, name, gender, dateOfBirth)
                        id_name.setText(idCardInfo?.name)
                        id_number.setText(idCardInfo?.id_card_number)
                    } else {
                        SnackbarUtils.showLongSnackbar(prompt_msg, "识别失败，请重试")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    SnackbarUtils.showLongSnackbar(prompt_msg, "识别失败，请重试")
                }

            } else {
                // A null result intent, for example when the camera screen is left without a
                // result, is reported as a failed recognition.
                SnackbarUtils.showLongSnackbar(prompt_msg, "识别失败，请重试")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * ***********************************订阅区************************************
     */

    @Subscribe
    fun onEventMainThread(msg: String) {
        // Any non-empty string event that contains the sign-success or confirm-success resource
        // text closes this screen. Other strings and empty strings are ignored.
        if (!TextUtils.isEmpty(msg)) {
            when {
                msg.contains(resources.getString(R.string.sign_success)) -> finish()
                msg.contains(resources.getString(R.string.affirm_success)) -> finish()
                else -> {
                }
            }
            return
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the success snackbar kept in mSnackbar, if one was created, so it does not
        // outlive the activity.
        mSnackbar?.let { mSnackbar?.dismiss() }
    }
}
