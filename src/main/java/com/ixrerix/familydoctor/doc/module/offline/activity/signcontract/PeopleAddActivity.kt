/*
 * Lets a doctor complete and save a resident's record offline. It starts from the name,
 * certificate and optional ID-card photo that start passes in and initData reads. When the
 * certificate carries a valid 18-digit ID number, sex and birth date are taken from it and later
 * checked against the form. If no address is known, one AMap location fix fills it in once
 * permissions are granted. Nation, insurance type and disability options come from locally stored
 * choice lists, and photos are chosen through one shared picture fragment that is told apart by
 * tag and request code. On submit, addPeople validates the form, validatePhotos picks the photos,
 * and compressPhoto encodes them to Base64 on a worker thread and inserts a ResidentInfoBean
 * unless one with the same certificate number already exists.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.signcontract

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Parcelable
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSONArray
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import unnamed.DatePickDialog
import com.netease.nim.uikit.common.util.sys.TimeUtil
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.DisabillityOptionBean
import com.ixrerix.familydoctor.doc.bean.IDCardBean
import com.ixrerix.familydoctor.doc.bean.ResidentInfoBean
import com.ixrerix.familydoctor.doc.bean.TypeBean
import com.ixrerix.familydoctor.doc.dao.ChoiceConditionDao
import com.ixrerix.familydoctor.doc.dao.ResidentInfoDao
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.widget.searchview.pic.SelectPictureFragment

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_add_people.*

import top.zibin.luban.Luban

import unnamed.ApiConfig
import unnamed.BeanFactory
import unnamed.CallServer
import unnamed.DateUtils
import unnamed.IdCardValidator
import unnamed.LoadingDialog
import unnamed.LocationUtils
import unnamed.OnHideAnimationEndListener
import unnamed.OnSelectListener
import unnamed.PermissionCallback
import unnamed.PermissionManage
import unnamed.AppLog
import unnamed.SnackbarUtils
import unnamed.ToastUtils
import unnamed.UserSession
import org.greenrobot.eventbus.Subscribe
import uk.co.senab.photoview.PhotoViewAttacher
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import unnamed.OnSureListener
import unnamed.DatePickType

class PeopleAddActivity : BaseActivity() {
    /**
     * Created once in initView and reused for both the ID-card and the medical-card image. Each
     * picker call passes a tag or request code, so the callbacks registered in setListener know
     * which image is meant.
     */
    private var selectPictureFragment: SelectPictureFragment? = null
    /**
     * Created in initData only when the address field is still empty. The location helpers
     * therefore check it for null or use safe calls.
     */
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    /**
     * 定位进度条
     */
    private var locationProgress: LoadingDialog? = null
    /**
     * Path of the chosen ID-card photo. It is seeded from the start intent and then replaced or
     * cleared by the picture callbacks. Null or empty means no photo, which blocks saving outside
     * the CODE_PREFIX_44 region.
     */
    private var compressIdCardPath: String? = null
    /**
     * Builders and dialogs are kept so a second tap reuses the builder and does not open a second
     * copy while one is still showing.
     */
    private var nationBuilder: AlertDialog.Builder? = null
    private var nationAlertDialog: AlertDialog? = null
    private var medicalInsuranceAlertDialog: AlertDialog? = null
    private var medicalInsuranceBuilder: AlertDialog.Builder? = null
    /**
     * Free-text field of the disability dialog. It is re-bound each time showCjqkDialog inflates a
     * new view.
     */
    private var etPeopleInputCjqk: EditText? = null
    /**
     * Birth date parsed from the ID number in initData. When set, the date picker opens on it.
     */
    private var birthDate: Date? = null

    /**
     * Identity fields copied from the start intent. idCard is also the key for the duplicate check
     * when saving, and the sex and birth-date checks read it.
     */
    private var name = ""
    private var idCard = ""
    private var certificateName = ""
    private var certificateCode = ""
    /**
     * Card data from the start intent, used only to prefill the address. initData replaces it,
     * possibly with null.
     */
    private var idCardInfo: IDCardBean.CardsBean? = IDCardBean.CardsBean()

    override fun initTitleBar() {
        this.initToolbar()
    }

    override fun initView() {
        // The fragment is created here, and its callbacks are registered in setListener.
        selectPictureFragment = SelectPictureFragment.newInstance(true)
    }

    override fun setListener() {
        date_of_birth.setOnClickListener { showDatePicker() }
        tv_medical_insurance_type.setOnClickListener { showMedicalInsuranceType() }
        tv_nation.setOnClickListener { showNationSelect() }
        tv_cjqk.setOnClickListener { showCjqkDialog() }
        // Opening the picker with the ivIdCard tag makes the callbacks below route camera, album,
        // preview and delete actions to the ID-card image.
        iv_id_card.setOnClickListener {
            if (selectPictureFragment != null)
                selectPictureFragment!!.show(supportFragmentManager, ivIdCard)
        }
        tv_id_card_demo.setOnClickListener { showDemoPhoto("证件照片面", "证件有照片的一面，请横屏拍照，需要拍得清楚，能够通过机器识别。请尽量让证件照片占满手机屏幕。", R.mipmap.id_card_demo) }
        iv_medical_card.setOnClickListener {
            if (selectPictureFragment != null) {
                selectPictureFragment!!.show(supportFragmentManager, ivMedicalCard)
            }
        }
        tv_medical_demo.setOnClickListener { showDemoPhoto("医保卡照片面", "医保卡有照片的一面，请横屏拍照，需要拍得清楚，能够通过机器识别。请尽量让证件照片占满手机屏幕。", R.mipmap.medical_demo) }
        bt_add_people.setOnClickListener { addPeople() }
        et_medical_insurance_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Each change first shows the medical-card block and shrinks both card frames to
            // 180x120 dp. The check below then hides the block again and restores the ID-card
            // frame to 243x153 dp when the field is empty. The block is therefore visible only
            // while the insurance number has text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    ll_medical_card.visibility = View.VISIBLE
                    val params = cv_medical_card.layoutParams
                    params.width = dp(180)
                    params.height = dp(120)
                    cv_medical_card.layoutParams = params

                    val paramsIdcard = cv_id_card.layoutParams
                    paramsIdcard.width = dp(180)
                    paramsIdcard.height = dp(120)
                    cv_id_card.layoutParams = paramsIdcard
                }
                if (TextUtils.isEmpty(et_medical_insurance_number.text)) {
                    ll_medical_card.visibility = View.GONE


                    val params = cv_id_card.layoutParams
                    params.width = dp(243)
                    params.height = dp(153)
                    cv_id_card.layoutParams = params
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        if (selectPictureFragment != null) {
            // Every callback identifies its target by tag (ivIdCard or ivMedicalCard) or by
            // request code (102 or 103). Any other value ends in a generic error hint shown after
            // the picker closes.
            selectPictureFragment!!.setOnSelcectClickListener(object : OnSelectListener {

                // An empty result means the selection was cleared: the image goes back to the
                // camera icon and its path to null. Otherwise only the first path is kept and
                // shown. Later validation reads these paths.
                override fun dataListener(requestCode: Int, list: ArrayList<String>) {
                    AppLog.verbose("dataListener回调：" + requestCode)
                    if (list.isEmpty()) {
                        if (requestCode == requestCodePhotoIdcard) {
                            iv_id_card.setImageResource(R.drawable.action_camera)
                            compressIdCardPath = null
                        } else if (requestCode == requestCodePhotoMedical) {
                            iv_medical_card.setImageResource(R.drawable.action_camera)
                            medicalCardPath = null
                        } else {
                            dismiss(R.string.data_error_try_again)
                        }
                    } else {
                        AppLog.verbose(list.toString())
                        if (requestCode == requestCodePhotoIdcard) {
                            compressIdCardPath = list[0]
                            loadImage(iv_id_card, compressIdCardPath!!)
                            // A newly chosen ID-card photo resets this flag.
                            isValidIDCard = false
                        } else if (requestCode == requestCodePhotoMedical) {
                            medicalCardPath = list[0]
                            loadImage(iv_medical_card, medicalCardPath!!)
                        } else {
                            dismiss(R.string.data_error_try_again)
                        }
                    }
                }

                // Previews the current photo only if its file still exists. A vanished file resets
                // the image and path, so validation cannot pick up a stale path.
                override fun onCheckClick(tag: String?) {
                    if (!TextUtils.isEmpty(tag)) {
                        AppLog.verbose("onCheckClick回调：" + tag!!)
                        val imageList = ArrayList<String>()
                        if (tag == ivIdCard) {
                            if (!TextUtils.isEmpty(compressIdCardPath)) {
                                val file = File(compressIdCardPath!!)
                                if (file.exists() && file.isFile) {
                                    imageList.add(compressIdCardPath!!)
                                    selectPictureFragment?.previewImage(requestCodePhotoIdcard, imageList, 0, true)
                                } else {
                                    iv_id_card.setImageResource(R.drawable.action_camera)
                                    compressIdCardPath = null
                                    dismiss(R.string.please_select_photo)
                                }
                            } else {
                                dismiss(R.string.please_select_photo)
                            }
                        } else if (tag == ivMedicalCard) {
                            if (!TextUtils.isEmpty(medicalCardPath)) {
                                val file = File(medicalCardPath!!)
                                if (file.exists() && file.isFile) {
                                    imageList.add(medicalCardPath!!)
                                    selectPictureFragment?.previewImage(requestCodePhotoMedical, imageList, 0, true)
                                } else {
                                    iv_medical_card.setImageResource(R.drawable.action_camera)
                                    medicalCardPath = null
                                    dismiss(R.string.please_select_photo)
                                }
                            } else {
                                dismiss(R.string.please_select_photo)
                            }
                        } else {
                            dismiss(R.string.data_error_try_again)
                        }
                    }
                }

                // Opens the album with the current photo preselected when its file exists, and
                // with an empty list otherwise.
                override fun onSelectClick(tag: String?) {
                    if (!TextUtils.isEmpty(tag)) {
                        AppLog.verbose("onSelectClick回调：" + tag!!)
                        val imageList = ArrayList<String>()
                        if (tag == ivIdCard) {
                            if (!TextUtils.isEmpty(compressIdCardPath)) {
                                val file = File(compressIdCardPath!!)
                                if (file.exists() && file.isFile) {
                                    imageList.add(compressIdCardPath!!)
                                }
                            }
                            selectPictureFragment?.fromAlbum(requestCodePhotoIdcard, imageList, 1, 3)
                        } else if (tag == ivMedicalCard) {
                            if (!TextUtils.isEmpty(medicalCardPath)) {
                                val file = File(medicalCardPath!!)
                                if (file.exists() && file.isFile) {
                                    imageList.add(medicalCardPath!!)
                                }
                            }
                            selectPictureFragment?.fromAlbum(requestCodePhotoMedical, imageList, 1, 3)
                        } else {
                            dismiss(R.string.data_error_try_again)
                        }
                    }
                }

                // Starts the camera with the request code that matches the tag, so dataListener
                // later stores the shot in the right path.
                override fun onCameraClick(tag: String?) {
                    if (!TextUtils.isEmpty(tag)) {
                        if (tag == ivIdCard) {
                            selectPictureFragment?.showCamera(requestCodePhotoIdcard)
                        } else if (tag == ivMedicalCard) {
                            selectPictureFragment?.showCamera(requestCodePhotoMedical)
                        } else {
                            dismiss(R.string.data_error_try_again)
                        }
                    } else {
                        dismiss(R.string.data_error_try_again)
                    }
                }

                // The picker is hidden first, and the photo is cleared only once the hide
                // animation ends. With no photo selected, a hint is shown instead.
                override fun delectClick(tag: String?) {
                    if (!TextUtils.isEmpty(tag)) {
                        selectPictureFragment?.dismiss(object : OnHideAnimationEndListener {
                            override fun onSHideAnimationEnd() {
                                if (tag == ivIdCard) {
                                    if (TextUtils.isEmpty(compressIdCardPath)) {
                                        showHint("请先选择照片")
                                    } else {
                                        compressIdCardPath = null
                                        iv_id_card.setImageResource(R.drawable.action_camera)
                                    }
                                } else if (tag == ivMedicalCard) {
                                    if (TextUtils.isEmpty(medicalCardPath)) {
                                        showHint("请先选择照片")
                                    } else {
                                        medicalCardPath = null
                                        iv_medical_card.setImageResource(R.drawable.action_camera)
                                    }
                                }
                            }

                        })
                    }
                }

                // Hides the picker and shows the message only after the hide animation finishes,
                // so the hint appears once the picker is gone.
                private fun dismiss(@StringRes res: Int) {
                    selectPictureFragment?.dismiss(object : OnHideAnimationEndListener {
                        override fun onSHideAnimationEnd() {
                            showHint(res)
                        }
                    })
                }
            })
        }
    }

    /**
     * Reads and validates the form, and only then moves on to the photos; nothing is saved here.
     * compressPhoto reads the same fields again later instead of receiving these values.
     */
    private fun addPeople() {
        val strPeoplePhone = et_people_phone.text.toString().trim()
        val strPeopleAddress = et_people__address.text.toString().trim()
        val strDateOfBirth = date_of_birth.text.toString().trim()
        val strMedicalName = tv_medical_insurance_type.text.toString().trim()
        val strMedicalNumber = et_medical_insurance_number.text.toString().trim()
        if (validateAddPeople(nation, strDateOfBirth, strPeoplePhone, strPeopleAddress, strMedicalName, strMedicalNumber)) {
            ToastUtils.debugToastNoContext("验证通过")
            validatePhotos()
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing one snackbar or hint
     * and returning false. The sex checks compare the radio choice with the parity in defaultSex:
     * odd requires the man button, even the woman button. For the residence booklet they also
     * require an 18-character idCard; for the ID card they depend on the certificate code alone.
     */
    private fun validateAddPeople(nation: Int, dateOfBirth: String, phone: String, address: String, medicalInsuranceName: String, medicalInsuranceNumber: String): Boolean {
        if ("Parameter.Certificate.IDCard" == certificateCode && defaultSex % 2 == 1) {
            if (rg_people_sex.checkedRadioButtonId != R.id.rb_people_man) {
                SnackbarUtils.showLongSnackbar(rg_people_sex, "性别与证件上的不一致，请重新选择")
                return false
            }
        }

        if ("Parameter.Certificate.IDCard" == certificateCode && defaultSex % 2 == 0) {
            if (rg_people_sex.checkedRadioButtonId != R.id.rb_people_woman) {
                SnackbarUtils.showLongSnackbar(rg_people_sex, "性别与证件上的不一致，请重新选择")
                return false
            }
        }
        if (!TextUtils.isEmpty(idCard) && idCard.length == 18 && "Parameter.Certificate.ResidenceBooklet" == certificateCode && defaultSex % 2 == 1) {
            if (rg_people_sex.checkedRadioButtonId != R.id.rb_people_man) {
                SnackbarUtils.showLongSnackbar(rg_people_sex, "性别与证件上的不一致，请重新选择")
                return false
            }
        }


        if (!TextUtils.isEmpty(idCard) && idCard.length == 18 && "Parameter.Certificate.ResidenceBooklet" == certificateCode && defaultSex % 2 == 0) {
            if (rg_people_sex.checkedRadioButtonId != R.id.rb_people_woman) {
                SnackbarUtils.showLongSnackbar(rg_people_sex, "性别与证件上的不一致，请重新选择")
                return false
            }
        }

        // An empty birth date shows a snackbar whose action reopens the date picker.
        if (TextUtils.isEmpty(dateOfBirth)) {
            Snackbar.make(date_of_birth, "请选择出生年月", Snackbar.LENGTH_LONG)
                    .setAction("确定选择", object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            showDatePicker()
                        }
                    })
                    .show()
            return false
        }

        // defaultDateOfBirth is set only when initData parsed a valid 18-digit number, so for
        // other inputs this comparison is skipped. Both sides are yyyy-MM-dd, e.g. 1990-01-15 from
        // the ID against the picker's text.
        if (!TextUtils.isEmpty(defaultDateOfBirth) && "Parameter.Certificate.IDCard" == certificateCode && dateOfBirth != defaultDateOfBirth) {
            Snackbar.make(date_of_birth, "出生日期和证件不一致", Snackbar.LENGTH_LONG)
                    .setAction("重新选择", object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            showDatePicker()
                        }
                    })
                    .show()
            return false
        }

        if (!TextUtils.isEmpty(defaultDateOfBirth) && "Parameter.Certificate.ResidenceBooklet" == certificateCode && dateOfBirth != defaultDateOfBirth) {
            Snackbar.make(date_of_birth, "出生日期和证件不一致", Snackbar.LENGTH_LONG)
                    .setAction("重新选择", object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            showDatePicker()
                        }
                    })
                    .show()
            return false
        }

        // -1 is the initial value of nation and means none was picked. The action reopens the
        // nation list.
        if (nation == -1) {
            Snackbar.make(date_of_birth, "请选择民族", Snackbar.LENGTH_LONG)
                    .setAction(R.string.button_positive, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            showNationSelect()
                        }
                    })
                    .show()
            return false
        }
        if (TextUtils.isEmpty(phone)) {
            SnackbarUtils.showLongSnackbar(rg_people_sex, "请输入联系电话")
            return false
        }

        // Insurance type and number must be given together; either one without the other fails.
        if (!TextUtils.isEmpty(medicalInsuranceName) && TextUtils.isEmpty(medicalInsuranceNumber)) {
            SnackbarUtils.showLongSnackbar(rg_people_sex, "请输入医保卡号")
            return false
        }

        if (TextUtils.isEmpty(medicalInsuranceName) && !TextUtils.isEmpty(medicalInsuranceNumber)) {
            Snackbar.make(date_of_birth, "请选择医保类型", Snackbar.LENGTH_LONG)
                    .setAction(R.string.button_positive, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            showMedicalInsuranceType()
                        }
                    })
                    .show()
            return false
        }

        if (TextUtils.isEmpty(address)) {
            SnackbarUtils.showLongSnackbar(rg_people_sex, "请输入现住址")
            return false
        }

        // Outside the CODE_PREFIX_44 region an ID-card photo path is required. In that region the
        // form may pass without one.
        if (TextUtils.isEmpty(compressIdCardPath) && UserSession.region != ApiConfig.CODE_PREFIX_44) {
            showHint(R.string.please_select_photo)
            return false
        }
        return true
    }

    /**
     * Picks the photos to compress. The ID card always comes first, because compressPhoto maps
     * result index 0 to the ID card and index 1 to the medical card. Without an ID-card photo, the
     * CODE_PREFIX_44 region compresses an empty list. With only an ID card, one file is
     * compressed. With both, the medical card is added only when an insurance number is typed. If
     * any listed file no longer exists, the select-photo hint is shown instead.
     */
    private fun validatePhotos() {
        if (TextUtils.isEmpty(compressIdCardPath)) {
            if (UserSession.region == ApiConfig.CODE_PREFIX_44) {
                compressPhoto()
            } else {
                showHint(R.string.please_select_photo)
            }
        } else if (!TextUtils.isEmpty(compressIdCardPath) && TextUtils.isEmpty(medicalCardPath)) {
            val compressFile = File(compressIdCardPath!!)
            if (compressFile.exists() && compressFile.isFile) {
                compressPhoto(compressIdCardPath!!)
            } else {
                showHint(R.string.please_select_photo)
            }
        } else if (!TextUtils.isEmpty(medicalCardPath) && !TextUtils.isEmpty(compressIdCardPath)) {
            val medicalFile = File(medicalCardPath!!)
            val compressIdFile = File(compressIdCardPath!!)
            if (medicalFile.exists() && medicalFile.isFile && compressIdFile.exists() && compressIdFile.isFile) {
                if (TextUtils.isEmpty(et_medical_insurance_number.text)) {
                    compressPhoto(compressIdCardPath!!)
                } else {
                    compressPhoto(compressIdCardPath!!, medicalCardPath!!)
                }
            } else {
                showHint(R.string.please_select_photo)
            }
        }
    }

    /**
     * Base64 of the compressed ID-card and medical-card photos, filled by compressPhoto and
     * written into the saved bean. A run that compresses fewer files leaves the other field with
     * its earlier value, which is null on the first save.
     */
    private var idCardPhoto: String? = null
    private var medicalCardPhoto: String? = null
    /**
     * Compresses on a background thread, then switches to the UI thread to encode the files, read
     * the form again and insert the record. The loading dialog cannot be cancelled by the user and
     * is dismissed on both the success and the IOException path.
     */
    private fun compressPhoto(vararg sourceList: String) {
        val sources = listOf(*sourceList)
        val loading = LoadingDialog(this@PeopleAddActivity, "正在压缩照片...", false)
        loading.show()
        Thread(Runnable {
            kotlin.run {
                try {
                    // Compressed copies go to the app-private photo directory. ignoreBy(100) keeps
                    // files of 100 KB or less as they are.
                    val photoDirPath = getDir("photo", Context.MODE_PRIVATE)
                    val result = Luban.with(this@PeopleAddActivity)
                            .load(sources)
                            .ignoreBy(100)
                            .setTargetDir(photoDirPath.absolutePath)
                            .get()
                    this@PeopleAddActivity.runOnUiThread(Runnable {
                        if (loading.isShowing) loading.dismiss()
                        // Results are matched by position: the first file becomes idCardPhoto and
                        // the second medicalCardPhoto. The source order set in validatePhotos
                        // therefore decides which is which.
                        var index = 0
                        for (file in result) {
                            when (index) {
                                0 -> {
                                    idCardPhoto = imageToBase64(file.absolutePath)
                                }
                                1 -> {
                                    medicalCardPhoto = imageToBase64(file.absolutePath)
                                }
                            }
                            AppLog.info(file.absolutePath)
                            index++
                        }

                        val strPeoplePhone = et_people_phone.text.toString().trim()
                        val strPeopleAddress = et_people__address.text.toString().trim()
                        val strDateOfBirth = date_of_birth.text.toString().trim()
                        val strMedicalName = tv_medical_insurance_type.text.toString().trim()
                        val strMedicalNumber = et_medical_insurance_number.text.toString().trim()
                        val strHealthArchivesNumber = et_health_archives.text.toString().trim()
                        val strDisabilityGroups = tv_cjqk.text.toString().trim()
                        val doctorId = UserSession.uid
                        val currentDate = TimeUtil.getNowDatetime().toString()
                        // Sex is stored as 1 for the man button and 2 for anything else.
                        val sex = if (rg_people_sex.checkedRadioButtonId == R.id.rb_people_man) 1 else 2
                        // An existing resident with the same certificateNumber blocks a second
                        // insert, and only a debug toast reports it. Saving the same person twice
                        // therefore keeps the first record.
                        val residentInfockBean = BeanFactory.createInstanceWithContext(ResidentInfoDao::class.java, this@PeopleAddActivity).getById("certificateNumber", idCard) as ResidentInfoBean?
                        if (residentInfockBean != null) {
                            ToastUtils.debugToastNoContext("数据已经保存过了")
                        } else {
                            val residentInfoBean = ResidentInfoBean(doctorId, name, certificateName, idCard, sex, strDateOfBirth, nationName, strPeopleAddress, strPeoplePhone, strHealthArchivesNumber, strMedicalName, strMedicalNumber, strDisabilityGroups, idCardPhoto, medicalCardPhoto, currentDate, 0)
                            val resultBoolean = BeanFactory.createInstanceWithContext(ResidentInfoDao::class.java, this@PeopleAddActivity).insert(residentInfoBean)
                            // On success the user may go straight to SignTheContractActivity with
                            // the new bean. Cancel stays on this screen.
                            if (resultBoolean) {
                                AlertDialog
                                        .Builder(this@PeopleAddActivity)
                                        .setCancelable(false)
                                        .setTitle(R.string.hint_title)
                                        .setMessage("保存成功，是否打开签约！")
                                        .setPositiveButton(R.string.button_positive, object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                                SignTheContractActivity.start(this@PeopleAddActivity, residentInfoBean)
                                            }

                                        })
                                        .setNegativeButton(R.string.button_cancel, null)
                                        .show()
                            } else {
                                ToastUtils.debugToastNoContext("保存失败！")
                            }
                        }
                    })
                } catch (e: IOException) {
                    e.printStackTrace()
                    if (loading.isShowing) {
                        loading.dismiss()
                    }
                    showHint("压缩照片时出错")
                }
            }
        }).start()
    }

    /**
     * Reads the whole file into one buffer sized by available() and returns it Base64-encoded.
     * With the DEFAULT flag the text contains line breaks. An empty path returns null, and use
     * closes the stream even when reading throws.
     */
    private fun imageToBase64(path: String): String? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        FileInputStream(path).use { input ->
            val data = ByteArray(input.available())
            input.read(data)
            return Base64.encodeToString(data, Base64.DEFAULT)
        }
    }

    /**
     * Shows an example photo with its title and instructions in a dialog. PhotoViewAttacher makes
     * the image zoomable by gesture.
     */
    private fun showDemoPhoto(title: String, message: String, @DrawableRes demoPhoto: Int) {
        val alertDialog = AlertDialog.Builder(this)
        val image = ImageView(this)
        PhotoViewAttacher(image)
        image.setImageDrawable(ContextCompat.getDrawable(this, demoPhoto))
        alertDialog.setView(image)
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.show()
    }

    /**
     * Loads a local file as a center-cropped bitmap, with the default image as placeholder and on
     * error. An exception thrown at once by the Glide call becomes a toast instead of a crash.
     */
    private fun loadImage(view: ImageView, path: String) {
        try {
            Glide.with(this)
                    .asBitmap()
                    .apply(RequestOptions().centerCrop()
                            .placeholder(R.drawable.nim_image_default)
                            .error(R.drawable.nim_image_default))
                    .load(File(path))
                    .into(view)
        } catch (e: Exception) {
            ToastUtils.showMessage(APP.context, "显示图片失败，请重试")
        }
    }

    /**
     * The dialog is built once and kept, so the start date and year range from the ID card apply
     * only on the first call. Every call sets the maximum date to the server time and replaces the
     * listener. The listener writes the picked date as yyyy-MM-dd, e.g. 1990-01-15, the format
     * validateAddPeople compares against.
     */
    private fun showDatePicker() {
        if (pickTimeDialog == null) {
            pickTimeDialog = DatePickDialog(this)
            pickTimeDialog!!.setYearLimit(100)
            if (birthDate != null) {
                pickTimeDialog!!.setStartDate(birthDate)
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = birthDate!!.time
                val yearLimitMax = DateUtils.getYearsSince(calendar[Calendar.YEAR])
                pickTimeDialog!!.setYearRange(100, yearLimitMax, false)
            }
            pickTimeDialog!!.setTitle("选择出生日期")
            pickTimeDialog!!.setType(DatePickType.TYPE_YMD)
            pickTimeDialog!!.setCancelable(false)
        }
        pickTimeDialog!!.setMaxDate(UserSession.serverTime)
        pickTimeDialog!!.setOnSureListener(object : OnSureListener {
            override fun onSure(date: Date?) {
                val pattern = "yyyy-MM-dd"
                val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
                val datetime = simpleDateFormat.format(date)
                date_of_birth.text = datetime
            }

        })
        if (!pickTimeDialog!!.isShowing) {
            pickTimeDialog!!.show()
        }
    }

    /**
     * Reads choice list type 2 from the offline store as a JSON array of TypeBean.DataBean;
     * without it only a debug toast appears. The builder is reused but gets fresh items on each
     * call.
     */
    private fun showMedicalInsuranceType() {
        val choiceConditionBean = BeanFactory.createInstanceWithContext(ChoiceConditionDao::class.java, this).getById("type", 2)
        if (choiceConditionBean != null) {
            val dataBean = JSONArray.parseArray(choiceConditionBean.data, TypeBean.DataBean::class.java)
            val nameArray = arrayListOf<String>()
            for (data in dataBean) {
                nameArray.add(data.name)
            }
            val strNameArray = nameArray.toTypedArray()
            if (medicalInsuranceBuilder == null) {
                medicalInsuranceBuilder = AlertDialog.Builder(this)
                medicalInsuranceBuilder?.setTitle("选择医保类型：")
            }
            // Shown as checkboxes but used as a single choice: the first tap applies that item and
            // dismisses the dialog. An item with id -1 clears the field instead of showing its
            // name.
            medicalInsuranceBuilder!!.setMultiChoiceItems(strNameArray, null, object : DialogInterface.OnMultiChoiceClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
                    val data = dataBean[which]
                    if (data.id == -1) {
                        tv_medical_insurance_type.text = ""
                    } else {
                        tv_medical_insurance_type.text = data.name
                    }
                    if (medicalInsuranceAlertDialog != null) {
                        medicalInsuranceAlertDialog!!.dismiss()
                    }
                }

            })
            // builder.show() creates a new dialog each time, so it is called only when none is
            // visible.
            if (medicalInsuranceAlertDialog == null || !medicalInsuranceAlertDialog!!.isShowing) {
                medicalInsuranceAlertDialog = medicalInsuranceBuilder?.show()
            }
        } else {
            ToastUtils.debugToastNoContext("请先更新离线数据！")
        }
    }

    /**
     * Reads choice list type 1. The tapped item's id goes to nation, which validateAddPeople
     * checks against -1, and its name goes to nationName, which is saved with the resident.
     */
    private fun showNationSelect() {
        val choiceConditionBean = BeanFactory.createInstanceWithContext(ChoiceConditionDao::class.java, this).getById("type", 1)
        if (choiceConditionBean != null) {
            val dataBean = JSONArray.parseArray(choiceConditionBean.data, TypeBean.DataBean::class.java)
            val nameArray = arrayListOf<String>()
            for (data in dataBean) {
                nameArray.add(data.name)
            }
            val strNameArray = nameArray.toTypedArray()
            if (nationBuilder == null) {
                nationBuilder = AlertDialog.Builder(this)
                nationBuilder?.setTitle("选择民族：")
            }
            nationBuilder!!.setMultiChoiceItems(strNameArray, null, object : DialogInterface.OnMultiChoiceClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
                    val data = dataBean[which]
                    nation = data.id
                    nationName = data.name
                    tv_nation.text = data.name
                    if (nationAlertDialog != null) {
                        nationAlertDialog!!.dismiss()
                    }
                }

            })
            if (nationAlertDialog == null || !nationAlertDialog!!.isShowing) {
                nationAlertDialog = nationBuilder?.show()
            }
        } else {
            ToastUtils.debugToastNoContext("请先更新离线数据！")
        }
    }

    /**
     * Disability options loaded in initData from choice list type 3. Their select flags carry the
     * user's choices from one opening of the dialog to the next.
     */
    private val data = arrayListOf<DisabillityOptionBean.DataBean.OptionsListBean>()
    /**
     * Reused buffer for the summary shown in tv_cjqk, emptied before each rebuild.
     */
    private var cjqkBuilder = StringBuilder()
    /**
     * Last free-text disability entry, put back into the dialog when it reopens.
     */
    private var inputContent = ""
    /**
     * Checkboxes of the open dialog, in the same order as data.
     */
    private val checkboxes = arrayListOf<CheckBox>()
    /**
     * 残疾情况
     */
    private fun showCjqkDialog() {
        // The list is rebuilt from scratch on every opening, so index i in checkboxes always
        // matches data[i] for the confirm handler.
        checkboxes.clear()
        val view = layoutInflater.inflate(R.layout.dialog_select_disability_groups, null)
        etPeopleInputCjqk = view.findViewById<View>(R.id.et_people_input_cjqk) as EditText
        val builder = AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("残疾情况")
                .setCancelable(false)
        if (!TextUtils.isEmpty(inputContent)) {
            etPeopleInputCjqk?.setText(inputContent)
        }
        val choices = view.findViewById<LinearLayout>(R.id.ll_add_disability)
        data.forEach { bean ->
            val itemView = layoutInflater.inflate(R.layout.dialog_select_disability_groups_item, null) as LinearLayout
            val cbSelect = itemView.findViewById<CheckBox>(R.id.cb_select)
            if (bean.select) {
                cbSelect.isChecked = true
            }
            checkboxes.add(cbSelect)
            val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = bean.name
            choices.addView(itemView)
            // Options not marked changeable are greyed out and their checkbox cannot be toggled,
            // so their select state stays as loaded.
            if (bean.changeable) {
                cbSelect.isClickable = true
                tvTitle.setTextColor(getColorR(R.color.black))
                tvTitle.setOnClickListener(null)
            } else {
                tvTitle.setTextColor(getColorR(R.color.color_grey_888888))
                cbSelect.isClickable = false
                // 不可修改的选项，点击标题不做处理
                tvTitle.setOnClickListener { }
            }
        }
        builder.setView(view)
                .setPositiveButton(R.string.button_positive, object : DialogInterface.OnClickListener {
                    // Copies each checkbox state back to data by index. It then builds the summary
                    // from the selected names, each followed by two spaces, adds the free text,
                    // and trims the result. With A and B selected and text C this gives "A  B  C";
                    // with nothing selected and no text it is empty. Cancel leaves data and the
                    // summary unchanged.
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        checkboxes.forEachIndexed { index, checkbox ->
                            data[index].select = checkbox.isChecked
                        }
                        inputContent = etPeopleInputCjqk?.text.toString().trim()
                        cjqkBuilder.delete(0, cjqkBuilder.toString().length)
                        data.filter {
                            it.select
                        }.forEach {
                            cjqkBuilder.append(it.name)
                                    .append("  ")
                        }
                        cjqkBuilder.append(inputContent)
                        tv_cjqk.text = cjqkBuilder
                                .toString()
                                .trim()
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
        builder.show()
    }

    /**
     * Back asks for confirmation first, and only the positive button finishes the activity.
     */
    override fun onBackPressed() {
        AlertDialog
                .Builder(this)
                .setCancelable(false)
                .setTitle(R.string.hint_title)
                .setMessage(R.string.message_validatecode_hint)
                .setPositiveButton(R.string.button_positive, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        finish()
                    }

                })
                .setNegativeButton(R.string.button_cancel, null)
                .show()
    }

    /**
     * Only the granted callback is overridden, so location starts only after the requested
     * permissions are granted.
     */
    private fun requestBasicPermission(vararg permissions: String) {
        PermissionManage.instance.requestForActivity(this, object : PermissionCallback() {
            override fun onGranted(permissions: List<String>) {
                ToastUtils.debugMessage(APP.context, "获取权限成功")
                startLocation()
            }

        }, null, *permissions)
    }


    /**
     * 创建AMap定位参数
     *
     * @return 定位参数实例
     */
    private fun createLocationOption(): AMapLocationClientOption {
        // 初始化定位参数
        val option = AMapLocationClientOption()
        // 设置定位模式为高精度模式
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // GPS is tried first within the high-accuracy mode.
        option.isGpsFirst = true
        // 设置网络请求超时时间
        option.httpTimeOut = 30000
        // 设置定位间隔，单位毫秒
        option.interval = 10000
        // An address is requested because onLocationChanged copies aMapLocation.address into the
        // address field.
        option.isNeedAddress = true
        // 设置是否单次定位
        option.isOnceLocation = false
        // 设置是否等待wifi刷新
        option.isOnceLocationLatest = false
        // 设置定位协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
        // 设置是否开启传感器
        option.isSensorEnable = false
        // 设置是否开启wifi扫描
        option.isWifiScan = true
        // 设置是否使用缓存策略
        option.isLocationCacheEnable = false
        // 设置是否使用模拟位置，用于测试
        option.isMockEnable = false
        // These later assignments override the earlier false values. The client therefore makes a
        // single fix and waits for the latest one, rather than repeating every 10 s.
        option.isOnceLocation = true
        option.isOnceLocationLatest = true
        return option
    }

    /**
     * Reapplies the option and starts the fix. The progress dialog cannot be cancelled by the user
     * and stays up until stopLocation runs from the listener or from onDestroy.
     */
    private fun startLocation() {
        locationProgress = LoadingDialog(this@PeopleAddActivity, "正在获取住址", false)
        locationProgress?.show()

        locationClient?.setLocationOption(locationOption)
        //启动定位
        locationClient?.startLocation()
    }

    /**
     * Dismisses the progress dialog and halts location requests. The listener calls it on every
     * outcome.
     */
    private fun stopLocation() {
        if (locationProgress != null) {
            locationProgress!!.dismiss()
        }
        if (locationClient != null) {
            //停止定位
            locationClient!!.stopLocation()
        }
    }

    /**
     * Releases the client and clears both fields, so later null checks treat location as unused.
     */
    private fun destroyLocation() {
        if (locationClient != null) {
            locationClient!!.onDestroy()
            locationClient = null
            locationOption = null
        }
    }

    /**
     * errorCode 0 means success and fills the address. Every branch calls stopLocation, so the
     * progress dialog closes whether the fix succeeds, fails with a code, or arrives null.
     */
    internal var locationListener: AMapLocationListener = object : AMapLocationListener {
        override fun onLocationChanged(aMapLocation: AMapLocation?) {
            if (aMapLocation != null) {
                if (aMapLocation.errorCode == 0) {
                    SnackbarUtils.showLongSnackbar(tv_cjqk, "定位成功")
                    et_people__address.setText(aMapLocation.address)
                    AppLog.info(LocationUtils.formatLocation(aMapLocation))
                    stopLocation()
                } else {
                    stopLocation()
                    SnackbarUtils.showLongSnackbar(tv_cjqk, "定位错误：" + aMapLocation.errorCode)
                    AppLog.info(LocationUtils.formatLocation(aMapLocation))
                }
            } else {
                stopLocation()
                SnackbarUtils.showLongSnackbar(tv_cjqk, "定位失败")
            }
        }
    }

    /**
     * Any posted string that contains the sign-success or affirm-success resource text closes this
     * screen.
     */
    @Subscribe
    fun onEventMainThread(msg: String) {
        if (!TextUtils.isEmpty(msg)
                && (msg.contains(resources.getString(R.string.sign_success)) || msg.contains(resources.getString(R.string.affirm_success)))) {
            this@PeopleAddActivity.finish()
        }
    }

    /**
     * Cancels the animator and any pending handler callback, clears UserSession.currentSign, and
     * cancels network requests tagged with TAG. It also stops and releases the location client if
     * one was created.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (valueAnimator != null) {
            valueAnimator?.removeAllUpdateListeners()
            valueAnimator?.removeAllListeners()
            valueAnimator?.cancel()
            valueAnimator = null
        }
        if (verificationCodeHandler != null && verificationCodeCallback != null) {
            verificationCodeHandler?.removeCallbacks(verificationCodeCallback)
        }
        UserSession.currentSign = ""
        CallServer.INSTANCE.cancelBySign(TAG)
        if (locationClient != null) {
            stopLocation()
            destroyLocation()
        }
        if (showProgressDialog != null && !showProgressDialog!!.isShowing) {
            showProgressDialog?.dismiss()
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_add_people
    }

    override fun registEventBus(): Boolean {
        return true
    }

    /**
     * Path of the chosen medical-card photo. Only the picture callbacks set it, so it starts null.
     */
    private var medicalCardPath: String? = null
    /**
     * Set true in initData for any certificate other than the ID card, and reset to false whenever
     * a new ID-card photo is chosen.
     */
    private var isValidIDCard = false
    /**
     * Birth date from the ID number as yyyy-MM-dd. It stays null unless initData parsed a valid
     * 18-digit number.
     */
    private var defaultDateOfBirth: String? = null
    /**
     * The 17th digit of the ID number: odd means man, even means woman. It stays 0 when no number
     * was parsed.
     */
    private var defaultSex = 0
    /**
     * Requires the extras written by start, since intent.extras!! throws if the activity was
     * launched without any. The address prefill runs before the empty-address check, so location
     * is set up only when no address came from the card data.
     */
    override fun initData() {
        name = intent.extras!!.getString(codeName, "")
        idCard = intent.extras!!.getString(codeIdCard, "")
        certificateName = intent.extras!!.getString(codeCertificateName, "")
        certificateCode = intent.extras!!.getString(codeCertificateCode, "")
        compressIdCardPath = intent.extras!!.getString(codeCompressIdCardPath, "")
        idCardInfo = intent.extras!!.getSerializable(codeIdCardInfo) as? IDCardBean.CardsBean
        // Any certificate other than the ID card counts as already valid.
        if ("Parameter.Certificate.IDCard" != certificateCode) {
            isValidIDCard = true
        }

        if (!TextUtils.isEmpty(compressIdCardPath)) {
            loadImage(iv_id_card, compressIdCardPath!!)
        }
        if (!TextUtils.isEmpty(medicalCardPath)) {
            loadImage(iv_medical_card, medicalCardPath!!)
        }
        if ("Parameter.Certificate.IDCard" == certificateCode || "Parameter.Certificate.ResidenceBooklet" == certificateCode) {
            if (idCardInfo != null) {
                et_people__address.setText(idCardInfo?.address)
            }
            try {
                // For an 18-digit number that IdCardValidator accepts, characters 7 to 14 give the
                // birth date and the 17th gives sex. For example, 19900115 there and 3 as the 17th
                // digit check the man button and show 1990-01-15. A parse failure is only logged,
                // and any values set before it remain.
                if (!TextUtils.isEmpty(idCard) && idCard.length == 18 && IdCardValidator.isValid(idCard)) {
                    val DATE_FORMAT = "yyyyMMdd"
                    val simpleDateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
                    birthDate = null
                    defaultSex = idCard.substring(16, 17).toInt()//奇数为男性，偶数为女性
                    rg_people_sex.check(if (defaultSex % 2 == 1) R.id.rb_people_man else R.id.rb_people_woman)
                    AppLog.info(if (defaultSex % 2 == 1) "选择：男" else "选择：女")
                    defaultDateOfBirth = idCard.substring(6, 14)//yyyyMMdd
                    birthDate = simpleDateFormat.parse(defaultDateOfBirth)
                    val dateformat = "yyyy-MM-dd"
                    defaultDateOfBirth = SimpleDateFormat(dateformat, Locale.getDefault()).format(birthDate)
                    AppLog.info("设置出生日期：$defaultDateOfBirth")
                    date_of_birth.text = defaultDateOfBirth
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Location is prepared only when the address field is empty; the permission grant then
        // starts it.
        val strPeopleAddress = et_people__address.text.toString()
        if (TextUtils.isEmpty(strPeopleAddress.trim())) {
            locationOption = createLocationOption()
            locationClient = AMapLocationClient(applicationContext)
            locationClient?.setLocationOption(locationOption)
            locationClient?.setLocationListener(locationListener)
            //权限请求
            requestBasicPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        }
        tv_people_name.text = name
        tv_people_certificate_type.text = certificateName
        tv_people_idcard.text = idCard

        // Disability options (type 3) are loaded once here. Without offline data the disability
        // dialog has no checkboxes.
        val choiceConditionBean = BeanFactory.createInstanceWithContext(ChoiceConditionDao::class.java, this).getById("type", 3)
        if (choiceConditionBean != null) {
            val dataBean = JSONArray.parseArray(choiceConditionBean.data, DisabillityOptionBean.DataBean.OptionsListBean::class.java)
            data.addAll(dataBean)
        } else {
            ToastUtils.debugToastNoContext("请先更新离线数据！")
        }
    }

    /**
     * Extra keys shared by start and initData; both sides must use the same keys.
     */
    companion object {
        private var codeName = "NAME"
        private var codeIdCard = "ID_CARD"
        private var codeCertificateName = "CERTIFICATE_NAME"
        private var codeCertificateCode = "CERTIFICATE_CODE"
        private var codeCompressIdCardPath = "COMPRESSID_CARD_PATH"
        private var codeIdCardInfo = "ID_CARD_INFOMATION"

        @JvmStatic
        fun start(context: Context, name: String, idCard: String, certificateName: String, certificateCode: String, compressIdCardPath: String?, bean: IDCardBean.CardsBean?) {
            val intent = Intent(context, PeopleAddActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(codeName, name)
            intent.putExtra(codeIdCard, idCard)
            intent.putExtra(codeCertificateName, certificateName)
            intent.putExtra(codeCertificateCode, certificateCode)
            intent.putExtra(codeCompressIdCardPath, compressIdCardPath)
            intent.putExtra(codeIdCardInfo, bean as Parcelable?)
            context.startActivity(intent)
        }
    }

    private var valueAnimator: ValueAnimator? = null
    private var verificationCodeHandler: Handler? = null
    private var verificationCodeCallback: Runnable? = null
    /**
     * Created lazily by showDatePicker and reused for the life of the activity.
     */
    private var pickTimeDialog: DatePickDialog? = null
    /**
     * -1 until a nation is chosen; validateAddPeople rejects -1.
     */
    private var nation: Int = -1
    private var nationName = ""
    //图片
    private val requestCodePhotoIdcard = 102
    /**
     * Request code for the medical card. dataListener and the preview and album calls tell the two
     * images apart by 102 versus 103.
     */
    private val requestCodePhotoMedical = 103
    /**
     * Tags given to the picture fragment's show call and returned in the click callbacks, so each
     * callback knows which image view opened the picker.
     */
    private val ivIdCard = "IV_IDCARD"
    private val ivMedicalCard = "IV_MEDICAL"

    private var showProgressDialog: LoadingDialog? = null


    /**
     * Converts dp to pixels using the screen density, truncating the fraction. At density 2.0,
     * dp(180) is 360 and dp(243) is 486.
     */
    private fun dp(value: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
    }
}
