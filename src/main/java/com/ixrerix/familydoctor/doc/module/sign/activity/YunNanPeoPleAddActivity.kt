/*
 * Drives a form that registers a new resident. Identity data arrives through the start extras, the
 * rest is typed or picked on screen, and bt_add_people sends it all to the server. initData
 * prefills gender, birth date, nation and household address from the certificate, and resolves the
 * present address from Config.regionId in the background. On submit, validateAddPeople runs first;
 * an ID card not yet checked goes through the bound recognition service, then compressPhotos,
 * uploadImages and addPeople run in turn, each calling the next on success. The uploaded flag and
 * the images field let a failed add be retried without uploading the photos again.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import unnamed.DatePickDialog
import com.kernal.passport.sdk.utils.PermissionActivity
import com.kernal.passportreader.sdk.MainActivity
import com.yanzhenjie.nohttp.FileBinary
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.AddResidentBean
import com.ixrerix.familydoctor.doc.bean.DisabillityOptionBean
import com.ixrerix.familydoctor.doc.bean.IDCardBean
import com.ixrerix.familydoctor.doc.bean.SelectAddressBean
import com.ixrerix.familydoctor.doc.bean.TypeBean
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.module.sign.fragment.SelectAddressFragment
import com.ixrerix.familydoctor.doc.widget.searchview.pic.SelectPictureFragment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kernal.idcard.android.RecogParameterMessage
import kernal.idcard.android.RecogService
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import top.zibin.luban.Luban
import unnamed.AddressParser
import unnamed.AppLog
import unnamed.AreaDbHelper
import unnamed.CallServer
import unnamed.Config
import unnamed.DatePickType
import unnamed.DateUtils
import unnamed.DeviceCodeHolder
import unnamed.ApiConfig
import unnamed.GroupTypes
import unnamed.OnHideAnimationEndListener
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.IdCardValidator
import uk.co.senab.photoview.PhotoViewAttacher
import unnamed.JsonRequest
import unnamed.LoadingDialog
import unnamed.OnAddressSelectListener
import unnamed.OnSelectListener
import unnamed.OnSureListener
import unnamed.PermissionChecker
import unnamed.PreferencesHelper
import unnamed.PromptManager
import unnamed.StringRequest
import unnamed.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * The activity is its own click listener, so every view registered in setListener lands in the
 * single onClick, which tells views apart by identity against findViewById.
 */
class YunNanPeoPleAddActivity : BaseActivity(), View.OnClickListener {
    /**
     * Rebuilt on each confirm of the disability dialog, in the order of data, and then joined into
     * disabilityIdString for the request.
     */
    private val selectedDisabilityIds = ArrayList<Int>()
    /**
     * Created once by showNationDialog and reused; nationAlertDialog keeps the shown dialog so a
     * second show is skipped while it is open and an item tap can dismiss it.
     */
    private var nationBuilder: android.support.v7.app.AlertDialog.Builder? = null
    private var nationAlertDialog: android.support.v7.app.AlertDialog? = null
    // Activity间传递数据
    private var name: String? = null
    private var idCard: String? = null
    private var certificateName: String? = null
    /**
     * Read with default -1 when the extra is missing, and sent unchanged as certificateType by
     * addPeople.
     */
    private var certificateType: Int = 0
    /**
     * Comma-separated ids from the upload response, with quotes stripped; addPeople sends the
     * first part as cerPhotoID and the second as medicalPhotoID.
     */
    internal var images: String? = null
    /**
     * Starts from the start extra and is replaced by the picker; it is nulled on delete or when
     * the file is gone. Only region CODE_PREFIX_44 lets a submit go on without it.
     */
    private var idCardPhotoPath: String? = null
    /**
     * Parsed card data; only ID card and residence booklet certificates use it, to prefill nation
     * and household address.
     */
    private var idCardInfo: IDCardBean.CardsBean? = null
    private var medicalInsuranceAlertDialog: android.support.v7.app.AlertDialog? = null

    private var phone: String? = null
    private var address: String? = null
    private var dateOfBirthString: String? = null
    /**
     * -1 means no insurance type. It is also the id of the cancel entry appended in loadTypeList,
     * so picking that entry resets it, and addPeople then leaves out healthType and healthCardNum.
     */
    private var medicalInsuranceId: Int = -1
    private var medicalInsuranceNumber: String? = null
    /**
     * -2 means no nation chosen; validateAddPeople and addPeople both stop while it holds this
     * value.
     */
    private var nationId: Int = -2
    /**
     * Set to null after a successful auto-match in loadTypeList, so later list loads open the
     * dialog instead of matching again.
     */
    private var nationName: String? = null // 证件信息中的民族，用于自动选择民族
    private var nationList: MutableList<TypeBean.DataBean> = ArrayList()

    private var medicalInsuranceBuilder: android.support.v7.app.AlertDialog.Builder? = null
    private var medicalInsuranceList: MutableList<TypeBean.DataBean> = ArrayList()

    // 其他
    internal var pickTimeDialog: DatePickDialog? = null
    /**
     * Parsed from the ID number; the date picker starts from it only if it is set before the
     * picker is first built.
     */
    private var birthDate: Date? = null
    /**
     * Birth date from the ID number in yyyy-MM-dd; validateAddPeople compares the chosen date
     * string against it for ID cards and residence booklets.
     */
    private var defaultDateOfBirth: String? = null
    private var progressDialog: LoadingDialog? = null
    /**
     * Cleared and rebuilt on each confirm: the selected labels, each followed by two spaces, then
     * the free text.
     */
    private val sb = StringBuilder()      // 残疾情况标签

    private var disabilityOther = ""           // 填写的残疾情况
    private var disabilityIdString = "" // 选择的残疾情况的ID，如：3,4,5,6
    private val data = ArrayList<DisabillityOptionBean.DataBean.OptionsListBean>()    // 仅作本地保存残疾情况标签选择状态，标记多选后是否选择标签
    /**
     * Parallel to data, so checkboxs[i] belongs to data[i]; showCjqkDialog clears it before
     * building rows to keep the indexes aligned.
     */
    private val checkboxs = ArrayList<CheckBox>()

    private var medicalCardPath: String? = null// 医保卡路径

    /**
     * When true, submit skips recognition and goes straight to upload. It is set for certificates
     * other than the ID card and after a recognition whose number matched; a new ID photo from the
     * picker resets it to false.
     */
    private var isOtherCertificate = false
    private var certificateCode: String? = null
    private var showSigningDate = false
    /**
     * Assigned in initView and used from setListener on, so initView has to run first or any
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var pictureFragment: SelectPictureFragment

    /**
     * The 17th character of a valid 18-character ID number; odd counts as man and even as woman.
     * It stays 0 when not derived.
     */
    private var genderCode: Int = 0

    /**
     * Household address chain from province down, with each element's parentid equal to the
     * previous element's id; the last element's id is sent as the household region id and has to
     * be at level 3 or deeper.
     */
    private val selectAddressList = ArrayList<SelectAddressBean>()
    /**
     * Present address chain, filled from Config.regionId in initData or by the picker; addPeople
     * sends its last id and falls back to Config.regionId when it is empty.
     */
    private val selectNowAddressList = ArrayList<SelectAddressBean>()

    // 意图模式创建Activity构建Intent
    companion object {

        // Tags handed to pictureFragment.show and echoed back in its callbacks; the two request
        // codes below tell apart the results for the ID card and the medical card.
        private const val IV_IDCARD = "IV_IDCARD"
        private const val IV_MEDICAL = "IV_MEDICAL"
        private const val REQUEST_CODE_PHOTO_IDCARD = 102
        private const val REQUEST_CODE_PHOTO_MEDICAL = 103

        // Extra keys shared by start and initData; both sides have to use the same constants.
        private const val CODE_NAME = "NAME"
        private const val CODE_IDCARD = "ID_CARD"
        private const val CODE_CERTIFICATE_TYPE = "CERTIFICATE_TYPE"

        private const val CODE_CERTIFICATE_NAME = "CERTIFICATE_NAME"
        private const val CODE_CERTIFICATE_CODE = "CERTIFICATE_CODE"
        private const val CODE_COMPRESSID_CARD_PATH = "COMPRESSID_CARD_PATH"
        private const val CODE_ID_CARD_INFOMATION = "ID_CARD_INFOMATION"
        private const val CODE_SHOW_SIGNING_DATE = "SHOW_SIGNING_DATE"

        // 证件识别所需权限
        val PERMISSION = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET
        )

        /**
         * @param name               姓名
         * @param idCard             身份证号
         * @param certificateType    证件类型
         * @param certificateCode    证件Code
         * @param certificateName    证件名称
         * @param compressIdCardPath 证件照
         * @param idCardInfo         证件详细数据（只有身份证数据有）
         */
        fun start(
            context: Context,
            name: String,
            idCard: String,
            certificateType: Int,
            certificateCode: String?,
            certificateName: String?,
            compressIdCardPath: String?,
            idCardInfo: IDCardBean.CardsBean?,
            showSigningDate: Boolean
        ) {
            // With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the activities
            // above it cleared and gets this intent instead of a new instance being stacked.
            val starter = Intent(context, YunNanPeoPleAddActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            starter.putExtra(CODE_NAME, name)
            starter.putExtra(CODE_IDCARD, idCard)
            starter.putExtra(CODE_CERTIFICATE_TYPE, certificateType)
            starter.putExtra(CODE_CERTIFICATE_NAME, certificateName)
            starter.putExtra(CODE_CERTIFICATE_CODE, certificateCode)
            starter.putExtra(CODE_COMPRESSID_CARD_PATH, compressIdCardPath)
            // Passed as a Parcelable and read back with getParcelable; it may be null for
            // certificates without card data.
            starter.putExtra(CODE_ID_CARD_INFOMATION, idCardInfo)
            starter.putExtra(CODE_SHOW_SIGNING_DATE, showSigningDate)
            context.startActivity(starter)
        }

        // AddressQueryTask 读取户籍地址并按名称链查找
        fun getSelectAddressList(activity: YunNanPeoPleAddActivity): ArrayList<SelectAddressBean> = activity.selectAddressList

        // Exposes the private recursive lookup, which appends to the activity's selectAddressList.
        // The caller has to put the province in the list first, because the lookup reads last()
        // and throws on an empty list.
        fun findAddressChain(activity: YunNanPeoPleAddActivity, chain: ArrayList<String?>, index: Int) = activity.findAddressChain(chain, index)
    }

    /**
     * Non-null only while bound; bindRecogService checks it to drop an earlier connection before
     * binding again, and onDestroy checks it before unbinding.
     */
    var recogBinder: RecogService.recogBinder? = null
    /**
     * Gets "key:value," pairs appended on every recognition and is not cleared between runs.
     */
    private var recogResultString: String? = null
    /**
     * Keys name, gender, nation, dateOfBirth, address and idCard; created on the first recognition
     * and cleared on later ones.
     */
    internal var resultHashMap: java.util.HashMap<String, String>? = null

    override fun initTitleBar(): Unit {
        setStateColor()
        initToolbar()
    }

    override fun initView(){
        // One fragment serves both photo slots; which slot is meant comes from the tag given to
        // show.
        pictureFragment = SelectPictureFragment.newInstance(true)
    }

    override fun setListener() {
        // Each callback gets the tag given to pictureFragment.show in onClick and maps it to the
        // request code whose result later arrives in dataListener; any other tag hides the sheet
        // with an error hint.
        pictureFragment.setOnSelcectClickListener(object : OnSelectListener {
            override fun onCameraClick(tag: String?) {
                if (!TextUtils.isEmpty(tag)) {
                    when (tag) {
                        IV_IDCARD -> pictureFragment.showCamera(REQUEST_CODE_PHOTO_IDCARD)
                        IV_MEDICAL -> pictureFragment.showCamera(REQUEST_CODE_PHOTO_MEDICAL)
                        else -> dismiss(R.string.data_error_try_again)
                    }
                } else {
                    dismiss(R.string.data_error_try_again)
                }
            }

            // An empty list means the photo was cleared, so the slot goes back to the camera icon
            // and its path is nulled. Otherwise only the first path is kept, and uploaded is reset
            // so the next submit uploads again instead of reusing old image ids.
            override fun dataListener(requestCode: Int, dataList: ArrayList<String>) {
                AppLog.verbose("dataListener回调：$requestCode")
                if (dataList.isEmpty()) {
                    when (requestCode) {
                        REQUEST_CODE_PHOTO_IDCARD -> {
                            findViewById<ImageView>(R.id.ivIdCard).setImageResource(R.drawable.action_camera)
                            idCardPhotoPath = null
                        }
                        REQUEST_CODE_PHOTO_MEDICAL -> {
                            findViewById<ImageView>(R.id.ivMedicalCard).setImageResource(R.drawable.action_camera)
                            medicalCardPath = null
                        }

                        else -> dismiss(R.string.data_error_try_again)
                    }
                } else {
                    AppLog.verbose(dataList.toString())
                    when (requestCode) {
                        REQUEST_CODE_PHOTO_IDCARD -> {
                            idCardPhotoPath = dataList[0]
                            showPhoto(findViewById(R.id.ivIdCard), idCardPhotoPath)
                            // A new ID photo has to pass recognition again on submit when the
                            // certificate is an ID card.
                            isOtherCertificate = false
                            uploaded = false
                        }
                        REQUEST_CODE_PHOTO_MEDICAL -> {
                            medicalCardPath = dataList[0]
                            showPhoto(findViewById(R.id.ivMedicalCard), medicalCardPath)
                            uploaded = false
                        }

                        else -> dismiss(R.string.data_error_try_again)
                    }
                }
            }

            override fun onSelectClick(tag: String?) {
                if (!TextUtils.isEmpty(tag)) {
                    AppLog.verbose("onSelectClick回调：$tag")
                    when (tag) {
                        IV_IDCARD -> pictureFragment.fromAlbum(REQUEST_CODE_PHOTO_IDCARD, null, 1, 3)
                        IV_MEDICAL -> pictureFragment.fromAlbum(REQUEST_CODE_PHOTO_MEDICAL, null, 1, 3)
                        else -> dismiss(R.string.data_error_try_again)
                    }
                }
            }

            override fun onCheckClick(tag: String?) {
                if (!TextUtils.isEmpty(tag)) {
                    AppLog.verbose("onCheckClick回调：$tag")
                    // previewImage takes a list and a start index, so the single path is wrapped
                    // in a one-element list and shown from index 0.
                    val idCardSubscriberPath: ArrayList<String> = ArrayList()
                    when (tag) {
                        IV_IDCARD -> {
                            if (!TextUtils.isEmpty(idCardPhotoPath)) {
                                val idCardPhotoFile = File(idCardPhotoPath)
                                // The stored path may point to a file deleted since it was chosen;
                                // in that case the slot is reset rather than previewed.
                                if (idCardPhotoFile.exists() && idCardPhotoFile.isFile) {
                                    idCardSubscriberPath.add(idCardPhotoPath as String)
                                    pictureFragment.previewImage(
                                        REQUEST_CODE_PHOTO_IDCARD,
                                        idCardSubscriberPath,
                                        0,
                                        true
                                    )
                                } else {
                                    (findViewById<View>(R.id.ivIdCard) as ImageView).setImageResource(
                                        R.drawable.action_camera
                                    )
                                    idCardPhotoPath = null
                                    dismiss(R.string.please_select_photo)
                                }
                            } else {
                                dismiss(R.string.please_select_photo)
                            }
                        }
                        IV_MEDICAL -> {
                            if (!TextUtils.isEmpty(medicalCardPath)) {
                                val medicalCardSubscriberFile =
                                    File(medicalCardPath)
                                if (medicalCardSubscriberFile.exists() && medicalCardSubscriberFile.isFile) {
                                    idCardSubscriberPath.add(medicalCardPath as String)
                                    pictureFragment.previewImage(
                                        REQUEST_CODE_PHOTO_MEDICAL,
                                        idCardSubscriberPath,
                                        0,
                                        true
                                    )
                                } else {
                                    (findViewById<View>(R.id.ivMedicalCard) as ImageView).setImageResource(
                                        R.drawable.action_camera
                                    )
                                    medicalCardPath = null
                                    dismiss(R.string.please_select_photo)
                                }
                            } else {
                                dismiss(R.string.please_select_photo)
                            }
                        }

                        else -> dismiss(R.string.data_error_try_again)
                    }
                }
            }

            // Waits for the sheet's hide animation to end before clearing the slot, so the hint
            // shows once the sheet is gone.
            override fun delectClick(tag: String?) {
                if (!TextUtils.isEmpty(tag)) {
                    pictureFragment.dismiss(object : OnHideAnimationEndListener {
                        override fun onSHideAnimationEnd() {
                            when (tag) {
                                IV_MEDICAL -> {
                                    if (TextUtils.isEmpty(medicalCardPath)) {
                                        showHint("请先选择照片")
                                    } else {
                                        medicalCardPath = null
                                        findViewById<ImageView>(R.id.ivMedicalCard).setImageResource(
                                            R.drawable.action_camera
                                        )
                                    }
                                }
                                IV_IDCARD -> {
                                    if (TextUtils.isEmpty(idCardPhotoPath)) {
                                        showHint("请先选择照片")
                                    } else {
                                        idCardPhotoPath = null
                                        findViewById<ImageView>(R.id.ivIdCard).setImageResource(
                                            R.drawable.action_camera
                                        )
                                    }
                                }
                            }
                        }
                    })
                }
            }

            // Hides the sheet first and shows the message only after the hide animation ends.
            private fun dismiss(@StringRes messageRes: Int) {
                pictureFragment.dismiss(object : OnHideAnimationEndListener {
                    override fun onSHideAnimationEnd() {
                        showHint(messageRes)
                    }
                })
            }
        })
        findViewById<Button>(R.id.bt_add_people).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cjqk).setOnClickListener(this)
        findViewById<TextView>(R.id.tvNation).setOnClickListener(this)
        findViewById<TextView>(R.id.dateOfBirth).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMedicalInsuranceType).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivIdCard).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_id_card_demo).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivMedicalCard).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMedicalDemo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llHouseholdRegister).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPresentAddress).setOnClickListener(this)
    }

    override fun initData(): Unit {
        // Without extras the form stays empty and only an error hint is shown.
        val bundle = intent.extras
        if (bundle != null) {
            name = bundle.getString(CODE_NAME, "")
            idCard = bundle.getString(CODE_IDCARD, "")
            certificateName = bundle.getString(CODE_CERTIFICATE_NAME, "")
            certificateType = bundle.getInt(CODE_CERTIFICATE_TYPE, -1)
            certificateCode = bundle.getString(CODE_CERTIFICATE_CODE, "")
            idCardPhotoPath = bundle.getString(CODE_COMPRESSID_CARD_PATH, "")
            idCardInfo = bundle.getParcelable(CODE_ID_CARD_INFOMATION)
            showSigningDate = bundle.getBoolean(CODE_SHOW_SIGNING_DATE, false)
            // Any code other than the ID card string marks the certificate as other, so submit
            // skips recognition for it.
            if ("Parameter.Certificate.IDCard" != certificateCode) {
                isOtherCertificate = true
            }
            if (!TextUtils.isEmpty(idCardPhotoPath)) {
                showPhoto(findViewById<View>(R.id.ivIdCard) as ImageView, idCardPhotoPath)
            }
            // Only ID cards and residence booklets get prefilled from card data and the ID number.
            if ("Parameter.Certificate.IDCard" == certificateCode || "Parameter.Certificate.ResidenceBooklet" == certificateCode) {
                if (idCardInfo != null) {
                    // The household row is not clickable while the background lookup fills
                    // selectAddressList, so the picker never opens on a half-built list.
                    findViewById<ProgressBar>(R.id.pbProgress).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llHouseholdRegister).isClickable = false
                    nationName = idCardInfo?.race
                    // Loads the nation list without a dialog (null context). The 32 branch in
                    // loadTypeList then matches nationName and picks it, instead of opening the
                    // chooser.
                    loadTypeList(ApiConfig.NATIONALITY_URL, 32, null, "")
                    // The parsed map gives one entry per address level; levels the parser can't
                    // find come back null.
                    val addressMap = AddressParser.addressResolution(idCardInfo!!.address)
                    val province = addressMap["province"]
                    val city = addressMap["city"]
                    val county = addressMap["county"]
                    val town = addressMap["town"]
                    val village = addressMap["village"]
                    val doorplate = addressMap["doorplate"]
                    // The province is left out because it seeds selectAddressList on its own; a
                    // null or empty name stops the walk at that level.
                    val chain = arrayListOf(city, county, town, village)
                    // 根据证件地址查找户籍地
                    doAsync {
                        if (!TextUtils.isEmpty(province)) {
                            val provinceList = AreaDbHelper.findByName(this@YunNanPeoPleAddActivity, province!!)
                            if (!provinceList.isEmpty()) {
                                selectAddressList.clear()
                                // Only the first province with that name is used as the root of
                                // the chain.
                                selectAddressList.add(provinceList[0])
                                findAddressChain(chain, 0)
                            }
                        }
                        uiThread {
                            findViewById<ProgressBar>(R.id.pbProgress).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.llHouseholdRegister).isClickable = true
                            if (!selectAddressList.isEmpty()) {
                                // The list's toString gives "[P, C, D]"; cutting the first and
                                // last characters drops the brackets. The label gets "P\r\nC\r\nD"
                                // and the detail field gets "PCD".
                                val address = selectAddressList.map { bean -> bean.name }.toString()
                                findViewById<TextView>(R.id.tvHouseholdRegister).text = address.substring(1, address.length - 1).replace(", ", "\r\n")
                                // The parsed doorplate, if any, is appended after the joined area
                                // names.
                                findViewById<EditText>(R.id.et_people_address).setText(address.substring(1, address.length - 1).replace(", ", "") + (doorplate ?: ""))
                            }
                        }
                    }
                }
                try {
                    // Only an 18-character number that passes IdCardValidator sets gender and
                    // birth date; any exception here is printed and the user fills both by hand.
                    if (!TextUtils.isEmpty(idCard) && (idCard as String).length == 18) {
                        if (IdCardValidator.isValid(idCard)) {        // 验证通过
                            val dateDorMathter = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                            birthDate = null
                            // Index 16 is the 17th character: a digit of 3 checks man and 4 checks
                            // woman.
                            genderCode = idCard!!.substring(16, 17).toInt()
                            var genderText = "男"
                            if (genderCode % 2 == 1) {
                                (findViewById<View>(R.id.rg_people_sex) as RadioGroup).check(R.id.rb_people_man)
                            } else {
                                (findViewById<View>(R.id.rg_people_sex) as RadioGroup).check(R.id.rb_people_woman)
                                genderText = "女"
                            }
                            AppLog.info("选择：$genderText")
                            // Characters 6 to 13 are read as yyyyMMdd; for example "19900101"
                            // becomes 1990-01-01, the format the birth field and validation use.
                            defaultDateOfBirth = idCard!!.substring(6, 14)
                            birthDate = dateDorMathter.parse(defaultDateOfBirth)
                            defaultDateOfBirth =
                                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(birthDate)
                            AppLog.info("设置出生日期：" + defaultDateOfBirth!!)
                            (findViewById<View>(R.id.dateOfBirth) as TextView).text =
                                    defaultDateOfBirth
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The present address is built from the configured region; without one the row stays
            // open for a manual pick.
            if (!TextUtils.isEmpty(Config.regionId)) {
                findViewById<ProgressBar>(R.id.nowAddressProgress).visibility = View.VISIBLE
                val availableLine = ArrayList<SelectAddressBean>()
                // Walks up from the region id through parentid until findById returns null,
                // collecting from the deepest level upward and setting clickable to false on each
                // collected level.
                fun searchAddress(id:String){
                    val bean = AreaDbHelper.findById(this@YunNanPeoPleAddActivity, id)
                    if(bean != null){
                        bean.clickable = false
                        availableLine.add(bean)
                        searchAddress(bean.parentid)
                    }
                }
                doAsync {
                    searchAddress(Config.regionId)
                    uiThread {
                        findViewById<ProgressBar>(R.id.nowAddressProgress).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llPresentAddress).isClickable = true
                        if(!availableLine.isEmpty()){
                            // Reversed so the chain runs from the top level down, matching the
                            // order of selectAddressList.
                            availableLine.reverse()
                            val address = availableLine.map { it.name }.toString()
                            val last = availableLine.last()
                            // Levels below 3 leave the label empty, so validation asks for a pick.
                            // At level 5 the row is locked, its arrow drawable removed and the
                            // detail field filled with the joined names.
                            if(last.level >= 3){
                                findViewById<TextView>(R.id.tvPresentAddress).text = address.substring(1, address.length - 1).replace(", ","\r\n")
                            }
                            if(last.level == 5){
                                findViewById<LinearLayout>(R.id.llPresentAddress).isClickable = false
                                findViewById<TextView>(R.id.tvPresentAddress).setCompoundDrawables(null,null,null,null)
                                findViewById<EditText>(R.id.etPresentAddress).setText(address.substring(1, address.length - 1).replace(", ",""))
                            }
                            // Stored whatever its level, so the picker opens from this chain
                            // rather than from the region.
                            selectNowAddressList.addAll(availableLine)
                        }else{
                            findViewById<TextView>(R.id.tvPresentAddress).hint = "现住址数据错误"
                        }
                    }
                }
            }else{
                // With no region configured the row is clickable, its spinner hidden and an error
                // shown as hint.
                findViewById<LinearLayout>(R.id.llPresentAddress).isClickable = true
                findViewById<ProgressBar>(R.id.nowAddressProgress).visibility = View.GONE
                findViewById<TextView>(R.id.tvPresentAddress).hint = "现住址数据错误"
            }
            (findViewById<View>(R.id.tv_people_name) as TextView).text = name
            (findViewById<View>(R.id.tv_people_idcard) as TextView).text = idCard
            (findViewById<View>(R.id.tvPeopleCertificateType) as TextView).text = certificateName
        } else {
            showHint(R.string.data_error_try_again)
        }
    }

    /**
     * At each index it looks up chain[index] by name and takes the first candidate whose parentid
     * equals the id of the list's last element, appends it and recurses on the next index. It
     * stops at an empty name or when no candidate links, so with chain [C, D, null, null] and both
     * matching, the list ends at D.
     */
    private fun findAddressChain(
        chain: ArrayList<String?>,
        index: Int
    ) {
        if (chain.size > index) {
            val current = chain[index]
            AppLog.logInfo("正在查找 === $current")
            if (!TextUtils.isEmpty(current)) {
                val beanList: List<SelectAddressBean> = AreaDbHelper.findByName(this@YunNanPeoPleAddActivity, current!!)
                if(!beanList.isEmpty()){
                    for(bean in beanList){
                        if(selectAddressList.last().id == bean.parentid){
                            AppLog.logInfo("查找到 === $bean")
                            selectAddressList.add(bean)
                            findAddressChain(chain, index + 1)
                            break
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        if (v === findViewById<TextView>(R.id.tvNation)) {
            chooseNation()
        } else if (v === findViewById<TextView>(R.id.tv_cjqk)) {
            // Options are fetched only once; later clicks reuse data, which keeps the saved
            // checked states.
            if (data.size <= 0) {
                loadDisabilityOptions()
            } else {
                showCjqkDialog(disabilityOther)
            }
        } else if (v === findViewById<Button>(R.id.bt_add_people)) {
            // These fields are captured here because the later steps (recognition, upload, add)
            // read them when they finally call addPeople.
            phone = (findViewById<View>(R.id.et_people_phone) as EditText).text.toString().trim()
            address =  (findViewById<View>(R.id.et_people_address) as EditText).text.toString().trim()
            dateOfBirthString = (findViewById<View>(R.id.dateOfBirth) as TextView).text.toString().trim()
            val medicalInsuranceTypeString =
                (findViewById<View>(R.id.tvMedicalInsuranceType) as TextView).text.toString().trim()
            medicalInsuranceNumber = (findViewById<View>(R.id.etMedicalInsuranceNumber) as EditText).text.toString().trim()

            if (validateAddPeople(
                    nationId,
                    dateOfBirthString,
                    phone,
                    address,
                    medicalInsuranceTypeString,
                    medicalInsuranceNumber
                )
            ) {
                // An ID card not yet checked is recognized first; everything else goes straight to
                // upload.
                if ("Parameter.Certificate.IDCard" == certificateCode && !isOtherCertificate) {
                    recognizeIdCard()
                } else {
                    uploadPhotosAndSubmit()
                }
            }
        } else if (v === findViewById<TextView>(R.id.dateOfBirth)) {
            showDateOfBirthPicker()
        } else if (v === findViewById<TextView>(R.id.tvMedicalInsuranceType)) {
            chooseMedicalInsurance()
        } else if (v === findViewById<ImageView>(R.id.ivIdCard)) {
            ToastUtils.debugMessage(APP.context, "身份证照片")
            pictureFragment.show(supportFragmentManager, IV_IDCARD)
        } else if (v === findViewById<ImageView>(R.id.ivMedicalCard)) {
            ToastUtils.debugMessage(APP.context, "医保卡照片")
            pictureFragment.show(supportFragmentManager, IV_MEDICAL)
        } else if (v === findViewById<TextView>(R.id.tv_id_card_demo)) {
            showDemoPhoto("证件照片面", "证件有照片的一面，请横屏拍照，需要拍得清楚，能够通过机器识别。请尽量让证件照片占满手机屏幕。", R.mipmap.id_card_demo)
        } else if (v === findViewById<TextView>(R.id.tvMedicalDemo)) {
            showDemoPhoto("医保卡照片面", "医保卡有照片的一面，请横屏拍照，需要拍得清楚，能够通过机器识别。请尽量让证件照片占满手机屏幕。", R.mipmap.medical_demo)
        } else if (v === findViewById<LinearLayout>(R.id.llHouseholdRegister)) {
            // The picker opens on the current household chain, and onSelected replaces the chain
            // with the user's choice.
            SelectAddressFragment.newInstance(selectAddressList).also {
                it.show(supportFragmentManager, SelectAddressFragment.TAG)
                it.setOnSelectListener(object : OnAddressSelectListener {
                    override fun onSelected(addressList: List<SelectAddressBean>) {
                        // The old chain joined without separators, kept so it can be swapped for
                        // the new chain inside the typed detail address.
                        var lastRemoveDetailAddress:String? = null
                        if(!selectAddressList.isEmpty()){
                            val lastAddress = selectAddressList.map { it.name }.toString()
                            lastRemoveDetailAddress = lastAddress.substring(1, lastAddress.length - 1).replace(", ","")
                        }
                        selectAddressList.clear()
                        selectAddressList.addAll(addressList)
                        if(!selectAddressList.isEmpty()){
                            val address = selectAddressList.map { it.name }.toString()
                            val text = address.substring(1, address.length - 1).replace(", ","\r\n")
                            findViewById<TextView>(R.id.tvHouseholdRegister).text = text
                            var detailAddressText = address.substring(1, address.length - 1).replace(", ","")
                            val detailAddress = findViewById<EditText>(R.id.et_people_address).text.toString().trim()
                            if(!TextUtils.isEmpty(detailAddress)){
                                // Example: old chain "PCD", detail "PCDRoad 1", new chain "PCE"
                                // gives "PCERoad 1", which starts with the new chain and is kept.
                                // A detail of "Road 1" with no chain prefix becomes "PCERoad 1".
                                val replacedAddress = lastRemoveDetailAddress?.let { detailAddress.replace(it, detailAddressText) } ?: detailAddress
                                detailAddressText = if(replacedAddress.startsWith(detailAddressText)){
                                    replacedAddress
                                }else{
                                    detailAddressText + replacedAddress
                                }
                            }
                            findViewById<EditText>(R.id.et_people_address).setText(detailAddressText)
                            // Moves the cursor to the end of the rebuilt address.
                            findViewById<EditText>(R.id.et_people_address).setSelection(findViewById<EditText>(R.id.et_people_address).text.toString().trim().length)
                        }
                    }

                })
            }
        } else if (v === findViewById<LinearLayout>(R.id.llPresentAddress)) {
            // Without a chain the picker starts from the configured region; otherwise it starts
            // from the current chain.
            if(selectNowAddressList.isEmpty()){
                SelectAddressFragment.newInstanceByRegion(Config.regionId)
            }else{
                SelectAddressFragment.newInstance(selectNowAddressList)
            }.also {
                it.show(supportFragmentManager, SelectAddressFragment.TAG)
                it.setOnSelectListener(object : OnAddressSelectListener {
                    override fun onSelected(addressList: List<SelectAddressBean>) {
                        var lastRemoveDetailAddress:String? = null
                        if(!selectNowAddressList.isEmpty()){
                            val lastAddress = ArrayList<SelectAddressBean>(selectNowAddressList).map { it.name }.toString()
                            lastRemoveDetailAddress = lastAddress.substring(1, lastAddress.length - 1).replace(", ","")
                        }
                        selectNowAddressList.clear()
                        selectNowAddressList.addAll(addressList)
                        if(!selectNowAddressList.isEmpty()){
                            val address = selectNowAddressList.map { it.name }.toString()
                            val text = address.substring(1, address.length - 1).replace(", ","\r\n")
                            findViewById<TextView>(R.id.tvPresentAddress).text = text

                            // Same joined text as address, here without separators, used as the
                            // prefix of the detail field.
                            val address2 = selectNowAddressList.map { it.name }.toString()
                            var detailAddressText = address2.substring(1, address2.length - 1).replace(", ","")

                            val detailAddress = findViewById<EditText>(R.id.etPresentAddress).text.toString().trim()
                            if(!TextUtils.isEmpty(detailAddress)){
                                val replacedAddress = lastRemoveDetailAddress?.let { detailAddress.replace(it, detailAddressText) } ?: detailAddress
                                detailAddressText = if(replacedAddress.startsWith(detailAddressText)){
                                    replacedAddress
                                }else{
                                    detailAddressText + replacedAddress
                                }
                            }
                            findViewById<EditText>(R.id.etPresentAddress).setText(detailAddressText)
                            findViewById<EditText>(R.id.etPresentAddress).setSelection(findViewById<EditText>(R.id.etPresentAddress).text.toString().trim().length)
                        }
                    }

                })
            }
        }
    }

    /**
     * Set after a successful upload; while true, uploadImages skips the upload and calls addPeople
     * directly. Picking a new photo resets it.
     */
    private var uploaded = false
    /**
     * The branch depends on which paths are set. With no ID photo, only region CODE_PREFIX_44 adds
     * directly. With an ID photo only, that one is compressed. With both, both are compressed
     * unless the insurance number is empty. A path whose file is missing shows a hint instead.
     */
    private fun uploadPhotosAndSubmit() {
            if (TextUtils.isEmpty(idCardPhotoPath)) {
                if (ApiConfig.CODE_PREFIX_44 == Config.region) {// 该地区证件照片可为空
                    addPeople(
                        dateOfBirthString,
                        phone,
                        address,
                        idCard,
                        name,
                        medicalInsuranceNumber,
                        certificateType
                    )
                } else {
                    showHint(R.string.please_select_photo)
                }
            } else if (!TextUtils.isEmpty(idCardPhotoPath) && TextUtils.isEmpty(medicalCardPath)) {
                val idCardSubscriberFile =
                    File(idCardPhotoPath)
                if (idCardSubscriberFile.exists() && idCardSubscriberFile.isFile) {
                    compressPhotos(idCardPhotoPath as String)
                } else {
                    showHint(R.string.please_select_photo)
                }
            } else if (!TextUtils.isEmpty(medicalCardPath) && !TextUtils.isEmpty(idCardPhotoPath)) {
                val medicalCardSubscriberFile =
                    File(medicalCardPath)
                val idCardSubscriberFile =
                    File(idCardPhotoPath)
                if (medicalCardSubscriberFile.exists() && medicalCardSubscriberFile.isFile && idCardSubscriberFile.exists() && idCardSubscriberFile.isFile) {
                    // Without an insurance number only the ID photo is uploaded, so images holds
                    // one id and addPeople sends only cerPhotoID.
                    if (TextUtils.isEmpty((findViewById<View>(R.id.etMedicalInsuranceNumber) as EditText).text)) {
                        compressPhotos(idCardPhotoPath as String)
                    } else {
                        compressPhotos(idCardPhotoPath as String, medicalCardPath as String)
                    }
                } else {
                    showHint(R.string.please_select_photo)
                }
            }
    }

    /**
     * 验证填写信息是否正确
     */
    private fun validateAddPeople(
        nationId: Int, dateOfBirthString: String?,
        phone: String?, address: String?,
        medicalInsuranceTypeString: String?, medicalInsuranceId: String?
    ): Boolean {
        // For ID cards the checked gender has to match the parity of genderCode; the residence
        // booklet gets the same check below only when the number has 18 characters.
        if ("Parameter.Certificate.IDCard" == certificateCode) {
            if (genderCode % 2 == 1) {
                if ((findViewById<View>(R.id.rg_people_sex) as RadioGroup).checkedRadioButtonId != R.id.rb_people_man) {
                    showHint("性别与证件上的不一致，请重新选择")
                    return false
                }
            }
        }
        if ("Parameter.Certificate.IDCard" == certificateCode) {
            if (genderCode % 2 == 0) {
                if ((findViewById<View>(R.id.rg_people_sex) as RadioGroup).checkedRadioButtonId != R.id.rb_people_woman) {
                    showHint("性别与证件上的不一致，请重新选择")
                    return false
                }
            }
        }
        if (!TextUtils.isEmpty(idCard) && (idCard as String).length == 18) {
            if ("Parameter.Certificate.ResidenceBooklet" == certificateCode) {
                if (genderCode % 2 == 1) {
                    if ((findViewById<View>(R.id.rg_people_sex) as RadioGroup).checkedRadioButtonId != R.id.rb_people_man) {
                        showHint("性别与证件上的不一致，请重新选择")
                        return false
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(idCard) && (idCard as String).length == 18) {
            if ("Parameter.Certificate.ResidenceBooklet" == certificateCode) {
                if (genderCode % 2 == 0) {
                    if ((findViewById<View>(R.id.rg_people_sex) as RadioGroup).checkedRadioButtonId != R.id.rb_people_woman) {
                        showHint("性别与证件上的不一致，请重新选择")
                        return false
                    }
                }
            }
        }
        if (TextUtils.isEmpty(dateOfBirthString)) {
            showHint("请选择出生日期")
            return false
        } else {
            // && binds tighter than ||, so this is two conditions, one per certificate kind, each
            // needing a derived date that differs from the chosen one.
            if (!TextUtils.isEmpty(defaultDateOfBirth) && "Parameter.Certificate.IDCard" == certificateCode && dateOfBirthString != defaultDateOfBirth || !TextUtils.isEmpty(
                    defaultDateOfBirth
                ) && "Parameter.Certificate.ResidenceBooklet" == certificateCode && dateOfBirthString != defaultDateOfBirth
            ) {
                showHint("出生日期和证件不一致")
                return false
            }
        }
        if (nationId == -2) {
            showHint("请选择民族")
            return false
        }
        // Insurance type and number have to come together: either both filled or both empty.
        if (!TextUtils.isEmpty(medicalInsuranceTypeString) && TextUtils.isEmpty(medicalInsuranceId)) {
            showHint("请输入医保卡号")
            return false
        } else if (TextUtils.isEmpty(medicalInsuranceTypeString) && !TextUtils.isEmpty(medicalInsuranceId)) {
            showHint("请选择医保类型")
            return false
        }
        // The household chain has to reach level 3 or deeper, and its label has to be set.
        if(TextUtils.isEmpty(findViewById<TextView>(R.id.tvHouseholdRegister).text.toString())
            || selectAddressList.isEmpty() || selectAddressList.last().level < 3){
            showHint("请选择户籍地")
            return false
        }
        if(TextUtils.isEmpty(findViewById<EditText>(R.id.et_people_address).text.toString())){
            showHint("请输入详细户籍地")
            return false
        }
        if(TextUtils.isEmpty(findViewById<TextView>(R.id.tvPresentAddress).text.toString())
            || selectNowAddressList.isEmpty() || selectNowAddressList.last().level < 3){
            showHint("请选择现住址")
            return false
        }
        if(TextUtils.isEmpty(findViewById<EditText>(R.id.etPresentAddress).text.toString())){
            showHint("请输入详细现住址")
            return false
        }
        if (TextUtils.isEmpty(phone)) {
            showHint("请输入联系电话")
            return false
        } else if (TextUtils.isEmpty(idCardPhotoPath) && ApiConfig.CODE_PREFIX_44 != Config.region) {// 该地区证件照片可以不传
            showHint(R.string.please_select_photo)
            return false
        }
        return true
    }

    /**
     * The dialog and its year settings are built only once; the max date and the confirm listener
     * are applied again on every open.
     */
    private fun showDateOfBirthPicker() {
        if (pickTimeDialog == null) {
            pickTimeDialog = DatePickDialog(this)
            pickTimeDialog!!.setYearLimit(100)
            if (birthDate != null) {
                pickTimeDialog!!.setStartDate(birthDate)
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = birthDate!!.time
                val transferYear = DateUtils.getYearsSince(calendar.get(Calendar.YEAR))
                pickTimeDialog!!.setYearRange(100, transferYear, false)
            }
            pickTimeDialog!!.setTitle("选择出生日期")
            pickTimeDialog!!.setType(DatePickType.TYPE_YMD)
            pickTimeDialog!!.setCancelable(false)
        }
        pickTimeDialog!!.setMaxDate(Config.currentDate)
        pickTimeDialog!!.setOnSureListener(object : OnSureListener {
            override fun onSure(date: Date) {
                // Formatted as yyyy-MM-dd like defaultDateOfBirth, so validation can compare the
                // two as plain strings.
                val birth = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
                (findViewById<View>(R.id.dateOfBirth) as TextView).text = birth
            }
        })
        if (!pickTimeDialog!!.isShowing) {
            pickTimeDialog!!.show()
        }
    }

    /**
     * 添加居民
     *
     * @param dateOfBirthString
     * @param phone
     * @param address
     * @param idCardString
     */
    private fun addPeople(
        dateOfBirthString: String?,
        phone: String?,
        address: String?,
        idCardString: String?,
        nameString: String?,
        medicalInsuranceNumber: String?,
        type: Int
    ) {
        // Every submit path runs validateAddPeople first, which ensures nation and both address
        // chains are set before this point.
        val sex: Int
        if (nationId == -2) {
            showHint("民族数据错误，请重新选择")
            return
        }
        // Gender is sent as 1 for the man button and 2 otherwise.
        sex =
            if ((findViewById<View>(R.id.rg_people_sex) as RadioGroup).checkedRadioButtonId == R.id.rb_people_man) {
                1
            } else {
                2
            }
        val request = JsonRequest<AddResidentBean>(
            ApiConfig.ADD_RESIDENTS_URL,
            RequestMethod.POST,
            AddResidentBean::class.java
        )
        // Tagged with TAG so cancelBySign in onDestroy cancels it if it is still pending.
        request.setCancelSign(TAG)
        request.add("name", nameString)
        request.add("nation", nationId)
        request.add("dateOfBirth", dateOfBirthString)
        request.add("sex", sex)
        request.add("telephone", phone)
        request.add("certificateType", type)
        request.add("idCard", idCardString)
        request.add("disabilityOther", disabilityOther)
        request.add("disabilityIds", disabilityIdString)
        if (medicalInsuranceId != -1) {
            request.add("healthType", medicalInsuranceId)
            request.add("healthCardNum", medicalInsuranceNumber)
        }
        // "a,b" sends cerPhotoID a and medicalPhotoID b; a value without a comma is sent whole as
        // cerPhotoID.
        if (images != null) {
            if (images!!.contains(",")) {
                val photos = images!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (photos.size >= 2) {
                    request.add("cerPhotoID", photos[0])
                    request.add("medicalPhotoID", photos[1])
                }
            } else {
                request.add("cerPhotoID", images)
            }
        }
        val healthArchivesNumber = (findViewById<View>(R.id.etHealthArchives) as EditText).text.toString().trim()
        if (!TextUtils.isEmpty(healthArchivesNumber)) {
            request.add("healthArchivesNum", healthArchivesNumber)
        }

        // The last element is the deepest level chosen, so its id stands for the whole household
        // chain.
        val addressList = selectAddressList.last().id
        val detailHouseholdAddress = (findViewById<View>(R.id.et_people_address) as EditText).text.toString().trim()

        // Uses the configured region when the present chain was never filled.
        val nowAddressList = if(selectNowAddressList.isEmpty()) Config.regionId else selectNowAddressList.last().id
        val detailNowAddressText = (findViewById<View>(R.id.etPresentAddress) as EditText).text.toString().trim()

        request.add(GroupTypes.householdRegionIdKey(),addressList)
            .add(GroupTypes.householdAddressKey(),detailHouseholdAddress)
            .add(GroupTypes.presentRegionIdKey(),nowAddressList)
            .add(GroupTypes.presentAddressKey(),detailNowAddressText)
        ToastUtils.debugMessage(APP.context, getString(R.string.add_resident))
        CallServer.INSTANCE.add(this, getString(R.string.add_resident), false, 17
            , request,object : HttpCallback<AddResidentBean>(){
                override fun onSucceed(i: Int, result: HttpResponse<AddResidentBean>) {
                    val bean = result.result
                    // Success needs status 0 and a positive data; that value is passed to
                    // SignTheContractActivity.start for the new resident.
                    if(bean != null && bean.status == 0){
                        if(bean.data > 0){// 添加成功
                            android.support.v7.app.AlertDialog.Builder(this@YunNanPeoPleAddActivity)
                                .setTitle(R.string.hint_title)
                                .setCancelable(false)
                                .setMessage("添加人员成功，是否跳转到签约界面进行签约？")
                                .setPositiveButton("是") { _, _ ->
                                    APP.getActivityOfClass(AddCheckPeoPleActivity::class.java)?.finish()
                                    SignTheContractActivity.start(this@YunNanPeoPleAddActivity,
                                            nameString,
                                            sex,
                                            idCardString,
                                            certificateCode,
                                            certificateName,
                                            bean.data,
                                            phone,
                                            showSigningDate)
                                    finish()
                                }.setNegativeButton("否") { _,_ ->
                                    finish()
                                }.show()
                        }else{
                            showHint(getString(R.string.add_member_failed) + bean.message)
                        }
                    }else if(bean == null){
                        PromptManager.showMessageDialog("添加人员出错，请重试", this@YunNanPeoPleAddActivity)
                    }else{
                        showHint(getString(R.string.add_member_failed) + bean.message)
                    }
                }
            })
    }

    /**
     * 加载残疾情况选项列表
     */
    private fun loadDisabilityOptions() {
        // On success, data is refilled and the dialog opens right away; a null response body shows
        // nothing.
        val request = JsonRequest<DisabillityOptionBean>(
            ApiConfig.DISABILITY_OPTIONS_URL,
            DisabillityOptionBean::class.java
        )
        request.setCancelSign(TAG)
        CallServer.INSTANCE.add(this, "获取残疾情况列表中...", 0, request, object : HttpCallback<DisabillityOptionBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<DisabillityOptionBean>) {
                val responseBody = response.result
                if (responseBody != null) {
                    val body = responseBody.data
                    if (body != null) {
                        val list = body.optionsList
                        if (list != null && !list.isEmpty()) {
                            data.clear()
                            data.addAll(list)
                            showCjqkDialog(disabilityOther)
                        } else {
                            val content = if (!TextUtils.isEmpty(responseBody.message)) responseBody.message else getString(R.string.error_data)
                            showHint(content)
                        }
                    } else {
                        showHint(R.string.error_data)
                    }
                }
            }
        })
    }

    /**
     * 残疾情况对话框
     */
    private fun showCjqkDialog(disabilityOther: String) {
        // The parameter shadows the field, so the confirm handler writes the field through the
        // qualified this.
        checkboxs.clear()
        val builder = android.support.v7.app.AlertDialog.Builder(this)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setTitle("残疾情况")
        builder.setCancelable(false)
        val view = layoutInflater.inflate(R.layout.dialog_select_disability_groups, null)
        val etInput = view.findViewById<View>(R.id.et_people_input_cjqk) as EditText
        if (!TextUtils.isEmpty(disabilityOther)) {
            etInput.setText(disabilityOther)
            etInput.setSelection(disabilityOther.length)
        }
        val llDataContainer = view.findViewById<View>(R.id.ll_add_disability) as LinearLayout
        for (item in data) {
            val itemView = layoutInflater.inflate(R.layout.dialog_select_disability_groups_item, null) as LinearLayout
            val cb = itemView.findViewById<View>(R.id.cb_select) as CheckBox
            // Each checkbox starts from the select flag saved on its item by the last confirm.
            if (item.select) cb.isChecked = true
            checkboxs.add(cb)
            (itemView.findViewById<View>(R.id.tv_title) as TextView).text = item.name
            llDataContainer.addView(itemView)
        }
        builder.setView(view)
        builder.setPositiveButton(
            R.string.button_positive
        ) { _, _ ->
            for (i in checkboxs.indices) {
                val bean = data[i]
                bean.select = checkboxs[i].isChecked
            }
            val inputString = etInput.text.toString()
            this@YunNanPeoPleAddActivity.disabilityOther = inputString.trim()
            selectedDisabilityIds.clear()
            disabilityIdString = ""
            sb.delete(0, sb.toString().length)
            for (item in data) {
                if (item.select) {
                    sb.append(item.name).append("  ")
                    selectedDisabilityIds.add(item.id)
                }
            }
            // Joins the ids with commas and no trailing one; for example [3, 4, 5] becomes
            // "3,4,5".
            for (i in selectedDisabilityIds.indices) {
                if (selectedDisabilityIds.size - 1 == i) {
                    disabilityIdString += selectedDisabilityIds[i].toString()
                } else {
                    disabilityIdString += selectedDisabilityIds[i].toString() + ","
                }
            }
            // The label ends up as "A  B  other text" after trim; with nothing selected it shows
            // only the free text.
            sb.append(this@YunNanPeoPleAddActivity.disabilityOther)
            (findViewById<View>(R.id.tv_cjqk) as TextView).text = sb.toString().trim()
        }
        // Cancel leaves data untouched, so checkbox changes made in the dialog are dropped.
        builder.setNegativeButton(R.string.button_cancel, null)
        builder.show()
    }

    /**
     * 显示医保类型选择对话框
     */
    private fun showMedicalInsuranceChoices(dataBeanList: List<TypeBean.DataBean>) {
        // A multi-choice list used as a single pick: any tap sets the type and dismisses the
        // dialog.
        val dataString = ArrayList<String?>()
        for (bean in dataBeanList) {
            dataString.add(bean.name)
        }
        val items = dataString.toTypedArray()
        if (medicalInsuranceBuilder == null) {
            medicalInsuranceBuilder = android.support.v7.app.AlertDialog.Builder(this)
            medicalInsuranceBuilder!!.setTitle("选择医保类型：")
        }
        medicalInsuranceBuilder!!.setMultiChoiceItems(
            items,
            null
        ) { _, which, _ ->
            val bean = dataBeanList[which]
            val tvMedicalInsuranceType =
                findViewById<View>(R.id.tvMedicalInsuranceType) as TextView
            // The cancel entry (id -1) clears the label, which makes validation treat the
            // insurance fields as unused.
            if (bean.id == -1) tvMedicalInsuranceType.text = "" else tvMedicalInsuranceType.text = bean.name
            medicalInsuranceId = bean.id
            medicalInsuranceAlertDialog!!.dismiss()
        }
        // The item listener is set on the builder before this check, but a second dialog is not
        // shown while one is open.
        if (medicalInsuranceAlertDialog != null && medicalInsuranceAlertDialog!!.isShowing) return
        medicalInsuranceAlertDialog = medicalInsuranceBuilder!!.show()
    }

    private fun chooseNation() {
        if (nationList.isEmpty()) {
            loadTypeList(ApiConfig.NATIONALITY_URL, 32, this@YunNanPeoPleAddActivity, "正在获取民族列表...")
        } else {
            showNationDialog(nationList)
        }
    }

    private fun chooseMedicalInsurance() {
        if (medicalInsuranceList.isEmpty()) loadTypeList(
            ApiConfig.MEDICAL_INSURANCE_URL, 36, this@YunNanPeoPleAddActivity, "正在获取医保列表..."
        ) else showMedicalInsuranceChoices(medicalInsuranceList)
    }

    // 加载数据列表（民族、医保类型）
    private fun loadTypeList(url: String, typeCode: Int, context: Context?, hint: String?) {
        val request = JsonRequest<TypeBean>(url, TypeBean::class.java)
        request.setCancelSign(TAG)
        val callback = object : HttpCallback<TypeBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<TypeBean>) {
                val typeBean = response.result
                if (typeBean != null) {
                    val list = typeBean.data
                    if (list != null) {
                        if (list.size > 0) {
                            // what is the typeCode passed to CallServer.INSTANCE.add: 32 for the nation
                            // list, 36 for medical insurance types.
                            when (what) {
                                32 -> {
                                    nationList.clear()
                                    nationList.addAll(list)
                                    if(TextUtils.isEmpty(nationName)){
                                        showNationDialog(nationList)
                                    }else{
                                        try {
                                            val nationTextView = findViewById<TextView>(R.id.tvNation)
                                            if(nationTextView != null){
                                                for(bean in list){
                                                    // Matches with contains, so a card value that is
                                                    // part of a longer list name still matches; the
                                                    // first match wins. With no match, nationId stays -2
                                                    // and the user has to pick.
                                                    if(bean.name.contains(nationName!!)){
                                                        nationTextView.text = bean.name
                                                        nationId = bean.id
                                                        nationName = null
                                                        break
                                                    }
                                                }
                                            }
                                        }catch (e:Exception){
                                            e.printStackTrace()
                                        }
                                    }
                                }
                                36-> {
                                    medicalInsuranceList.clear()
                                    medicalInsuranceList.addAll(list)
                                    // The list is cleared before refilling, so exactly one cancel
                                    // entry sits at its end.
                                    medicalInsuranceList.add(TypeBean.DataBean("", "取消选择医保类型",-1))
                                    showMedicalInsuranceChoices(medicalInsuranceList)
                                }
                            }
                        } else {
                            ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试")
                        }
                    } else {
                        ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试")
                    }
                } else {
                    ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试")
                }
            }
        }
        if (context == null) {
            CallServer.INSTANCE.add(typeCode, request, callback)
        } else {
            CallServer.INSTANCE.add(context, hint ?: "", typeCode, request, callback)
        }
    }

    /**
     * 显示民族选择对话框
     */
    private fun showNationDialog(dataBeanList: List<TypeBean.DataBean>) {
        val dataString = ArrayList<String?>()
        for (bean in dataBeanList) {
            dataString.add(bean.name)
        }
        val items = dataString.toTypedArray()
        if (nationBuilder == null) {
            nationBuilder = android.support.v7.app.AlertDialog.Builder(this)
            nationBuilder!!.setTitle("选择民族：")
        }
        nationBuilder!!.setMultiChoiceItems(
            items,
            null
        ) { _, which, _ ->
            val bean = dataBeanList[which]
            (findViewById<View>(R.id.tvNation) as TextView).text = bean.name
            nationId = bean.id
            nationAlertDialog!!.dismiss()
        }
        if (nationAlertDialog != null && nationAlertDialog!!.isShowing) return
        nationAlertDialog = nationBuilder!!.show()
    }

    /**
     * 显示例图对话
     *
     * @param title
     * @param message
     * @param resourceId
     */
    private fun showDemoPhoto(title: String, message: String, @DrawableRes resourceId: Int) {
        val builder = android.support.v7.app.AlertDialog.Builder(this)
        val imageView = ImageView(this)
        // Adds pinch-zoom and pan to the sample image in the dialog.
        PhotoViewAttacher(imageView)
        imageView.setImageDrawable(ContextCompat.getDrawable(this, resourceId))
        builder.setView(imageView)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.show()
    }

    /**
     * Binding triggers a single recognition of the ID photo; the progress dialog shown by
     * bindRecogService is closed on every outcome.
     */
    private var recogConn: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            recogBinder = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            recogBinder = service as RecogService.recogBinder
            // 执行身份证识别任务
            doAsync {
                fun closeDialog() {
                    if (progressDialog != null) {
                        if (progressDialog!!.isShowing) {
                            progressDialog!!.dismiss()
                        }
                    }
                }
                val recogParameterMessage = RecogParameterMessage()
                recogParameterMessage.nTypeLoadImageToMemory = 0
                // The main id comes from preferences with default 2; two stored values change the
                // settings below.
                recogParameterMessage.nMainID = PreferencesHelper.getInt(applicationContext, "nMainId", 2)
                recogParameterMessage.nSubID = null
                recogParameterMessage.GetSubID = true
                recogParameterMessage.GetVersionInfo = true
                recogParameterMessage.logo = ""
                recogParameterMessage.userdata = ""
                recogParameterMessage.sn = ""
                recogParameterMessage.authfile = ""
                recogParameterMessage.isCut = true
                recogParameterMessage.triggertype = 0
                recogParameterMessage.devcode = DeviceCodeHolder.devcode
                recogParameterMessage.nProcessType = 7
                recogParameterMessage.nSetType = 1
                recogParameterMessage.lpFileName = idCardPhotoPath
                recogParameterMessage.isSaveCut = true
                if (PreferencesHelper.getInt(
                        applicationContext,
                        "nMainId",
                        2
                    ) == 2
                ) {
                    recogParameterMessage.isAutoClassify = true
                    recogParameterMessage.isOnlyClassIDCard = true
                }else if(PreferencesHelper.getInt(
                        applicationContext,
                        "nMainId",
                        2
                    ) == 3000){
                    recogParameterMessage.nMainID = 1034
                }
                try {
                    val resultMessage = recogBinder!!.getRecogResult(recogParameterMessage)
                    // Success needs all Return codes at 0 and ReturnRecogIDCard above 0; anything
                    // else shows a retake hint.
                    if (resultMessage.ReturnAuthority == 0 && resultMessage.ReturnInitIDCard == 0
                        && resultMessage.ReturnLoadImageToMemory == 0 && resultMessage.ReturnRecogIDCard > 0
                    ) {
                        // key[i] names field i of GetRecogResult; index 0 is skipped because the
                        // loop starts at 1.
                        val key = arrayOf("", "name","gender","nation","dateOfBirth","address","idCard")
                        val essays = resultMessage.GetRecogResult
                        if (resultHashMap == null) {
                            resultHashMap = HashMap()
                        } else {
                            resultHashMap!!.clear()
                        }
                        for (i in 1 until key.size) {
                            if (essays[i] != null) {
                                if (!TextUtils.isEmpty(recogResultString)) {
                                    resultHashMap!![key[i]] = essays[i]
                                    recogResultString = recogResultString + key[i] + ":" + essays[i] + ","
                                } else {
                                    resultHashMap!![key[i]] = essays[i]
                                    recogResultString = key[i] + ":" + essays[i] + ","
                                }
                            }
                        }
                        // The trimmed number shown on the form is compared with the recognized
                        // idCard as an exact string.
                        val idCardText = findViewById<TextView>(R.id.tv_people_idcard).text.toString().trim()
                        val idCardRecog = resultHashMap!!["idCard"]
                        uiThread {
                            if(idCardText == idCardRecog){
                                closeDialog()
                                // A match marks the certificate as checked, so the next submit
                                // skips recognition too.
                                isOtherCertificate = true
                                uploadPhotosAndSubmit()
                            }else{
                                closeDialog()
                                android.support.v7.app.AlertDialog.Builder(this@YunNanPeoPleAddActivity)
                                    .setCancelable(false)
                                    .setTitle("提示：")
                                    .setMessage("识别证件号为：【$idCardRecog】，填写的证件号为：【$idCardText】，与填写证件号不一致，请确认后重试。")
                                    .setPositiveButton(R.string.confirm,null)
                                    .show()
                            }
                        }
                        Log.v(TAG,"resultHashMap结果：\nname：${resultHashMap!!["name"]}"
                            + "\ngender：${resultHashMap!!["gender"]}" + "\nnation：${resultHashMap!!["nation"]}"
                            + "\ndateOfBirth：${resultHashMap!!["dateOfBirth"]}" + "\naddress：${resultHashMap!!["address"]}"
                            + "\nidCard：$idCardRecog")
                    } else {
                        uiThread {
                            closeDialog()
                            showHint("识别失败，建议重新拍照识别")
                        }
                    }
                } catch (variable: Exception) {
                    variable.printStackTrace()
                    uiThread {
                        closeDialog()
                        ToastUtils.showMessage(APP.context, getString(R.string.recognized_failed))
                    }
                }
            }
        }
    }

    /**
     * 识别证件号是否正确
     */
    private fun recognizeIdCard() {
        // Binds the service only if the photo file exists; with no photo, region CODE_PREFIX_44
        // adds the resident without one.
        if (!TextUtils.isEmpty(idCardPhotoPath)) {
            val imageFile = File(idCardPhotoPath)
            if (imageFile.exists() && imageFile.isFile) {
                AppLog.verbose("执行身份证识别任务")
                progressDialog =LoadingDialog(this, "正在识别照片，请稍后...", false)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val permissionChecker = PermissionChecker(this)
                    // If any permission is denied, the permission screen opens and this call
                    // returns without binding, so the user has to submit again.
                    if (permissionChecker.hasDeniedPermission(*PERMISSION)) {
                        PermissionActivity.start(
                            this, null, 0,
                            PreferencesHelper.getInt(applicationContext, "nMainId", 2), DeviceCodeHolder.devcode, 0,
                            0, 1, *MainActivity.PERMISSION
                        )
                    } else {
                        bindRecogService()
                    }
                } else {
                    bindRecogService()
                }
            } else {
                showHint("该照片不能使用，请重新拍照")
            }
        } else {
            if (ApiConfig.CODE_PREFIX_44 == Config.region) {// 该地区证件照片可以不传
                addPeople(
                    dateOfBirthString
                    , phone
                    , address
                    , idCard
                    , name
                    , medicalInsuranceNumber
                    , certificateType
                )
            } else {
                showHint("请先拍摄证件照")
            }
        }
    }

    /**
     * 绑定身份证识别服务
     */
    private fun bindRecogService() {
        // The service's static settings are written before binding so the new connection uses
        // them; any earlier connection is unbound first.
        RecogService.nMainID =
            PreferencesHelper.getInt(applicationContext, "nMainId", 2)
        RecogService.isRecogByPath = true
        progressDialog?.show()
        if (recogBinder != null) {
            unbindService(recogConn)
            recogBinder = null
        }
        bindService(Intent(this, RecogService::class.java), recogConn, Context.BIND_AUTO_CREATE)
    }

    /**
     * 压缩照片
     *
     * @param files 所有要压缩的照片列表
     */
    private fun compressPhotos(vararg files: String) {
        // Files are passed in order ID card, then medical card, which uploadImages turns into
        // image0 and image1.
        val allPhotosFile = listOf(*files)
        val compressDialog = LoadingDialog(this, "正在压缩照片...", false)
        compressDialog.show()
        doAsync {
            try {
                val list = Luban.with(this@YunNanPeoPleAddActivity).load(allPhotosFile).ignoreBy(100).get()
                uiThread {
                    if (compressDialog.isShowing) {
                        compressDialog.dismiss()
                    }
                    // The dialog is closed before the upload starts, since the upload shows its
                    // own.
                    uploadImages(list)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                if (compressDialog.isShowing) {
                    compressDialog.dismiss()
                }
                showHint("压缩照片时出错")
            }
        }
    }

    /**
     * 上传图片
     */
    private fun uploadImages(files: List<File>) {
        // When uploaded is already true, the earlier images ids are reused and addPeople runs at
        // once.
        if (!uploaded) {
            AppLog.verbose("开始上传照片~~~")
            val request = StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST)
            request.setCancelSign(TAG)
            // Connect and read timeouts of 80000 ms each.
            request.setConnectTimeout(80000)
            request.setReadTimeout(80000)
            // index grows even for a missing file, so each part keeps its position name, for
            // example image0 and image1.
            var index = 0
            for (file in files) {
                if (file.isFile && file.exists()) {// 过滤已删除的图片
                    val fileBinary = FileBinary(file)
                    request.add("image$index", fileBinary)
                } else {
                    ToastUtils.showToastNoContext("该图片已丢失：" + file.name)
                }
                index++
            }
            CallServer.INSTANCE.add(this,"正在上传照片...", false,
                0, request,object: HttpCallback<String>() {

                override fun onSucceed(what: Int, response: HttpResponse<String>) {
                    // Set before addPeople, so a retry after a failed add reuses these ids instead
                    // of uploading again. Taking a new ID card or medical card photo clears it.
                    images = response.result
                    if (!TextUtils.isEmpty(images)) {
                        // Strips quotes from the body; for example "\"12,13\"" becomes 12,13. A
                        // body made only of quotes counts as failure.
                        images = images!!.replace("\"", "")
                        if (!TextUtils.isEmpty(images)) {
                            uploaded = true
                            addPeople(
                                dateOfBirthString,
                                phone,
                                address,
                                idCard,
                                name,
                                medicalInsuranceNumber,
                                certificateType
                            )
                        } else {
                            showHint(R.string.upload_image_failed)
                        }
                    } else {
                        showHint(R.string.upload_image_failed)
                    }
                }

                // A failed upload leaves uploaded false, so the next submit uploads again.
                override fun onFailed(what: Int) {
                    showHint(R.string.upload_image_failed)
                }
            })
        } else {
            addPeople(dateOfBirthString, phone, address, idCard, name, medicalInsuranceNumber, certificateType)
        }
    }

    /**
     * 显示图片
     */
    private fun showPhoto(imageView: ImageView?, path: String?) {
        // A null path or view throws inside the try and only shows a toast.
        try {
            Glide.with(this as FragmentActivity)
                .asBitmap()
                .apply(RequestOptions().centerCrop()
                    .placeholder(R.drawable.nim_image_default)
                    .error(R.drawable.nim_image_default)).load(File(path!!))
                .into(imageView!!)
        } catch (e: Exception) {
            ToastUtils.showMessage(APP.context, "显示图片失败，请重试")
        }
    }

    /**
     * Back asks for confirmation before finishing, so a half-filled form is not lost by accident.
     */
    override fun onBackPressed() {
        android.support.v7.app.AlertDialog.Builder(this).setCancelable(false)
            .setTitle(R.string.hint_title).setMessage(R.string.message_validatecode_hint)
            .setPositiveButton(
                R.string.button_positive
            ) { _, _ -> finish() }.setNegativeButton(
                R.string.button_cancel,
                null
            ).show()
    }

    override fun onDestroy() {
        // Cancels every request tagged with TAG so no callback reaches this finished activity.
        CallServer.INSTANCE.cancelBySign(TAG)
        if (progressDialog != null) if (progressDialog!!.isShowing) progressDialog!!.dismiss()
        // Unbinding is wrapped in try because unbindService throws if the connection is no longer
        // registered.
        try {
            if (recogBinder != null) {
                unbindService(recogConn)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_yun_nan_add_people;
    }
}
