/*
 * Edits an existing resident's record. The form is filled from a SignInfoBean passed in the
 * intent. Stored region codes are resolved into address chains on a background thread, and the
 * user can pick nation, insurance type, birth date, disability options and addresses before the
 * form is posted to the update endpoint. Changing the phone number needs an SMS code: starting the
 * countdown animator sends the request, the reply is kept in Config.validateCode as phone plus
 * code, and validateAddPeople compares against it on submit. The disability fields (data,
 * selectId, selectIdString, inputContent) and the two address lists are written by the pickers and
 * read by updateInfo. info is taken from the extras in initView, and most later methods
 * dereference it with !!.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView

import unnamed.DatePickDialog
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.AddResidentBean
import com.ixrerix.familydoctor.doc.bean.DisabillityOptionBean
import com.ixrerix.familydoctor.doc.bean.SelectAddressBean
import com.ixrerix.familydoctor.doc.bean.SignInfoBean
import com.ixrerix.familydoctor.doc.bean.TypeBean
import com.ixrerix.familydoctor.doc.bean.VeriCodeBean
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.module.sign.fragment.SelectAddressFragment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import unnamed.OnAddressSelectListener
import unnamed.AreaDbHelper
import unnamed.BuildConfig
import unnamed.CallServer
import unnamed.Config
import unnamed.DatePickType
import unnamed.DateUtils
import unnamed.ApiConfig
import unnamed.GroupTypes
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.JsonRequest
import unnamed.OnSureListener
import unnamed.PromptManager
import unnamed.SnackbarUtils
import org.greenrobot.eventbus.EventBus
import unnamed.ToastUtils

class YunNanPeoPleUpdateActivity : BaseActivity(), View.OnClickListener {
    private var nationBuilder: AlertDialog.Builder? = null
    private var nationAlertDialog: AlertDialog? = null
    private var medicalInsuranceAlertDialog: AlertDialog? = null
    private var medicalInsuranceBuilder: AlertDialog.Builder? = null
    /**
     * Reused buffer for the disability summary text; the handler clears it before each rebuild.
     */
    private var sb: StringBuilder? = null
    /**
     * The pending task that clears the stored code; it is kept so a newer code can cancel the
     * older timer.
     */
    private var verificationCodeCallback: Runnable? = null
    private var verificationCodeHandler: Handler? = null
    /**
     * Drives the resend countdown on btSendValidatecode. Its start listener also sends the SMS
     * request, so va.start() is the only path that requests a code.
     */
    private lateinit var va: ValueAnimator
    private var nationList: MutableList<TypeBean.DataBean>? = null
    private var medicalInsuranceList: MutableList<TypeBean.DataBean>? = null
    private var info: SignInfoBean.DataBean? = null
    /**
     * True for ID-card or residence-booklet records; validateAddPeople then stops requiring a
     * birth date.
     */
    private var isIDCard = false
    private lateinit var etPeopleDisability: EditText
    private var nationName: String? = null
    internal var pickTimeDialog: DatePickDialog? = null
    /**
     * The last countdown number written to the button, so the text changes only when the animated
     * integer changes.
     */
    private var value = 0
    /**
     * Disability options, in the same order as the checkboxes built by selectFocusGroups; each
     * bean's select flag holds the current choice.
     */
    private val data: ArrayList<DisabillityOptionBean.DataBean.OptionsListBean> = ArrayList()
    /**
     * One checkbox per entry of data, same index, rebuilt every time the dialog opens.
     */
    private val checkboxs: ArrayList<CheckBox> = ArrayList()
    private val selectId: ArrayList<Int> = ArrayList()
    /**
     * Free-text disability description that the handler appends after the checked option names.
     */
    private var inputContent: String = ""
    /**
     * Comma-joined ids of the checked options, sent as disabilityIds.
     */
    private var selectIdString: String = ""
    /**
     * -1 means no nation was picked in this screen; updateInfo then omits the nation parameter.
     */
    private var nation = -1
    /**
     * -1 means no insurance type; it is also the id of the appended cancel entry, so choosing that
     * entry drops healthType from the request.
     */
    private var medicalInsuranceID = -1
    /**
     * Household-register region chain, ordered from the top level down; its last entry's id is
     * sent on submit.
     */
    private val selectAddressList: ArrayList<SelectAddressBean> = ArrayList()
    /**
     * Present-address region chain, ordered from the top level down. When it is empty, submit
     * falls back to Config.regionId.
     */
    private val selectNowAddressList: ArrayList<SelectAddressBean> = ArrayList()

    override fun initTitleBar() {
        setStateColor()
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed))
        toolbar.setTitleTextColor(getColorR(R.color.white))
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_yun_nan_update_people
    }

    /**
     * Reads the record from the extras and locks the fields that an identity document already
     * fixes.
     */
    override fun initView() {
        sb = StringBuilder()
        val bundle = intent.extras
        // info stays null without extras; the later !! dereferences in listeners and submit then
        // throw.
        info = if (bundle != null) bundle.getParcelable(keySignInfo) else null
        if (info != null) {
            val certificateType: String? = info!!.certificateType
            // Only these two certificate types lock birth date and gender. Other types keep both
            // editable and make a birth date mandatory in validateAddPeople.
            if ("Parameter.Certificate.IDCard" == certificateType
                    || "Parameter.Certificate.ResidenceBooklet" == certificateType) {
                isIDCard = true
                if (!TextUtils.isEmpty(info!!.dateOfBirth)) {
                    val tvUpdateDateOfBirth = findViewById<TextView>(R.id.tvUpdateDateOfBirth)
                    tvUpdateDateOfBirth.isClickable = false
                }
                val gender: Int = info!!.gender
                // Gender 1 or 2 is fixed by disabling every radio button; other values leave the
                // group editable.
                if (gender >= 1 && gender <= 2) {
                    val gruop = findViewById<RadioGroup>(R.id.rgUpdatePeopleSex)
                    for (i in 0 until gruop.childCount) {
                        val child = findViewById<RadioGroup>(R.id.rgUpdatePeopleSex).getChildAt(i)
                        child.isEnabled = false
                    }
                }
            }
            // A stored type id of 0 is treated as none, so medicalInsuranceID stays at -1.
            if (info!!.medicalInsranceTypeId != 0) {
                medicalInsuranceID = info!!.medicalInsranceTypeId
            }
            // A record without a phone shows the code row at once, since any number entered will
            // differ from the stored one.
            if (TextUtils.isEmpty(info!!.telephone)) {
                findViewById<LinearLayout>(R.id.validatecodeView).visibility = View.VISIBLE
            }
        }
    }

    override fun setListener() {
        findViewById<EditText>(R.id.etUpdatePeoplePhone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Shows the code row whenever the trimmed input differs from the stored phone, and
            // hides it again if the user types the original number back.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val phone: String = findViewById<EditText>(R.id.etUpdatePeoplePhone).text.toString().trim()
                if (phone != info!!.telephone) {
                    findViewById<LinearLayout>(R.id.validatecodeView).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.validatecodeView).visibility = View.GONE
                }
            }
        })
        // Counts 89 down to 0 over 90 seconds with a linear interpolator, roughly one step per
        // second. At 45 seconds the button reads about 44 or 45.
        va = ValueAnimator.ofInt(89, 0)
        va.setInterpolator(LinearInterpolator())
        va.setDuration(90000L).addUpdateListener {
            val currentValue = it.getAnimatedValue() as Int
            // The listener fires every frame, but the integer changes about once a second; this
            // check avoids rewriting identical text.
            if (value != currentValue) {
                findViewById<Button>(R.id.btSendValidatecode).text = "重新发送（$currentValue）"
                value = currentValue
            }
        }
        va.addListener(object : AnimatorListenerAdapter() {
            // Disables the button for the run and then requests the code. In beta builds no
            // request is made and the expected value is the phone followed by "0000".
            override fun onAnimationStart(animation: Animator) {
                findViewById<Button>(R.id.btSendValidatecode).isEnabled = false
                ToastUtils.debugMessage(APP.context, "获取验证码")
                val phone: String = findViewById<EditText>(R.id.etUpdatePeoplePhone).text.toString().trim()
                if (BuildConfig.IS_BETA) {
                    Config.validateCode = phone + "0000"
                } else {
                    sendValidateCode(phone)
                }
            }

            // Re-enables the button once the countdown reaches 0.
            override fun onAnimationEnd(animation: Animator) {
                findViewById<Button>(R.id.btSendValidatecode).text = "重新发送"
                findViewById<Button>(R.id.btSendValidatecode).isEnabled = true
            }
        })
        findViewById<Button>(R.id.btUpdatePeople).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUpdateDisability).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUpdateNation).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUpdateDateOfBirth).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUpdateMedicalInsuranceType).setOnClickListener(this)
        findViewById<Button>(R.id.btSendValidatecode).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llHouseholdRegister).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPresentAddress).setOnClickListener(this)
    }

    /**
     * Posts the phone to the code endpoint. On status 0 with data, stores phone plus code in
     * Config.validateCode; failures only show a snackbar.
     */
    private fun sendValidateCode(phone: String) {
        val url: String = ApiConfig.SEND_VALIDATE_CODE_URL
        val request = JsonRequest(url, RequestMethod.POST, VeriCodeBean::class.java)
        request.setCancelSign(TAG.toString())
        request.add("telephone", phone)
        CallServer.INSTANCE.add(35, request, object : HttpCallback<VeriCodeBean>() {
            override fun onFailed(what: Int) {
                super.onFailed(what)
                SnackbarUtils.showLongSnackbar(findViewById<LinearLayout>(R.id.validatecodeView), "获取验证码失败，请重试")
            }

            override fun onSucceed(what: Int, response: HttpResponse<VeriCodeBean>) {
                val veriCodeBean: VeriCodeBean? = response.getResult()
                if (veriCodeBean == null) {
                    SnackbarUtils.showLongSnackbar(findViewById<LinearLayout>(R.id.validatecodeView), "获取验证码失败，请重试")
                } else {
                    // Both status 0 and a data object are needed. Any other reply shows the server
                    // message.
                    if (veriCodeBean.status == 0 && veriCodeBean.data != null) {
                        ToastUtils.showMessageRes(APP.context, R.string.validate_vode_hint)
                        // The phone is stored as a prefix so a code only matches the number it was
                        // sent to. For phone "123" and code "4567" the stored value is "1234567".
                        Config.validateCode = phone + veriCodeBean.data.veriCode
                        // Cancels the clear timer from an earlier code so it cannot wipe this
                        // newer one early.
                        verificationCodeHandler?.removeCallbacks(verificationCodeCallback)
                        verificationCodeHandler = Handler()
                        // the received code is dropped again after five minutes
                        verificationCodeCallback = Runnable { Config.validateCode = "" }
                        verificationCodeHandler!!.postDelayed(verificationCodeCallback, 300000)
                    } else {
                        SnackbarUtils.showLongSnackbar(findViewById<LinearLayout>(R.id.validatecodeView),
                                "获取验证码失败：" + veriCodeBean.message)
                    }
                }
            }
        })
    }

    /**
     * Fills the form from info, resolves the two stored region codes into address chains, and
     * restores disability choices passed in the extras.
     */
    override fun initData() {
        if (info != null) {
            if (info!!.gender == 1) {
                findViewById<RadioGroup>(R.id.rgUpdatePeopleSex).check(R.id.rbUpdatePeopleMale)
            } else if (info!!.gender == 2) {
                findViewById<RadioGroup>(R.id.rgUpdatePeopleSex).check(R.id.rbUpdatePeopleFemale)
            }
            //姓名
            findViewById<EditText>(R.id.etUpdatePeopleName).setText(if (TextUtils.isEmpty(info!!.residentName)) "" else info!!.residentName)
            //联系电话
            findViewById<EditText>(R.id.etUpdatePeoplePhone).setText(if (TextUtils.isEmpty(info!!.telephone)) "" else info!!.telephone)
            findViewById<TextView>(R.id.tvUpdateDisability).setText(if (TextUtils.isEmpty(info!!.disabilityOther)) "" else info!!.disabilityOther)
            //民族
            findViewById<TextView>(R.id.tvUpdateNation).setText(info!!.national)
            findViewById<TextView>(R.id.tvUpdateMedicalInsuranceType).setText(if (TextUtils.isEmpty(info!!.medicalInsranceType)) "" else info!!.medicalInsranceType)
            //医保卡号
            findViewById<EditText>(R.id.etUpdateMedicalInsuranceNumber).setText(if (TextUtils.isEmpty(info!!.medicalInsranceNum)) "" else info!!.medicalInsranceNum)
            //出生年月
            findViewById<TextView>(R.id.tvUpdateDateOfBirth).setText(info?.dateOfBirth)
            //健康档案编号
            findViewById<EditText>(R.id.etHealthArchives).setText(if (TextUtils.isEmpty(info!!.healthArchivesNum)) "" else info!!.healthArchivesNum)
            //详细户籍地地址
            findViewById<EditText>(R.id.et_people_address).setText(info?.permanentAddress)

            //户籍地
            var requestAddress = false
            // Only a non-null code starts the background lookup; otherwise the row is unlocked
            // right away below.
            val registeredCode: String? = info?.registeredCode
            if (registeredCode != null) {
                // Looks up the id, adds the match, and repeats with its parent until no row is
                // found. The list therefore runs from the given region up to the root, for example
                // district, city, province.
                fun searchRegisteredAddress(id: String) {
                    val bean: SelectAddressBean? = AreaDbHelper.findById(this, id)
                    if (bean != null) {
                        selectAddressList.add(bean)
                        searchRegisteredAddress(bean.parentid)
                    }
                }
                // Anko's doAsync returns a Future, which is non-null, so the flag becomes true as
                // soon as the lookup is queued. The uiThread block then unlocks the row instead of
                // the code below.
                requestAddress = doAsync {
                    searchRegisteredAddress(registeredCode)
                    uiThread { _ ->
                        if (selectAddressList.isNotEmpty()) {
                            // Reversed to run from the top level down, matching the order the
                            // picker returns.
                            selectAddressList.reverse()
                            val address: String = selectAddressList.map { it.name }.toString()
                            // map().toString() yields "[A, B, C]". Dropping the first and last
                            // characters leaves "A, B, C", and each separator becomes a line
                            // break, so every level sits on its own line.
                            findViewById<TextView>(R.id.tvHouseholdRegister).text = address.substring(1, address.length - 1).replace(", ", "\r\n")
                        }
                        findViewById<LinearLayout>(R.id.llHouseholdRegister).isClickable = true
                        findViewById<ProgressBar>(R.id.pbProgress).visibility = View.GONE
                    }
                } != null
            }
            // Without a registered code nothing was queued, so the row is unlocked and the spinner
            // hidden here.
            if (!requestAddress) {
                findViewById<LinearLayout>(R.id.llHouseholdRegister).isClickable = true
                findViewById<ProgressBar>(R.id.pbProgress).visibility = View.GONE
            }
            //详细现住址地址
            findViewById<EditText>(R.id.etPresentAddress).setText(info?.nowAddress)
            //现住址
            var getAddress = false
            val presentCode: String? = info?.presentCode
            if (presentCode != null) {
                fun searchPresentAddress(id: String) {
                    val bean: SelectAddressBean? = AreaDbHelper.findById(this, id)
                    if (bean != null) {
                        selectNowAddressList.add(bean)
                        searchPresentAddress(bean.parentid)
                    }
                }
                // Same pattern as the household lookup. When the chain is built, checkNowAddress
                // runs to merge it with the doctor's own region.
                getAddress = doAsync {
                    searchPresentAddress(presentCode)
                    uiThread { _ ->
                        if (selectNowAddressList.isNotEmpty()) {
                            selectNowAddressList.reverse()
                            val address: String = selectNowAddressList.map { it.name }.toString()
                            findViewById<TextView>(R.id.tvPresentAddress).text = address.substring(1, address.length - 1).replace(", ", "\r\n")
                        }
                        checkNowAddress()
                    }
                } != null
            }
            // With no present code, checkNowAddress alone fills the row from Config.regionId.
            if (!getAddress) {
                checkNowAddress()
            }
        }
        // Assumes extras exist; bundle!! throws otherwise. This block also runs when info is null.
        val bundle: Bundle? = getIntent().getExtras()
        val otherDisabilityStr: String? = bundle!!.getString(OTHER_DISABILITY)
        if (!TextUtils.isEmpty(otherDisabilityStr)) {
            inputContent = otherDisabilityStr!!
        }
        // Both lists must be present. Each selected id marks the matching option, and ids with no
        // match are ignored.
        val options: ArrayList<DisabillityOptionBean.DataBean.OptionsListBean>? = bundle.getParcelableArrayList(OPTIONS_LIST)
        val selected: ArrayList<Int>? = bundle.getIntegerArrayList(SELECTED_LIST)
        if (options != null && selected != null) {
            data.clear()
            data.addAll(options)
            for (s in selected) {
                for (bean in data) {
                    if (s != null && s == bean.id) {
                        bean.select = true
                    }
                }
            }
            // The summary is rebuilt through the handler, message 1, the same path the dialog's OK
            // button uses.
            handler.sendEmptyMessage(1)
        }
    }

    /**
     * Merges the doctor's region (Config.regionId) into the present-address chain and marks those
     * levels as fixed. If the deepest fixed level is 5, the whole row is locked.
     */
    private fun checkNowAddress() {
        // Without a region id the row stays editable and shows an error hint instead of a chain.
        if (TextUtils.isEmpty(Config.regionId)) {
            findViewById<LinearLayout>(R.id.llPresentAddress).isClickable = true
            findViewById<ProgressBar>(R.id.pbPresentProgress).visibility = View.GONE
            findViewById<TextView>(R.id.tvPresentAddress).hint = "现住址数据错误"
            return
        }
        val regionList: ArrayList<SelectAddressBean> = ArrayList()
        // walks from the region up through its parents
        fun searchNowAddress(id: String) {
            val region: SelectAddressBean? = AreaDbHelper.findById(this, id)
            if (region != null) {
                // Regions in the doctor's chain are flagged non-clickable so the picker treats
                // them as fixed.
                region.clickable = false
                regionList.add(region)
                searchNowAddress(region.parentid)
            }
        }
        doAsync {
            searchNowAddress(Config.regionId)
            uiThread { _ ->
                if (!regionList.isEmpty()) {
                    regionList.reverse()
                    val regionNameFull: String = regionList.map { it.name }.toString()
                    val bean: SelectAddressBean = regionList.last()
                    // With no present address yet, the doctor's region chain becomes the address.
                    // A level 5 end locks the row and removes its arrow drawable.
                    if (selectNowAddressList.isEmpty()) {
                        selectNowAddressList.addAll(regionList)
                        findViewById<TextView>(R.id.tvPresentAddress).text = regionNameFull.substring(1, regionNameFull.length - 1).replace(", ", "\r\n")
                        if (bean.level >= 3) {
                            findViewById<TextView>(R.id.tvPresentAddress).text = regionNameFull.substring(1, regionNameFull.length - 1).replace(", ", "\r\n")
                        }
                        if (bean.level == 5) {
                            findViewById<LinearLayout>(R.id.llPresentAddress).isClickable = false
                            findViewById<TextView>(R.id.tvPresentAddress).setCompoundDrawables(null, null, null, null)
                        } else {
                            findViewById<LinearLayout>(R.id.llPresentAddress).isClickable = true
                        }
                    } else {
                        // An address already exists, so only its entries whose ids also appear in
                        // the doctor's chain are flagged fixed; the chosen address itself is kept.
                        for (region in regionList) {
                            val oldRegion: SelectAddressBean? = selectNowAddressList.firstOrNull { addressBean -> addressBean.id == region.id }
                            if (oldRegion != null) {
                                oldRegion.clickable = false
                            }
                        }
                        val last: SelectAddressBean? = selectNowAddressList.lastOrNull()
                        // The row locks only when the deepest chosen entry is both fixed and level
                        // 5. For example, a chain ending in the doctor's own level 5 region cannot
                        // be changed.
                        if (last != null && !last.clickable && last.level == 5) {
                            findViewById<LinearLayout>(R.id.llPresentAddress).isClickable = false
                            findViewById<TextView>(R.id.tvPresentAddress).setCompoundDrawables(null, null, null, null)
                        } else {
                            findViewById<LinearLayout>(R.id.llPresentAddress).isClickable = true
                        }
                    }
                } else {
                    // An empty chain means the region id matched no row, so the hint reports bad
                    // data and the row stays tappable.
                    findViewById<TextView>(R.id.tvPresentAddress).hint = "现住址数据错误"
                    findViewById<LinearLayout>(R.id.llPresentAddress).isClickable = true
                }
                // The spinner is hidden on every path once the lookup finishes.
                findViewById<ProgressBar>(R.id.pbPresentProgress).visibility = View.GONE
            }
        }
    }

    /**
     * Message 1 rebuilds the disability summary from data and inputContent. Both initData and the
     * dialog's OK button post it.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                selectId.clear()
                selectIdString = ""
                // Clears the shared buffer so repeated rebuilds do not pile up text.
                sb!!.delete(0, sb!!.toString().length)

                // Options "A" (id 3) and "B" (id 7) checked with inputContent "other" give the
                // text "A  B  other" and the id string "3,7".
                for (bean in data) {
                    if (bean.select) {
                        sb!!.append(bean.name).append("  ")
                        selectId.add(bean.id)
                    }
                }
                // A comma goes between ids but not after the last one; no checked options leaves
                // the string empty.
                for (i in selectId.indices) {
                    if (selectId.size - 1 == i) {
                        selectIdString += selectId[i].toString() + ""
                    } else {
                        selectIdString += selectId[i].toString() + ","
                    }
                }
                // The trim removes the trailing double space when inputContent is empty.
                sb!!.append(inputContent)
                findViewById<TextView>(R.id.tvUpdateDisability).text = sb!!.toString().trim()
            }
        }
    }

    /**
     * Sends each registered view to its action by comparing against views looked up by id.
     */
    override fun onClick(view: View) {
        if (view == findViewById<TextView>(R.id.tvUpdateNation)) {
            showNationDialog()
        } else if (view == findViewById<TextView>(R.id.tvUpdateDisability)) {
            // Options are fetched once; later taps reopen the dialog from the cached data.
            if (data.size <= 0) {
                getDisabillityOptionList()
            } else {
                selectFocusGroups(inputContent)
            }
        } else if (view == findViewById<Button>(R.id.btUpdatePeople)) {
            updateInfo()
        } else if (view == findViewById<TextView>(R.id.tvUpdateMedicalInsuranceType)) {
            showMedicalInsuranDialog()
        } else if (view == findViewById<TextView>(R.id.tvUpdateDateOfBirth)) {
            showDateOfBirth()
        } else if (view == findViewById<Button>(R.id.btSendValidatecode)) {
            // The countdown, and with it the SMS request, starts only when a phone number was
            // entered.
            val phone: String = findViewById<EditText>(R.id.etUpdatePeoplePhone).text.toString().trim()
            if (TextUtils.isEmpty(phone)) {
                SnackbarUtils.showLongSnackbar(findViewById<EditText>(R.id.etValidateVode), "请输入联系电话")
                return
            }
            va.start()
        } else if (view == findViewById<LinearLayout>(R.id.llHouseholdRegister)) {
            // The picker opens on the current household chain. Its callback replaces the chain and
            // rewrites the detail text.
            val fragment: SelectAddressFragment = SelectAddressFragment.Companion.newInstance(selectAddressList)
            fragment.show(getSupportFragmentManager(), SelectAddressFragment.Companion.TAG)
            fragment.setOnSelectListener(object : OnAddressSelectListener {
                override fun onSelected(addressList: List<SelectAddressBean>) {
                    // The old chain's names joined with no separator, used to find and replace the
                    // region prefix in the detail text.
                    var oldAddress: String? = null
                    if (!selectAddressList.isEmpty()) {
                        val oldNames: String = selectAddressList.map { it.name }.toString()
                        oldAddress = oldNames.substring(1, oldNames.length - 1).replace(", ", "")
                    }
                    selectAddressList.clear()
                    selectAddressList.addAll(addressList)
                    if (!selectAddressList.isEmpty()) {
                        val address: String = selectAddressList.map { it.name }.toString()
                        findViewById<TextView>(R.id.tvHouseholdRegister).text = address.substring(1, address.length - 1).replace(", ", "\r\n")
                        // If the detail text held the old prefix it is swapped for the new one; if
                        // the result still does not start with the new prefix, the prefix is put
                        // in front. For example, old "XY", new "XZ" and detail "XYroad 5" give
                        // "XZroad 5", while detail "road 5" gives "XZroad 5".
                        var addressFormat = address.substring(1, address.length - 1).replace(", ", "")
                        val addressStr: String = findViewById<EditText>(R.id.et_people_address).getText().toString().trim()
                        if (!TextUtils.isEmpty(addressStr)) {
                            val addressNew: String = oldAddress?.let { addressStr.replace(it, addressFormat) } ?: addressStr
                            addressFormat = if (addressNew.startsWith(addressFormat)) {
                                addressNew
                            } else {
                                addressFormat + addressNew
                            }
                        }
                        findViewById<EditText>(R.id.et_people_address).setText(addressFormat)
                        // Moves the cursor to the end of the rewritten text.
                        findViewById<EditText>(R.id.et_people_address).setSelection(findViewById<EditText>(R.id.et_people_address).getText().toString().trim().length)
                    }
                }
            })
        } else if (view == findViewById<LinearLayout>(R.id.llPresentAddress)) {
            val fragment: SelectAddressFragment
            // With no chosen address the picker starts from the doctor's region; otherwise it
            // opens on the existing chain.
            fragment = if (selectNowAddressList.isEmpty()) {
                SelectAddressFragment.Companion.newInstanceByRegion(Config.regionId)
            } else {
                SelectAddressFragment.Companion.newInstance(selectNowAddressList)
            }
            fragment.show(getSupportFragmentManager(), SelectAddressFragment.Companion.TAG)
            fragment.setOnSelectListener(object : OnAddressSelectListener {
                override fun onSelected(addressList: List<SelectAddressBean>) {
                    var oldAddress: String? = null
                    if (!selectNowAddressList.isEmpty()) {
                        val oldNames: String = selectNowAddressList.map { it.name }.toString()
                        oldAddress = oldNames.substring(1, oldNames.length - 1).replace(", ", "")
                    }
                    selectNowAddressList.clear()
                    selectNowAddressList.addAll(addressList)
                    if (!selectNowAddressList.isEmpty()) {
                        val address: String = selectNowAddressList.map { it.name }.toString()
                        findViewById<TextView>(R.id.tvPresentAddress).text = address.substring(1, address.length - 1).replace(", ", "\r\n")
                        val names: String = selectNowAddressList.map { it.name }.toString()
                        // Same prefix rewrite as the household address, applied to the
                        // present-address detail field.
                        var addressFormat = names.substring(1, names.length - 1).replace(", ", "")
                        val addressStr: String = findViewById<EditText>(R.id.etPresentAddress).getText().toString().trim()
                        if (!TextUtils.isEmpty(addressStr)) {
                            val addressNew: String = oldAddress?.let { addressStr.replace(it, addressFormat) } ?: addressStr
                            addressFormat = if (addressNew.startsWith(addressFormat)) {
                                addressNew
                            } else {
                                addressFormat + addressNew
                            }
                        }
                        findViewById<EditText>(R.id.etPresentAddress).setText(addressFormat)
                        findViewById<EditText>(R.id.etPresentAddress).setSelection(findViewById<EditText>(R.id.etPresentAddress).getText().toString().trim().length)
                    }
                }
            })
        }
    }

    /**
     * 修改居民信息
     */
    private fun updateInfo() {
        // Gathers the form, validates it, and posts every field to the update endpoint. On success
        // it closes this screen and the resident info screen.
        val phone: String = findViewById<EditText>(R.id.etUpdatePeoplePhone).getText().toString().trim()
        val name: String = findViewById<EditText>(R.id.etUpdatePeopleName).getText().toString().trim()
        val presentAddress: String = findViewById<EditText>(R.id.etPresentAddress).getText().toString().trim()
        val medicalInsuranceNum: String = findViewById<EditText>(R.id.etUpdateMedicalInsuranceNumber).getText().toString().trim()
        val medicalInsuranceType: String = findViewById<TextView>(R.id.tvUpdateMedicalInsuranceType).getText().toString().trim()
        val dateString: String = findViewById<TextView>(R.id.tvUpdateDateOfBirth).getText().toString().trim()
        if (!validateAddPeople(name, info?.telephone, phone, presentAddress, medicalInsuranceNum, medicalInsuranceType, dateString)) return
        // An unchecked group keeps the stored gender.
        val gender: Int = when (findViewById<RadioGroup>(R.id.rgUpdatePeopleSex).getCheckedRadioButtonId()) {
            R.id.rbUpdatePeopleMale -> 1
            R.id.rbUpdatePeopleFemale -> 2
            else -> info!!.gender
        }
        val url: String = ApiConfig.UPDATE_PEOPLE_INFO_URL
        val request = JsonRequest(url, RequestMethod.POST, AddResidentBean::class.java)
        request.setCancelSign(TAG.toString())
        // The resident id is sent as-is from info.
        request.add("residentId", info!!.residentId)
        request.add("name", name)
        request.add("dateOfBirth", dateString)
        request.add("sex", gender)
        request.add("telephone", phone)
        // The server checks the code for a changed number.
        request.add("verifyCode", findViewById<EditText>(R.id.etValidateVode).text.toString().trim())
        request.add("disabilityOther", inputContent)
        request.add("disabilityIds", selectIdString)
        // Nation and insurance type are sent only when set; -1 leaves them out of the request.
        if (nation != -1) request.add("nation", nation)
        if (medicalInsuranceID != -1) request.add("healthType", medicalInsuranceID)
        request.add("healthCardNum", medicalInsuranceNum)
        val healthArchives: String = findViewById<EditText>(R.id.etHealthArchives).getText().toString().trim()

        request.add("healthArchivesNum", healthArchives)
        val address: String = findViewById<EditText>(R.id.et_people_address).getText().toString().trim()
        // The household key takes the last, deepest, entry of the household chain. The region key
        // uses the present chain's last id, or Config.regionId when none was chosen.
        request.add(GroupTypes.residentIdKey(), selectAddressList.last().id).add(GroupTypes.addressKey(), address).add(GroupTypes.regionIdKey(), if (selectNowAddressList.isEmpty()) Config.regionId else selectNowAddressList.last().id)
                .add(GroupTypes.presentAddressKey(), findViewById<EditText>(R.id.etPresentAddress).getText().toString().trim())
        // Request code 19 is used with a non-cancellable progress message.
        CallServer.INSTANCE.add(this, "正在修改居民信息...", false, 19, request, object : HttpCallback<AddResidentBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<AddResidentBean>) {
                val bean: AddResidentBean? = response.getResult()
                if (bean != null && bean.status == 0) {
                    ToastUtils.showMessage(APP.context, "修改人员成功")
                    // Signed residents also trigger an EventBus string event so listening screens
                    // can refresh.
                    if (info!!.isSign) {
                        EventBus.getDefault().post(getResources().getString(R.string.affirm_success))
                    }
                    finish()
                    // Closes PeoPleInfoActivity if one is open, so the user returns past the stale
                    // details screen.
                    val activity: Activity? = APP.getActivityOfClass(PeoPleInfoActivity::class.java)
                    if (activity != null) {
                        activity.finish()
                    }
                } else if (bean == null) {
                    PromptManager.showMessageDialog("修改人员出错，请重试",
                            this@YunNanPeoPleUpdateActivity)
                } else {
                    PromptManager.showMessageDialog(getString(R.string.update_member_failed) + bean.message,
                            this@YunNanPeoPleUpdateActivity)
                }
            }
        })
    }

    /**
     * Listeners are removed before cancel so the end callback, which would touch the button, does
     * not run during teardown. The pending summary message is dropped too.
     */
    override fun onDestroy() {
        super.onDestroy()
        va.removeAllUpdateListeners()
        va.removeAllListeners()
        va.cancel()
        handler.removeMessages(1)
    }

    /**
     * Checks the form in screen order and stops at the first failure, showing a hint on the
     * matching field. The insurance type is required only when an insurance number was entered.
     */
    private fun validateAddPeople(name: String, phone: String?, inputPhone: String,
                                  address: String, medicalNumber: String,
                                  medicalInsuranceType: String, dateString: String): Boolean {
        if (TextUtils.isEmpty(name)) {
            SnackbarUtils.showLongSnackbar(findViewById<EditText>(R.id.etUpdatePeopleName), "请输入姓名")
            return false
        }
        // Only records not locked by an ID card or residence booklet must supply a birth date.
        if (!isIDCard && TextUtils.isEmpty(dateString)) {
            val view: View = findViewById(R.id.tvUpdateDateOfBirth)
            Snackbar.make(view, "请选择出生年月", Snackbar.LENGTH_LONG)
                    .setAction("确定选择") { showDateOfBirth() }.show()
            return false
        }
        // A nation is needed either from this screen's picker or from the stored record text.
        if (nation == -1 && TextUtils.isEmpty(info!!.national)) {
            val view: View = findViewById(R.id.tvUpdateNation)
            Snackbar.make(view, "请选择民族", Snackbar.LENGTH_LONG)
                    .setAction(R.string.button_positive) { showNationDialog() }.show()
            return false
        }
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.tvHouseholdRegister).text.toString())) {
            showHint("请选择户籍地")
            return false
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_people_address).text.toString())) {
            showHint("请输入详细户籍地")
            return false
        }
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.tvPresentAddress).getText().toString())) {
            // The present region is required only while its row is visible.
            if (findViewById<LinearLayout>(R.id.llPresentAddress).getVisibility() == View.VISIBLE) {
                showHint("请选择现住址")
                return false
            }
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.etPresentAddress).text.toString())) {
            showHint("请输入详细现住址")
            return false
        }
        if (TextUtils.isEmpty(inputPhone)) {
            SnackbarUtils.showLongSnackbar(findViewById<EditText>(R.id.etUpdatePeoplePhone), "请输入联系电话")
            return false
        }
        // A changed number must come with the code sent to it. The check compares phone plus typed
        // code with the stored value, so a code sent to another number, or one cleared after five
        // minutes, fails.
        if (inputPhone != phone) {
            val validateCode: String = findViewById<EditText>(R.id.etValidateVode).getText().toString().trim()
            if (TextUtils.isEmpty(validateCode)) {
                SnackbarUtils.showLongSnackbar(findViewById<EditText>(R.id.etUpdatePeoplePhone), "验证码不能为空")
                return false
            }
            if ((inputPhone + validateCode) != Config.validateCode) {
                SnackbarUtils.showLongSnackbar(findViewById<EditText>(R.id.etUpdatePeoplePhone), "验证码不正确")
                return false
            }
        } else {
            if (info!!.telephone != inputPhone) { //如果 手机号码 被修改了;
                val validateCode: String = findViewById<EditText>(R.id.etValidateVode).getText().toString()
                if (TextUtils.isEmpty(validateCode.trim())) {
                    SnackbarUtils.showLongSnackbar(findViewById<EditText>(R.id.etUpdatePeoplePhone), "手机号码已更改，请验证手机号")
                    return false
                }
            }
        }
        // An insurance number without a type is refused, and the snackbar action reopens the type
        // picker.
        if (TextUtils.isEmpty(medicalInsuranceType) && !TextUtils.isEmpty(medicalNumber)) {
            val view: View = findViewById(R.id.tvUpdateMedicalInsuranceType)
            Snackbar.make(view, "请选择医保类型", Snackbar.LENGTH_LONG)
                    .setAction(R.string.button_positive) { showMedicalInsuranDialog() }
                    .show()
            return false
        }
        return true
    }

    /**
     * The dialog is built once and reused. The max date and the sure listener are set again on
     * every call, so the latest Config.birthDateLimit applies.
     */
    private fun showDateOfBirth() {
        if (pickTimeDialog == null) {
            pickTimeDialog = DatePickDialog(this)
            pickTimeDialog!!.setYearLimit(100)
            pickTimeDialog!!.setTitle("选择出生日期")
            pickTimeDialog!!.setType(DatePickType.TYPE_YMD)
            pickTimeDialog!!.setStartDate(DateUtils.getDate())
            pickTimeDialog!!.setCancelable(false)
        }
        pickTimeDialog!!.setMaxDate(Config.birthDateLimit)
        pickTimeDialog!!.setOnSureListener(object : OnSureListener {
            override fun onSure(date: Date?) {
                // Picked dates are written as year-month-day, the same text that updateInfo sends
                // as dateOfBirth.
                val timeString: String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
                findViewById<TextView>(R.id.tvUpdateDateOfBirth).setText(timeString)
            }
        })
        if (!pickTimeDialog!!.isShowing()) pickTimeDialog!!.show()
    }

    /**
     * Uses the cached list when present; otherwise fetches it (request code 36), and the reply
     * opens the picker.
     */
    private fun showMedicalInsuranDialog() {
        if (medicalInsuranceList != null && medicalInsuranceList!!.size > 0) {
            selectMedicalInsuranceType(medicalInsuranceList!!)
        } else {
            getTypeList(ApiConfig.MEDICAL_INSURANCE_URL, 36, this, "正在获取医保列表...")
        }
    }

    /**
     * Same as the insurance picker, but request code 32 loads the nation list.
     */
    private fun showNationDialog() {
        if (nationList != null && nationList!!.size > 0) {
            selectNation(nationList!!)
        } else {
            getTypeList(ApiConfig.NATIONALITY_URL, 32, this, "正在获取民族列表...")
        }
    }

    /**
     * The builder is reused, but its items and listener are replaced each time. Although
     * multi-choice rows are used, any tap picks that single nation and closes the dialog.
     */
    private fun selectNation(data: List<TypeBean.DataBean>) {
        val nations: MutableList<String> = ArrayList()
        for (bean in data) {
            nations.add(bean.name)
        }
        if (nationBuilder == null) {
            nationBuilder = AlertDialog.Builder(this)
            nationBuilder!!.setTitle("选择民族：")
        }
        nationBuilder!!.setMultiChoiceItems(nations.toTypedArray<String?>(), null, object : DialogInterface.OnMultiChoiceClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
                val bean: TypeBean.DataBean = data[which]
                findViewById<TextView>(R.id.tvUpdateNation).setText(bean.name)
                nation = bean.id
                nationAlertDialog!!.dismiss()
            }
        })
        // A dialog already on screen is not shown a second time.
        if (nationAlertDialog != null && nationAlertDialog!!.isShowing()) return
        nationAlertDialog = nationBuilder!!.show()
    }

    /**
     * Loads a type list and routes it by request code: 32 stores nations, 36 stores insurance
     * types. A null context sends the request without a progress message; otherwise tiele is shown
     * as the progress text.
     */
    private fun getTypeList(url: String, what: Int, context: Context?, tiele: String) {
        val request = JsonRequest(url, TypeBean::class.java)
        request.setCancelSign(TAG.toString())
        val callback: HttpCallback<TypeBean> = object : HttpCallback<TypeBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<TypeBean>) {
                val bean: TypeBean? = response.getResult()
                if (bean != null) {
                    if (bean.data != null && !bean.data.isEmpty()) {
                        val dataList: List<TypeBean.DataBean> = bean.data
                        when (what) {
                            32 -> {
                                nationList = ArrayList<TypeBean.DataBean>()
                                nationList!!.addAll(dataList)
                                // With a pending nationName, the first nation whose name contains
                                // it is applied silently and nationName is cleared. Without one,
                                // the picker opens.
                                if (!TextUtils.isEmpty(nationName)) {
                                    val dataBean: TypeBean.DataBean? = dataList.firstOrNull { dataBean -> dataBean.name.contains(nationName!!) }
                                    if (dataBean != null) {
                                        findViewById<TextView>(R.id.tvUpdateNation).setText(dataBean.name)
                                        nation = dataBean.id
                                        nationName = null
                                    }
                                } else {
                                    selectNation(nationList!!)
                                }
                            }
                            36 -> {
                                medicalInsuranceList = ArrayList<TypeBean.DataBean>()
                                medicalInsuranceList!!.addAll(dataList)
                                // Appends a cancel entry with id -1. Picking it clears the shown
                                // type and sets medicalInsuranceID to -1, so healthType is left
                                // out on submit.
                                medicalInsuranceList!!.add(TypeBean.DataBean("", "取消选择医保类型", -1))
                                selectMedicalInsuranceType(medicalInsuranceList!!)
                            }
                            else -> {
                            }
                        }
                    } else {
                        // An empty list, or no body at all, only shows a toast and caches nothing,
                        // so the next tap fetches again.
                        ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试")
                    }
                } else {
                    ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试")
                }
            }
        }
        if (context == null) {
            CallServer.INSTANCE.add(what, request, callback)
        } else {
            CallServer.INSTANCE.add(context, tiele, what, request, callback)
        }
    }

    /**
     * Builds the insurance dialog the same way as the nation dialog; a tap on any row applies that
     * type and dismisses.
     */
    private fun selectMedicalInsuranceType(data: List<TypeBean.DataBean>) {
        val nations: MutableList<String> = ArrayList()
        for (bean in data) {
            nations.add(bean.name)
        }
        if (medicalInsuranceBuilder == null) {
            medicalInsuranceBuilder = AlertDialog.Builder(this)
            medicalInsuranceBuilder!!.setTitle("选择医保类型：")
        }
        medicalInsuranceBuilder!!.setMultiChoiceItems(nations.toTypedArray<String?>(), null, object : DialogInterface.OnMultiChoiceClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
                val bean: TypeBean.DataBean = data[which]
                if (bean.id == -1) {
                    findViewById<TextView>(R.id.tvUpdateMedicalInsuranceType).setText("")
                } else {
                    findViewById<TextView>(R.id.tvUpdateMedicalInsuranceType).setText(bean.name)
                }
                medicalInsuranceID = bean.id
                medicalInsuranceAlertDialog!!.dismiss()
            }
        })
        if (medicalInsuranceAlertDialog != null && medicalInsuranceAlertDialog!!.isShowing()) return
        medicalInsuranceAlertDialog = medicalInsuranceBuilder!!.show()
    }

    /**
     * 获取残疾情况列表
     */
    private fun getDisabillityOptionList() {
        // Fetches the disability options and this resident's selected ids, marks the matches, and
        // opens the dialog. A missing list shows the server message or a generic error.
        val url: String = ApiConfig.DISABILITY_OPTIONS_URL
        val request = JsonRequest(url, DisabillityOptionBean::class.java)
        request.setCancelSign(TAG.toString())
        // The resident id is sent as uid, so the selected list belongs to this resident.
        request.add("uid", info!!.residentId)
        CallServer.INSTANCE.add(this, "获取残疾情况列表中...", 0, request, object : HttpCallback<DisabillityOptionBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<DisabillityOptionBean>) {
                val disabillityOptionBean: DisabillityOptionBean? = response.getResult()
                if (disabillityOptionBean != null) {
                    val options: ArrayList<DisabillityOptionBean.DataBean.OptionsListBean>? = disabillityOptionBean.data?.optionsList
                    val selectList: ArrayList<Int>? = disabillityOptionBean.data?.selectedList
                    if (options != null && selectList != null) {
                        data.clear()
                        data.addAll(options)
                        for (s in selectList) {
                            for (listBean in data) {
                                if (s != null && s == listBean.id) {
                                    listBean.select = true
                                }
                            }
                        }
                        selectFocusGroups(inputContent)
                    } else {
                        var hint: String = getString(R.string.error_data)
                        if (!TextUtils.isEmpty(disabillityOptionBean.message)) {
                            hint = disabillityOptionBean.message
                        }
                        showHint(hint)
                    }
                } else {
                    showHint(R.string.error_data)
                }
            }
        })
    }

    /**
     * Builds a checkbox row for each option in data order, which keeps checkboxs[i] paired with
     * data[i]. OK copies the checks back, stores the text, and posts message 1; Cancel discards
     * every change.
     */
    private fun selectFocusGroups(inputQK: String) {
        checkboxs.clear()
        val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
        dialog.setIcon(R.mipmap.ic_launcher)
        dialog.setTitle("残疾情况")
        dialog.setCancelable(false)
        val dView: View = getLayoutInflater().inflate(R.layout.dialog_select_disability_groups, null)
        etPeopleDisability = dView.findViewById<EditText>(R.id.et_people_input_cjqk) as EditText
        // Pre-fills the free text and puts the cursor at its end.
        if (!TextUtils.isEmpty(inputQK)) {
            etPeopleDisability.setText(inputQK)
            etPeopleDisability.setSelection(inputQK.length)
        }
        val llAddView: LinearLayout = dView.findViewById<LinearLayout>(R.id.ll_add_disability)
        for (bean in data) {
            val dInflaterView: LinearLayout = getLayoutInflater().inflate(R.layout.dialog_select_disability_groups_item, null) as LinearLayout
            val checkBox: CheckBox = dInflaterView.findViewById<CheckBox>(R.id.cb_select)
            if (bean.select) checkBox.setChecked(true)
            checkboxs.add(checkBox)
            val titleTextView: TextView = dInflaterView.findViewById<TextView>(R.id.tv_title)
            titleTextView.setText(bean.name)
            llAddView.addView(dInflaterView)
            // Options the server marks as not changeable keep their shown state, but their
            // checkbox ignores taps and the title is greyed.
            if (bean.changeable) {
                checkBox.isClickable = true
                titleTextView.setTextColor(getColorR(R.color.black))
                titleTextView.setOnClickListener(null)
            } else {
                titleTextView.setTextColor(getColorR(R.color.color_grey_888888))
                checkBox.isClickable = false
                titleTextView.setOnClickListener(View.OnClickListener { v: View? -> })
            }
        }
        dialog.setView(dView)
        dialog.setPositiveButton(R.string.button_positive, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Each checkbox index matches its data entry, so the option flags follow the
                // dialog exactly.
                for (i in checkboxs.indices) {
                    val bean: DisabillityOptionBean.DataBean.OptionsListBean = data[i]
                    val checkBox: CheckBox = checkboxs[i]
                    bean.select = checkBox.isChecked
                }
                inputContent = etPeopleDisability.getText().toString().trim()
                handler.sendEmptyMessage(1)
            }
        })
        dialog.setNegativeButton(R.string.button_cancel, DialogInterface.OnClickListener { dialog, which -> })
        dialog.show()
    }

    companion object {
        // Arguments
        private const val keySignInfo: String = "sign_info"
        private const val OTHER_DISABILITY: String = "OTHER_DISABILITY"
        private const val OPTIONS_LIST: String = "OPTIONS_LIST"
        private const val SELECTED_LIST: String = "SELECTED_LIST"

        /**
         * Starts the editor for one resident. The optional disability lists and text are passed
         * through so initData can restore them without a fetch. SINGLE_TOP with CLEAR_TOP reuses
         * an instance already on top and clears the activities above it.
         */
        fun start(context: Context, peopleInfo: SignInfoBean.DataBean, optionsList: ArrayList<DisabillityOptionBean.DataBean.OptionsListBean>?,
                  selectedOptionList: ArrayList<Int>?, otherDisability: String?) {
            val starter: Intent = Intent(context, YunNanPeoPleUpdateActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            starter.putExtra(keySignInfo, peopleInfo)
            starter.putExtra(SELECTED_LIST, selectedOptionList)
            starter.putExtra(OPTIONS_LIST, optionsList)
            starter.putExtra(OTHER_DISABILITY, otherDisability)
            context.startActivity(starter)
        }
    }
}
