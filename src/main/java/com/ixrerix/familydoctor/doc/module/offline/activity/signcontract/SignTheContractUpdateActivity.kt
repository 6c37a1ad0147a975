/*
 * Lets a doctor edit an existing offline sign-contract record for one resident and write it back
 * to the local database. The resident and contract beans arrive as intent extras and fill the form
 * in initView. Each field then changes through its own picker: the service package comes back as
 * an EventBus event, and focus groups through an in-place dialog over the options loaded in
 * initData. Photos come through SelectPictureFragment callbacks, and signatures through
 * onActivityResult from SignNameActivity. Chosen paths sit in fields until the sign button runs
 * confirmSignContract, which validates, confirms, compresses photos on a worker thread and then,
 * on the UI thread, encodes everything into signBean and updates the row by its _id.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.signcontract

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import com.netease.nim.uikit.common.util.media.BitmapDecoder
import com.netease.nim.uikit.common.util.media.ImageUtil
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.FocusGroupBean
import com.ixrerix.familydoctor.doc.bean.ResidentInfoBean
import com.ixrerix.familydoctor.doc.bean.ServicePackBean
import com.ixrerix.familydoctor.doc.bean.SignContractInfoBean
import com.ixrerix.familydoctor.doc.dao.ChoiceConditionDao
import com.ixrerix.familydoctor.doc.dao.SignContractInfoDao
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.module.sign.activity.SignNameActivity
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter
import com.ixrerix.familydoctor.doc.recyclerview.DividerItemDecoration
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder
import com.ixrerix.familydoctor.doc.widget.searchview.pic.SelectPictureFragment
import top.zibin.luban.Luban
import unnamed.BeanFactory
import unnamed.CallServer
import unnamed.DatePickDialog
import unnamed.DatePickType
import unnamed.DateUtils
import org.greenrobot.eventbus.EventBus
import uk.co.senab.photoview.PhotoViewAttacher
import unnamed.LoadingDialog
import unnamed.OnHideAnimationEndListener
import unnamed.OnSelectListener
import unnamed.OnSureListener
import unnamed.RequestDialogCancel
import org.greenrobot.eventbus.Subscribe
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.AppLog
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Screen state lives in mutable fields shared between the callbacks below. The only database write
 * is in compressPhotos, so leaving the screen before that step discards every change.
 */
class SignTheContractUpdateActivity : BaseActivity() {
    /**
     * Focus-group options parsed in initData. The dialog adapter shows this list, and the click,
     * cancel and confirm handlers change its beans in place, so it is both the data source and the
     * current selection. It stays null when no cached record exists.
     */
    private var data: MutableList<FocusGroupBean.DataBean.OptionsListBean>? = null
    /**
     * Passed as the first argument to setYearRange for the signing-date picker; nothing in this
     * class assigns it after its initial 0.
     */
    private var account: Int = 0
    /**
     * Last package received through the EventBus handler; only its name reaches signBean, by way
     * of the package TextView.
     */
    private var packageBean: ServicePackBean.DataBean? = null

    private var pickTimeDialog: DatePickDialog? = null
    /**
     * Set together with the TextView when a signing date is confirmed; the saved signTime is read
     * from the TextView, not from this field.
     */
    private var signingDate: String? = null

    /**
     * File paths returned by SignNameActivity for the resident and doctor signatures. An empty
     * string means no new signature this session, so encodeFileToBase64 yields null and the stored
     * signature is kept.
     */
    private var personPath = ""
    private var doctorPath = ""


    /*签约相关信息*/
    /**
     * 居民信息
     */
    private var residentBean: ResidentInfoBean? = null
    /**
     * The record being edited; the update step overwrites its fields and writes it back matched on
     * its _id.
     */
    private var signBean: SignContractInfoBean? = null

    /**
     * 签名请求Code
     */
    private val INT_REQUEST_CODE_PERSON = 102
    /**
     * The request code is the only thing onActivityResult uses to tell the resident result from
     * the doctor result; both launches pass an empty first argument.
     */
    private val INT_REQUEST_CODE_DOCTOR = 103
    /**
     * 选择照片的Tag
     */
    private val IV_RESIDNET = "IV_RESIDNET"
    /**
     * Tags passed to the picture fragment's show(); the listener callbacks receive them back to
     * know which photo slot was tapped.
     */
    private val IV_AGREEMENT = "IV_AGREEMENT"
    /**
     * 选择照片的请求Code（协议照片用INT_IV_RESIDNET，居民手持照片用INT_IV_AGREEMENT）
     */
    private val INT_IV_AGREEMENT = 100
    private val INT_IV_RESIDNET = 101
    /**
     * Computed just before compression and read again in the UI-thread loop to map compressed
     * files back to their slots by index, so they must not change while compression runs.
     */
    private var agreementPhotoPathIsValid: Boolean = false
    private var personPhotoPathIsValid: Boolean = false
    /**
     * Rebuilt on every focus-group confirmation; sb holds the summary text shown on the form, and
     * startTimes and fgoIds are refilled in step with it from the same selection.
     */
    private var sb: StringBuilder? = null
    private var startTimes: StringBuilder? = null
    private var fgoIds: StringBuilder? = null

    /**
     * Copies of options as they stood before their first confirmed date pick. The cancel button
     * copies them back into data, and the confirm button refreshes them from data.
     */
    private var selectedFocusGroups: ArrayList<FocusGroupBean.DataBean.OptionsListBean>? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_sign_the_contract_update
    }

    override fun registEventBus(): Boolean {
        return true
    }

    override fun initTitleBar() {
        initToolbar()
    }

    override fun initView() {
        // These sections are made visible unconditionally on this update screen.
        findViewById<LinearLayout>(R.id.ll_signature).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_signature_hint).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_select_sign_time).visibility = View.VISIBLE
        // The builders are created here rather than at declaration; updateFocusGroupSelection
        // guards each one with a null check.
        sb = java.lang.StringBuilder()
        startTimes = java.lang.StringBuilder()
        fgoIds = java.lang.StringBuilder()
        selectedFocusGroups = ArrayList()
        // Must exist before setListener runs, because that method attaches the selection callback
        // through ?. and would skip it if this were null.
        selectPictureFragment = SelectPictureFragment.newInstance(false)
        // Keys match the extras written by start5.
        residentBean = intent.extras?.getParcelable("residentBean")
        signBean = intent.extras?.getParcelable("signBean")
        // Form text is filled only when both beans are present; otherwise a hint is shown and the
        // fields keep their layout defaults.
        if (residentBean != null && signBean != null) {
            findViewById<TextView>(R.id.tv_update_sign_name).text = residentBean?.residentName
            // Sex codes other than 1 and 2 leave the gender view untouched.
            when (residentBean?.sex) {
                1 -> findViewById<TextView>(R.id.tv_update_sign_gender).text = "男"
                2 -> findViewById<TextView>(R.id.tv_update_sign_gender).text = "女"
            }
            findViewById<TextView>(R.id.tv_update_sign_id_card).text = residentBean?.certificateNumber
            findViewById<TextView>(R.id.tv_update_sign_resident_phone).text = residentBean?.phone
            findViewById<TextView>(R.id.tv_update_sign_select_package).text = signBean?.servicePackage
            findViewById<TextView>(R.id.tv_update_sign_focus_groups).text = signBean?.focusGroup
            findViewById<TextView>(R.id.select_sign_time).text = signBean?.signTime

        } else {
            showHint(R.string.data_error_try_again)
        }
        // Stored images are Base64 strings. Each non-empty one is decoded and shown, so a stored
        // signature gives its view a non-null drawable, which is exactly what confirmSignContract
        // checks.
        if (!TextUtils.isEmpty(signBean?.agreementPhoto)) {
            findViewById<ImageView>(R.id.iv_update_sign_xyz).setImageBitmap(
                    decodeBase64ToBitmap(
                            signBean!!.agreementPhoto!!
                    )
            )
        }
        if (!TextUtils.isEmpty(signBean?.handPhoto)) {
            findViewById<ImageView>(R.id.iv_update_sign_scz).setImageBitmap(decodeBase64ToBitmap(signBean!!.handPhoto!!))
        }
        if (!TextUtils.isEmpty(signBean?.doctorSignature)) {
            findViewById<ImageView>(R.id.img_doctor_sign).setImageBitmap(decodeBase64ToBitmap(signBean!!.doctorSignature!!))
        }

        if (!TextUtils.isEmpty(signBean?.residentSignature)) {
            findViewById<ImageView>(R.id.img_person_sign).setImageBitmap(decodeBase64ToBitmap(signBean!!.residentSignature!!))
        }
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input.
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, and
     * passing that null to setImageBitmap clears the view.
     */
    private fun decodeBase64ToBitmap(s1: String): Bitmap? =
            Base64.decode(s1, Base64.DEFAULT).run {
                BitmapFactory.decodeByteArray(this, 0, this.size)
            }

    /**
     * Wires every form control. The pickers only change view text or path fields; nothing is
     * persisted until the sign button's flow completes.
     */
    override fun setListener() {
        //选择服务包
        findViewById<TextView>(R.id.tv_update_sign_select_package).setOnClickListener {
            ServicePackActivity.start(this)
        }
        //选择关注人群
        findViewById<TextView>(R.id.tv_update_sign_focus_groups).setOnClickListener {
            updateFocusGroupDialog()
        }
        //选择签约时间
        findViewById<TextView>(R.id.select_sign_time).setOnClickListener {
            showDatePickDialog()
        }
        //签约
        findViewById<Button>(R.id.bt_update_sign).setOnClickListener { confirmSignContract() }
        //签约协议照片
        findViewById<ImageView>(R.id.iv_update_sign_xyz).setOnClickListener {
            // The tag passed here comes back in the listener callbacks below and tells the two
            // photo slots apart.
            selectPictureFragment?.show(supportFragmentManager, IV_AGREEMENT)
        }
        //居民手持照片
        findViewById<ImageView>(R.id.iv_update_sign_scz).setOnClickListener {
            selectPictureFragment?.show(supportFragmentManager, IV_RESIDNET)
        }
        /*协议照片演示*/
        findViewById<TextView>(R.id.tv_id_card_demo).setOnClickListener {
            showDemoDialog(
                    "签约协议照片",
                    "建议签约协议第一页和最后一页放在一起合拍",
                    R.mipmap.ic_sign_agreement_demo
            )
        }
        /*居民手持照片演示*/
        findViewById<TextView>(R.id.tv_id_person_demo).setOnClickListener {
            showDemoDialog(
                    "居民手持照片",
                    "居民手持证件照片或手持协议照片",
                    R.mipmap.personal_demo
            )
        }

        //医生签名
        findViewById<ImageView>(R.id.img_doctor_sign).setOnClickListener { v ->
            (SignNameActivity.Companion).start(this as Activity, "", INT_REQUEST_CODE_DOCTOR)
        }
        //居民签名
        findViewById<ImageView>(R.id.img_person_sign).setOnClickListener { v ->
            (SignNameActivity.Companion).start(this as Activity, "", INT_REQUEST_CODE_PERSON)
        }
        // One listener serves both photo slots. Tags identify the slot on the way in, and request
        // codes identify it on the way back in dataListener: the agreement tag is paired with
        // INT_IV_RESIDNET and the hand-photo tag with INT_IV_AGREEMENT.
        selectPictureFragment
                ?.setOnSelcectClickListener(object : OnSelectListener {
                    override fun onCameraClick(tag: String?) {
                        // An empty or unrecognised tag hides the fragment and reports a data error
                        // instead of opening the camera.
                        if (!TextUtils.isEmpty(tag)) {
                            when {
                                tag == IV_AGREEMENT -> {
                                    selectPictureFragment?.showCamera(INT_IV_RESIDNET)
                                }
                                tag == IV_RESIDNET -> {
                                    selectPictureFragment?.showCamera(INT_IV_AGREEMENT)
                                }
                                else -> {
                                    dismiss(R.string.data_error_try_again)
                                }
                            }
                        } else {
                            dismiss(R.string.data_error_try_again)
                        }

                    }

                    override fun onSelectClick(tag: String?) {
                        if (!TextUtils.isEmpty(tag)) {
                            AppLog.verbose("onSelectClick回调：$tag")
                            // The slot's current photo, if its file still exists, is passed as
                            // pre-selected so the album opens with it marked.
                            val preImages = ArrayList<String>()
                            when {
                                tag == IV_AGREEMENT -> {
                                    //已存在的照片
                                    if (!TextUtils.isEmpty(agreementPhotoPath)) {
                                        val photo = File(agreementPhotoPath!!)
                                        if (photo.exists() && photo.isFile) {
                                            preImages.add(agreementPhotoPath!!)
                                        }
                                    }
                                    //相册选择
                                    selectPictureFragment?.fromAlbum(INT_IV_RESIDNET, preImages, 1, 3)
                                }
                                tag == IV_RESIDNET -> {
                                    //已存在的照片
                                    if (!TextUtils.isEmpty(personPhotoPath)) {
                                        val photo = File(personPhotoPath!!)
                                        if (photo.exists() && photo.isFile) {
                                            preImages.add(personPhotoPath!!)
                                        }
                                    }
                                    //相册选择
                                    selectPictureFragment?.fromAlbum(INT_IV_AGREEMENT, preImages, 1, 3)
                                }
                                else -> {
                                    dismiss(R.string.data_error_try_again)
                                }
                            }
                        }
                    }

                    // Previews the slot's current photo. If the remembered file has since
                    // disappeared, the slot is reset to the camera icon and its path cleared
                    // before the hint is shown.
                    override fun onCheckClick(tag: String?) {
                        if (!TextUtils.isEmpty(tag)) {
                            AppLog.verbose("onCheckClick回调：$tag")
                            val preImages = ArrayList<String>()
                            when {
                                tag == IV_AGREEMENT -> {
                                    //已存在的照片
                                    if (!TextUtils.isEmpty(agreementPhotoPath)) {
                                        val photo = File(agreementPhotoPath!!)
                                        if (photo.exists() && photo.isFile) {
                                            preImages.add(agreementPhotoPath!!)
                                            selectPictureFragment?.previewImage(INT_IV_RESIDNET, preImages, 0, true)
                                        } else {
                                            findViewById<ImageView>(R.id.iv_update_sign_xyz).setImageResource(R.drawable.action_camera)
                                            agreementPhotoPath = null
                                            dismiss(R.string.please_select_photo)
                                        }
                                    } else {
                                        dismiss(R.string.please_select_photo)
                                    }
                                }
                                tag == IV_RESIDNET -> {
                                    //已存在的照片
                                    if (!TextUtils.isEmpty(personPhotoPath)) {
                                        val photo = File(personPhotoPath!!)
                                        if (photo.exists() && photo.isFile) {
                                            preImages.add(personPhotoPath!!)
                                            selectPictureFragment?.previewImage(INT_IV_AGREEMENT, preImages, 0, true)
                                        } else {
                                            findViewById<ImageView>(R.id.iv_update_sign_scz).setImageResource(R.drawable.action_camera)
                                            personPhotoPath = null
                                            dismiss(R.string.please_select_photo)
                                        }
                                    } else {
                                        dismiss(R.string.please_select_photo)
                                    }
                                }
                                else -> {
                                    dismiss(R.string.data_error_try_again)
                                }
                            }
                        }
                    }

                    // Receives results for either slot by request code. An empty list resets that
                    // slot to the camera icon and clears its path, so a camera return with no data
                    // drops any earlier choice. Otherwise only the first path is kept and
                    // displayed.
                    @SuppressLint("SetTextI18n")
                    override fun dataListener(tag: Int, path: ArrayList<String>) {
                        AppLog.verbose("dataListener回调：$tag")
                        if (path.isEmpty()) {
                            //相机返回无数据或者已选择照片的检查
                            when (tag) {
                                INT_IV_RESIDNET -> {
                                    findViewById<ImageView>(R.id.iv_update_sign_xyz).setImageResource(R.drawable.action_camera)
                                    agreementPhotoPath = null
                                }
                                INT_IV_AGREEMENT -> {
                                    findViewById<ImageView>(R.id.iv_update_sign_scz).setImageResource(R.drawable.action_camera)
                                    personPhotoPath = null
                                }
                                else -> {
                                    dismiss(R.string.data_error_try_again)
                                }
                            }
                        } else {
                            AppLog.verbose(path.toString())
                            //显示选择的照片
                            when (tag) {
                                INT_IV_RESIDNET -> {
                                    agreementPhotoPath = path[0]
                                    setImageFromPath(findViewById(R.id.iv_update_sign_xyz), agreementPhotoPath!!)
                                }
                                INT_IV_AGREEMENT -> {
                                    personPhotoPath = path[0]
                                    setImageFromPath(findViewById(R.id.iv_update_sign_scz), personPhotoPath!!)
                                }
                                else -> {
                                    dismiss(R.string.data_error_try_again)
                                }
                            }
                        }
                    }

                    // Hides the fragment first and shows the hint only once its hide animation has
                    // finished.
                    private fun dismiss(resId: Int) {
                        selectPictureFragment?.dismiss(object : OnHideAnimationEndListener {
                            override fun onSHideAnimationEnd() {
                                showHint(resId)
                            }
                        })
                    }
                })
    }

    /**
     * Loads the focus-group options from the cached condition record whose type column is 4 and
     * parses its JSON data field into data. Without that record, data stays null and only a debug
     * toast is shown.
     */
    override fun initData() {
        BeanFactory.createInstanceWithContext(
                ChoiceConditionDao::class.java,
                this
        ).getById("type", 4).let {
            if (it != null) {
                data = JSONArray.parseArray(
                        it.data,
                        FocusGroupBean.DataBean.OptionsListBean::class.java
                )
            } else {
                ToastUtils.debugToastNoContext("请先更新离线数据！")
            }
        }

    }


    /**
     * Validates before anything is saved. A package name must be on screen, and both signature
     * views must hold an image, either a stored one decoded in initView or a new one from
     * SignNameActivity. Each failure returns early; the package failure offers a shortcut to
     * ServicePackActivity.
     */
    private fun confirmSignContract() {

        val servicePackageText = findViewById<TextView>(R.id.tv_update_sign_select_package).text.toString()
        if (TextUtils.isEmpty(servicePackageText.trim())) {
            Snackbar.make(
                    findViewById<Button>(R.id.bt_update_sign),
                    "请选择服务包",
                    Snackbar.LENGTH_LONG
            )
                    .setAction(
                            "确定选择"
                    ) {
                        ServicePackActivity.start(this@SignTheContractUpdateActivity)
                    }
                    .show()
            return
        }

        if (findViewById<ImageView>(R.id.img_doctor_sign).drawable == null) {
            showHint("请确认医生签名")
            return
        }

        if (findViewById<ImageView>(R.id.img_person_sign).drawable == null) {
            showHint("请确认居民签名")
            return
        }

        // Non-cancelable, so the user must press a button. Only the positive button continues to
        // compression and saving; the negative button just closes the dialog.
        AlertDialog.Builder(this).apply {
            setCancelable(false)
            setTitle("重要提醒：")
            setMessage("请确认居民已经知晓各项详细费用，并已支付需要个人自付部分费用，然后再确认签约，请注意！！！")
            setPositiveButton(
                    "我已确认"
            ) { _, _ ->
                compressSelectedPhotos()
            }
            setNegativeButton("取消", null)
        }.show()
    }

    /**
     * 压缩选择的照片
     */
    private fun compressSelectedPhotos() {
        // Each flag records whether the slot has a usable new file. Paths are passed in a fixed
        // order, agreement before hand photo, because the result loop maps files back by index
        // using these same flags. With neither valid, compressPhotos runs with no files and only
        // the other fields are saved.
        agreementPhotoPathIsValid = isValidFile(agreementPhotoPath.toString())
        personPhotoPathIsValid = isValidFile(personPhotoPath.toString())
        if (agreementPhotoPathIsValid && personPhotoPathIsValid) {
            compressPhotos(agreementPhotoPath!!, personPhotoPath!!)
        } else if (agreementPhotoPathIsValid) {
            compressPhotos(agreementPhotoPath!!)
        } else if (personPhotoPathIsValid) {
            compressPhotos(personPhotoPath!!)
        } else {
            compressPhotos()
        }
    }

    /**
     * Compresses the given files on a background thread, then returns to the UI thread to encode
     * the results, fill signBean from the form and write it through SignContractInfoDao. The
     * loading dialog is non-cancelable and is dismissed before the save work starts.
     */
    private fun compressPhotos(vararg filePath: String) {
        val photoPath = filePath.toMutableList()
        val compressDialog = LoadingDialog(this, "正在压缩照片...", false)
        compressDialog.setCancelable(false)
        compressDialog.show()
        Thread(Runnable {
            try {
                // Luban leaves files no larger than 100 KB as they are and writes its output into
                // the app's private photo directory. get() blocks, which is why this runs on its
                // own thread, and the loop below relies on the results coming back in load order.
                val files = Luban.with(this)
                        .load(photoPath)
                        .ignoreBy(100)
                        .setTargetDir(getDir("photo", MODE_PRIVATE).absolutePath)
                        .get()
                // Everything after compression, including the view reads and the database write,
                // runs on the UI thread.
                runOnUiThread {
                    if (compressDialog.isShowing) {
                        compressDialog.dismiss()
                    }
                    for (i in files.indices) {
                        val file = files[i]
                        // Example: with both slots valid, files[0] becomes the agreement photo and
                        // files[1] the hand photo. With only the hand photo valid, the single file
                        // at index 0 goes to handPhoto.
                        if (agreementPhotoPathIsValid && personPhotoPathIsValid) {
                            when (i) {
                                0 -> agreementPhoto = encodeFileToBase64(file.absoluteFile.absolutePath)
                                1 -> handPhoto = encodeFileToBase64(file.absoluteFile.absolutePath)
                                else -> {
                                }
                            }
                        } else if (agreementPhotoPathIsValid) {
                            agreementPhoto = encodeFileToBase64(file.absoluteFile.absolutePath)

                        } else if (personPhotoPathIsValid) {
                            handPhoto = encodeFileToBase64(file.absoluteFile.absolutePath)
                        }
                    }
                    // Signatures fall back to the stored Base64 when no new file was chosen,
                    // because an empty path encodes to null.
                    doctorSignature = encodeFileToBase64(doctorPath) ?: signBean?.doctorSignature
                    residentSignature = encodeFileToBase64(personPath) ?: signBean?.residentSignature
                    // Package, focus groups and sign time are taken from the TextViews, so each is
                    // saved exactly as its picker last left it on screen.
                    val servicePackageText = findViewById<TextView>(R.id.tv_update_sign_select_package).text.toString()
                    val focusGroupText = findViewById<TextView>(R.id.tv_update_sign_focus_groups).text.toString()
                    val signingDateText = findViewById<TextView>(R.id.select_sign_time).text.toString()
                    if (signBean != null) {
                        signBean!!.servicePackage = servicePackageText
                    }
                    if (signBean != null) {
                        signBean!!.focusGroup = focusGroupText
                    }
                    if (signBean != null) {
                        signBean!!.signTime = signingDateText
                    }
                    if (signBean != null) {
                        // A null encoding keeps the photo already stored in the record.
                        signBean!!.agreementPhoto = agreementPhoto ?: signBean!!.agreementPhoto
                    }
                    if (signBean != null) {
                        signBean!!.handPhoto = handPhoto ?: signBean!!.handPhoto
                    }
                    if (signBean != null) {
                        signBean!!.doctorSignature = doctorSignature
                    }
                    if (signBean != null) {
                        signBean!!.residentSignature = residentSignature
                    }

                    // The DAO is created with the application context rather than with this
                    // activity.
                    val dao = BeanFactory.createInstanceWithContext(
                            SignContractInfoDao::class.java,
                            APP.context
                    )
                    // Matches the row by the _id column. On success a confirmation string is
                    // posted on the EventBus and the activity finishes. On failure the user stays
                    // here with the edits still in place.
                    if (dao.update(
                                    signBean,
                                    "_id",
                                    signBean?._id.toString()
                            )
                    ) {
                        ToastUtils.debugToastNoContext("更新成功")
                        EventBus.getDefault()
                                .post(resources.getString(R.string.affirm_success))
                        finish()
                    } else {
                        ToastUtils.debugToastNoContext("更新失败！")
                    }
                }
            } catch (e: IOException) {
                // Only an IOException from compression is handled here: the loading dialog is
                // closed and a hint is shown.
                e.printStackTrace()
                if (compressDialog.isShowing) {
                    compressDialog.dismiss()
                }
                showHint("压缩照片时出错")
            }

        }).start()
    }

    /**
     * Returns null for an empty path, which callers use to fall back to stored values. Otherwise
     * it reads the file and returns Base64 with the DEFAULT flag, which wraps the output into
     * lines.
     */
    private fun encodeFileToBase64(path: String): String? {
        return if (TextUtils.isEmpty(path)) {
            null
        } else {
            FileInputStream(path).use { fis ->
                val buffer = ByteArray(fis.available())
                fis.read(buffer)
                Base64.encodeToString(buffer, Base64.DEFAULT)
            }
        }
    }

    /**
     * 检查选择的文件是否有效
     * @param path 照片文件路径
     * @return 有效返回true，无效返回false
     */
    private fun isValidFile(path: String): Boolean {
        // Only an existing regular file counts; directories and missing paths return false.
        AppLog.verbose("======$path")
        if (TextUtils.isEmpty(path)) {
            return false
        }
        val tempFile = File(path)
        return tempFile.exists() && tempFile.isFile
    }

    /**
     * Handles results from SignNameActivity. The returned extra holds a file path, which is
     * decoded once to confirm it loads; only then is it stored in personPath or doctorPath by
     * request code and displayed. A null intent, an empty path or any other request code changes
     * nothing.
     */
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {

            val path = data.getStringExtra(SignNameActivity.getFileName())
            if (!TextUtils.isEmpty(path)) {

                var bitmap = BitmapDecoder.decodeSampledForDisplay(path)
                // 读取图片方向
                try {
                    // An OutOfMemoryError while rotating is swallowed and the unrotated bitmap is
                    // kept.
                    bitmap = ImageUtil.rotateBitmapInNeeded(path, bitmap)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                }

                if (bitmap != null) {
                    if (requestCode == INT_REQUEST_CODE_PERSON) {
                        personPath = path
                        setImageFromPath(findViewById<View>(R.id.img_person_sign) as ImageView, personPath)
                    } else if (requestCode == INT_REQUEST_CODE_DOCTOR) {
                        hasSignature = false
                        doctorPath = path
                        setImageFromPath(findViewById<View>(R.id.img_doctor_sign) as ImageView, doctorPath)
                    }
                } else {
                    showHint(R.string.error_image_load)
                }
            }
        }
    }

    /**
     * The picker is built once and reused, so its range and listener are fixed at first use. Later
     * calls only reset the title and show it if it is hidden. The latest selectable date is set
     * from UserSession.serverTime.
     */
    @SuppressLint("SimpleDateFormat")
    private fun showDatePickDialog() {
        if (pickTimeDialog == null) {
            pickTimeDialog = DatePickDialog(this)
            pickTimeDialog?.setYearRange(
                    account, 0, false
            )
            pickTimeDialog?.setStartDate(DateUtils.getDate())
            pickTimeDialog?.setMaxDate(UserSession.serverTime)
            pickTimeDialog?.setType(DatePickType.TYPE_YMD)
            pickTimeDialog?.setCancelable(false)
            pickTimeDialog?.setOnSureListener(object : OnSureListener {
                override fun onSure(date: Date) {
                    // Formats as four-digit year, two-digit month and two-digit day joined by
                    // hyphens.
                    val dataStr =
                            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
                    val tvSigningTime = findViewById<TextView>(R.id.select_sign_time)
                    tvSigningTime.text = dataStr
                    signingDate = dataStr
                }
            })
        }
        pickTimeDialog?.setTitle("选择签约时间")
        if (!pickTimeDialog!!.isShowing) {
            pickTimeDialog?.show()
        }
    }

    /**
     * Decodes a display-sized bitmap and applies the rotation step. An empty path does nothing,
     * and an undecodable file shows an error hint while leaving the view unchanged.
     */
    private fun setImageFromPath(imageView: ImageView, path: String) {
        if (!TextUtils.isEmpty(path)) {
            var bitmap = BitmapDecoder.decodeSampledForDisplay(path)
            // 读取图片方向
            try {
                bitmap = ImageUtil.rotateBitmapInNeeded(path, bitmap)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            }

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap)
            } else {
                showHint(R.string.error_image_load)
            }
        }
    }

    /**
     * PhotoViewAttacher adds pinch-zoom to the sample image; the dialog keeps the builder's
     * default cancelable behaviour.
     */
    private fun showDemoDialog(title: String, content: String, pic: Int) {
        val builder = AlertDialog.Builder(this)
        val imageView = ImageView(this)
        imageView.setImageDrawable(ContextCompat.getDrawable(this, pic))
        PhotoViewAttacher(imageView)
        builder.setView(imageView)
        builder.setTitle(title)
        builder.setMessage(content)
        builder.show()
    }

    /**
     * The builder is kept across opens, so its icon, title and cancelable flag are set once; its
     * view and buttons are replaced on every call.
     */
    private var dialogBuilder: AlertDialog.Builder? = null
    private var focusGroupDialog: AlertDialog? = null

    /**
     * Each open inflates a fresh list over data, so the checkboxes and date labels reflect the
     * beans' current select and date values, including picks made in an earlier open.
     */
    private fun updateFocusGroupDialog() {
        if (dialogBuilder == null) {
            dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder!!.setIcon(R.mipmap.ic_launcher)
            dialogBuilder!!.setTitle("重点人群")
            dialogBuilder!!.setCancelable(false)
        }
        val dialogSelectView = layoutInflater.inflate(
                R.layout.dialog_select_list,
                null
        )
        val recyclerView =
                dialogSelectView.findViewById<View>(R.id.rl_select_list) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(
                DividerItemDecoration(
                        this,
                        LinearLayoutManager.VERTICAL
                )
        )
        val adapter = object : CommonAdapter<FocusGroupBean.DataBean.OptionsListBean>(
                APP.context,
                R.layout.dialog_select_focus_groups_item,
                data
        ) {
            override fun convert(
                    holder: ViewHolder,
                    bean: FocusGroupBean.DataBean.OptionsListBean,
                    position: Int
            ) {
                bindFocusGroup(holder, bean, position)
            }

            // Non-changeable options are drawn in grey. changeable is read from data by position
            // while the text comes from bean; both come from the same list the adapter was given.
            @SuppressLint("SetTextI18n")
            private fun bindFocusGroup(
                    holder: ViewHolder,
                    bean: FocusGroupBean.DataBean.OptionsListBean,
                    position: Int
            ) {
                val focusGroupsBean = this@SignTheContractUpdateActivity.data!![position]
                val textView = holder.getView<TextView>(R.id.tv_title)
                val dateView = holder.getView<TextView>(R.id.tv_date)
                if (focusGroupsBean.changeable) {
                    textView.setTextColor(getColorR(R.color.black))
                    dateView.setTextColor(getColorR(R.color.colorGrey_2b2b2b))
                } else {
                    textView.setTextColor(getColorR(R.color.color_grey_888888))
                    dateView.setTextColor(getColorR(R.color.color_grey_888888))
                }
                holder.setText(R.id.tv_title, bean.name)
                holder.setText(
                        R.id.tv_date,
                        if (TextUtils.isEmpty(bean.date)) "选择开始时间" else "开始时间：${bean.date}"
                )
                // The checkbox mirrors bean.select each time a row is bound.
                holder.setChecked(R.id.cb_select, bean.select)
            }
        }
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(
                    view: View,
                    holder: RecyclerView.ViewHolder,
                    position: Int
            ) {
                // Tapping a changeable, unchecked row opens that option's own date picker, and the
                // checkbox is ticked only when a date is confirmed. Tapping a checked row clears
                // it at once. Rows that are not changeable only show a toast.
                val focusGroupsBean = data!![position]
                if (focusGroupsBean.changeable) {
                    val box = view.findViewById<View>(R.id.cb_select) as CheckBox
                    if (!box.isChecked) {
                        val pickTimeDialog1 = focusGroupsBean.pickTimeDialog
                        var dialog = pickTimeDialog1
                        // The picker is built on first use and cached on the option bean; when it
                        // is reused, only its latest selectable date is refreshed from
                        // UserSession.serverTime.
                        if (dialog == null) {
                            dialog = DatePickDialog(
                                    this@SignTheContractUpdateActivity
                            )
                            dialog.setYearLimit(100)
                            dialog.setStartDate(DateUtils.getDate())
                            dialog.setMaxDate(UserSession.serverTime)
                            dialog.setTitle("选择开始时间")
                            dialog.setType(DatePickType.TYPE_YMDH)
                            dialog.setCancelable(false)
                            focusGroupsBean.pickTimeDialog = dialog
                        } else {
                            dialog.setMaxDate(UserSession.serverTime)
                        }
                        showFocusGroupDatePicker(
                                focusGroupsBean,
                                dialog,
                                view,
                                position,
                                box,
                                true
                        )
                    } else {
                        // Unchecking writes straight to data without opening a picker, and the
                        // option's date stays as it was.
                        box.isChecked = false
                        focusGroupsBean.select = false
                    }
                } else {
                    ToastUtils.showMessage(APP.context, "该居民此选项不可修改")
                }
            }

            override fun onItemLongClick(
                    view: View,
                    holder: RecyclerView.ViewHolder,
                    position: Int
            ): Boolean {
                return false
            }
        })
        // Confirm refreshes the snapshots from data and rebuilds the summary text. Cancel copies
        // snapshot values back into matching options, undoing later picks for options that have a
        // snapshot.
        dialogBuilder!!.setView(dialogSelectView)
        dialogBuilder!!.setPositiveButton(
                R.string.confirm
        ) { _, _ -> updateFocusGroupSelection(true) }
        dialogBuilder!!.setNegativeButton("取消") { _, _ ->
            for (selectedFocusGroup in selectedFocusGroups!!) {
                for (focusGroup in data!!) {
                    if (selectedFocusGroup.id == focusGroup.id) {
                        focusGroup.pickTimeDialog = selectedFocusGroup.pickTimeDialog
                        focusGroup.select = selectedFocusGroup.select
                        focusGroup.date = selectedFocusGroup.date
                    }
                }
            }
        }
        // Prevents a second dialog from stacking on top when the field is tapped while one is
        // already showing.
        if (focusGroupDialog == null || !focusGroupDialog!!.isShowing) {
            focusGroupDialog = dialogBuilder!!.show()
        }
    }

    /**
     * Installs a fresh OnSureListener each time, so it captures the current row view, position and
     * checkbox. The picker is shown only if it is not already visible.
     */
    @SuppressLint("SimpleDateFormat")
    private fun showFocusGroupDatePicker(
            bean: FocusGroupBean.DataBean.OptionsListBean,
            datePickDialog: DatePickDialog,
            itemView: View,
            position: Int,
            checkBox: CheckBox,
            checked: Boolean
    ) {
        datePickDialog.setOnSureListener(object : OnSureListener {
            override fun onSure(date: Date) {
                val dateStr =
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
                val endDateView = itemView.findViewById<TextView>(R.id.tv_date)
                endDateView.text = "开始时间：$dateStr"
                // The first confirmed date for an option adds one snapshot entry holding its state
                // before the pick, so cancelling restores the last confirmed state.
                if (selectedFocusGroups?.none { it.id == bean.id } == true) {
                    selectedFocusGroups?.add(FocusGroupBean.DataBean.OptionsListBean(bean.name, bean.id, bean.select, bean.date, datePickDialog))
                }
                // bean is data[position], so these writes update the same object the snapshot was
                // just copied from.
                data?.get(position)?.date = dateStr
                checkBox.isChecked = checked
                data?.get(position)?.select = checked
            }
        })
        if (!datePickDialog.isShowing) {
            datePickDialog.show()
        }
    }

    /**
     * Rebuilds the summary from data. With isUpdate true, the snapshots first take the current
     * values, so a later cancel returns to this confirmed state.
     */
    private fun updateFocusGroupSelection(isUpdate: Boolean) {
        //处理结果
        if (isUpdate) {
            //同步所有效果更改
            for (focusGroup in data.orEmpty()) {
                for (selectedFocusGroup in selectedFocusGroups!!) {
                    if (focusGroup.id == selectedFocusGroup.id) {
                        selectedFocusGroup.select = focusGroup.select
                        selectedFocusGroup.date = focusGroup.date
                        selectedFocusGroup.pickTimeDialog = focusGroup.pickTimeDialog
                    }
                }
            }
        }
        // The builders are emptied so that repeated confirmations do not accumulate text.
        if (sb != null) {
            sb!!.delete(0, sb.toString().length)
        }
        if (startTimes != null) {
            startTimes!!.delete(0, startTimes.toString().length)
        }
        if (fgoIds != null) {
            fgoIds!!.delete(0, fgoIds.toString().length)
        }
        val selected: MutableList<FocusGroupBean.DataBean.OptionsListBean> =
                ArrayList()
        for (focusGroup in data.orEmpty()) {
            if (focusGroup.select) {
                selected.add(focusGroup)
            }
        }
        // Example: selected options A and B with dates d1 and d2 give A, a newline, the start-time
        // label and d1, then a blank line, then B and d2. The last entry gets no trailing
        // separator, and an empty result shows the placeholder text.
        for (i in selected.indices) {
            val bean = selected[i]
            if (bean.select) {
                val focusGroupName = bean.name
                val startTime = bean.date
                val focusGroupId = bean.id
                if (i < selected.size - 1) {
                    startTimes?.append(focusGroupId)?.append(",")
                    fgoIds?.append(startTime)?.append(",")
                    sb?.append(focusGroupName)?.append("\n开始时间：")?.append(startTime)?.append("\n\n")
                } else {
                    startTimes?.append(focusGroupId)
                    fgoIds?.append(startTime)
                    sb?.append(focusGroupName)?.append("\n开始时间：")?.append(startTime)
                }
            }
        }
        val text = sb.toString()
        val tvSelectFocusGroups = findViewById<TextView>(R.id.tv_update_sign_focus_groups)
        tvSelectFocusGroups.text = if (TextUtils.isEmpty(text)) "选择重点人群" else text
    }

    private var selectPictureFragment: SelectPictureFragment? = null

    /**
     * 协议照片绝对路径
     */
    private var agreementPhotoPath: String? = null
    /**
     * 协议照片BASE64
     */
    private var agreementPhoto: String? = null
    /**
     * 居民手持照片绝对路径
     */
    private var personPhotoPath: String? = null
    /**
     * 居民手持照片BASE64
     */
    private var handPhoto: String? = null

    private var hasSignature: Boolean = false
    /**
     * 医生签名
     */
    private var doctorSignature: String? = null
    /**
     * 居民签名
     */
    private var residentSignature: String? = null

    /**
     * Cancels the network calls registered under this screen's TAG when a RequestDialogCancel
     * event arrives.
     */
    @Subscribe
    fun onMessageEvent(event: RequestDialogCancel) {
        CallServer.INSTANCE.cancelBySign(
                TAG
        )
    }

    /**
     * Receives the chosen package over EventBus and shows its name. It then builds a price prompt:
     * the total charge first, then one tab-indented line per fee way, the last without a trailing
     * newline. Example: charge 120 with fee ways X at 100 and Y at 20 gives the total line
     * followed by an X line and a Y line.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe
    fun onMessageEvent(packBean: ServicePackBean.DataBean?) {
        if (packBean != null) {
            packageBean = packBean
            findViewById<TextView>(R.id.tv_update_sign_select_package).text =
                    packageBean?.packageName
            val sb = StringBuilder()
            sb.append("提示：\n\t总价格：\t${packageBean?.charge}元\n")
            for (i in packBean.packagePrices.indices) {
                val priceBean = packBean.packagePrices[i]
                val name = priceBean.feeWayName
                val price = priceBean.feeWayCharge
                if (i < packBean.packagePrices.size - 1) {
                    sb.append("\t$name：\t${price}元\n")
                } else {
                    sb.append("\t$name：\t${price}元")
                }
                // The prompt text turns red when the fee way with id 302.0 has a non-zero charge,
                // and grey when that charge is zero. If no such fee way is present, the colour is
                // left as it was.
                if (priceBean.feeWayId == 302.0) {
                    if (priceBean.feeWayCharge != 0.0) {
                        findViewById<TextView>(R.id.prompt_msg_1).setTextColor(
                                getColorR(R.color.colorRed)
                        )
                    } else {
                        findViewById<TextView>(R.id.prompt_msg_1).setTextColor(
                                getColorR(R.color.colorGrey_2b2b2b)
                        )
                    }
                }
            }
            findViewById<TextView>(R.id.prompt_msg_1).text = sb.toString()
        }
    }

    companion object {

        /**
         * Puts both beans under the keys initView reads. CLEAR_TOP with SINGLE_TOP means that if
         * an instance is already in the task, the activities above it are closed and that instance
         * is reused instead of a new one being created.
         */
        fun start5(
                context: Context,
                residentInfoBean: ResidentInfoBean,
                signContractInfoBean: SignContractInfoBean
        ) {
            val intent = Intent(
                    context,
                    SignTheContractUpdateActivity::class.java
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("residentBean", residentInfoBean)
            intent.putExtra("signBean", signContractInfoBean)
            context.startActivity(intent)
        }
    }
}
