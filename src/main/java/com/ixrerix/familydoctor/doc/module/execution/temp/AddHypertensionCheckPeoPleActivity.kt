/*
 * Lets the user enter a name and certificate number, or fill them from an ID card scan, and checks
 * that person against the server for the group type given in the launch intent. initData reads the
 * group type and preselects the ID card certificate type, either from the list cached in
 * UserSession or through getType, and showHideIDCard then shows or hides the scan button. A scan
 * runs requestBasicPermission, then startCamera, then CameraActivity; onActivityResult stores the
 * image path and the recognized fields and fills both inputs. Submitting runs attemptRegister and
 * then addPerson, whose result code chooses between the web form, addResident, checkUser and the
 * resident update screens. selectedCertificate, compressIdCardPath and idCardInfo carry state
 * between these steps, and requests signed with TAG are cancelled in onDestroy.
 */
package com.ixrerix.familydoctor.doc.module.execution.temp

import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.kernal.passport.sdk.utils.PermissionActivity
import com.kernal.passportreader.sdk.CameraActivity
import com.kernal.passportreader.sdk.MainActivity
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.AddResidentBean
import com.ixrerix.familydoctor.doc.bean.CertificateTypeBean
import com.ixrerix.familydoctor.doc.bean.CheckPeople
import com.ixrerix.familydoctor.doc.bean.DisabillityOptionBean
import com.ixrerix.familydoctor.doc.bean.EceResidentBean
import com.ixrerix.familydoctor.doc.bean.EventBean
import com.ixrerix.familydoctor.doc.bean.FocusGroupBean
import com.ixrerix.familydoctor.doc.bean.IDCardBean
import com.ixrerix.familydoctor.doc.bean.SignInfoBean
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.module.commonality.ImageActivity
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionProjectActivity
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionWebViewActivity
import com.ixrerix.familydoctor.doc.module.sign.activity.PeoPleUpdateActivity
import com.ixrerix.familydoctor.doc.module.sign.activity.SignTheContractActivity
import com.ixrerix.familydoctor.doc.module.sign.activity.YunNanPeoPleUpdateActivity
import com.ixrerix.familydoctor.doc.widget.edittext.CustomEditText

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.ActivityStackManager
import unnamed.PermissionChecker
import unnamed.DeviceCodeHolder
import unnamed.PreferencesHelper
import unnamed.UserSession
import unnamed.ApiConfig
import unnamed.GroupTypes
import unnamed.FeatureFlags
import unnamed.CallServer
import unnamed.HttpResponse
import unnamed.HttpCallback
import unnamed.JsonRequest
import unnamed.UrlBuilder
import unnamed.PermissionManage
import unnamed.PermissionCallback
import unnamed.CertificateTypeUtils
import unnamed.IdCardValidator
import unnamed.DateUtils
import unnamed.FileUtils
import unnamed.KeyboardUtils
import unnamed.AppLog
import unnamed.PromptManager
import unnamed.SpUtils
import unnamed.ToastUtils

/**
 * Screen for checking or adding a person to a follow-up group; it listens to clicks itself and
 * subscribes to a sticky String event that closes it after a commit elsewhere.
 */
class AddHypertensionCheckPeoPleActivity : BaseActivity(), View.OnClickListener {

    /**
     * Group type code read in initData from the "groupType" extra that start() always puts in; it
     * is sent with every check and add request and picks the list title in getGroupTypeTitle.
     */
    private lateinit var groupTypeCode: String

    /**
     * Currently chosen certificate type. It stays null until initData or getType finds the ID card
     * type or the user picks one; attemptRegister refuses to go on while it is null, and the text
     * watcher ignores input while it is null.
     */
    private var selectedCertificate: CertificateTypeBean.DataBean? = null
    /**
     * Image path from the last scan: the cropped image when the scanner gives one, otherwise the
     * full page image. addPerson resets it to "" when the entered number no longer matches the
     * scan.
     */
    private var compressIdCardPath: String? = null
    /**
     * Fields recognized by the last successful scan; addPerson compares the entered number with
     * its id_card_number.
     */
    private var idCardInfo: IDCardBean.CardsBean? = null
    /**
     * In-memory copy of the "DIALOG_ADD_CHECK_PEOPLE_HINT" preference. Once it is false it stays
     * false for the life of this activity, because onActivityResult re-reads the preference only
     * while it is still true.
     */
    private var dialogAddCheckPeopleHintFlag: Boolean = false
    /**
     * Last snackbar shown after a scan, kept so onDestroy can dismiss it.
     */
    private var snackbar: Snackbar? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_hypertension_add_check_id_card
    }

    /**
     * Sets up the blue toolbar; its navigation icon routes to onBackPressed, so back handling is
     * the same as the system back key.
     */
    override fun initTitleBar() {

        setStateColor()
        val toolbar = findViewById<Toolbar>(R.id.tool_bar)!!
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed))
        toolbar.setTitleTextColor(getColorR(R.color.white))
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }

    /**
     * Limits the name to 20 characters and the number to 40. The number limit is above the 18
     * characters the text watcher looks for, so longer numbers of other certificate types still
     * fit.
     */
    override fun initView() {
        (findViewById<View>(R.id.id_name) as CustomEditText).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        (findViewById<View>(R.id.id_number) as CustomEditText).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))


    }

    /**
     * Wires the number watcher that picks the sex radio button, and routes the clicks of the
     * certificate label, submit button, scan button and image to onClick.
     */
    override fun setListener() {

        (findViewById<View>(R.id.id_number) as CustomEditText).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Runs on every edit of the number field but acts only when the text is exactly 18
            // characters long and the certificate type is residence booklet or ID card.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (TextUtils.isEmpty(s)) {
                    return
                }

                // At 17 characters nothing happens; the check and the sex selection run once the
                // 18th character is typed, and again on any later edit that keeps the length at
                // 18.
                if (s!!.length != 18) {
                    return
                }

                // With no certificate selected both ?.code comparisons see null, so the method
                // returns here.
                if ("Parameter.Certificate.ResidenceBooklet" != selectedCertificate?.code && "Parameter.Certificate.IDCard" != selectedCertificate?.code) {
                    return
                }

                // The 17th digit of an 18-digit ID number is odd for men and even for women
                if (isIdCardValid(s.toString())) {
                    // subSequence(16, 17) is the single character at index 16, the 17th one.
                    // Example: if that character is '7', 7 % 2 == 1 selects rb_people_man; if it
                    // is '4', rb_people_woman is checked.
                    val number = Integer.parseInt(s.subSequence(16, 17).toString())
                    val resId = if (number % 2 == 1) R.id.rb_people_man else R.id.rb_people_woman
                    (findViewById<View>(R.id.rg_people_sex) as RadioGroup).check(resId)
                } else {
                    (findViewById<View>(R.id.id_number) as CustomEditText).error = getString(R.string.error_invalid_idcard)
                }
            }

            override fun afterTextChanged(s: Editable?) {

                // afterTextChanged only logs the current text; all the logic is in onTextChanged.
                Log.v(TAG, "addTextChangedListener$s")
            }
        })
        (findViewById<View>(R.id.select_credentials) as TextView).setOnClickListener(this)
        (findViewById<View>(R.id.check_add_people) as Button).setOnClickListener(this)
        (findViewById<View>(R.id.bt_select_idcard) as Button).setOnClickListener(this)
        (findViewById<View>(R.id.iv_id_card) as ImageView).setOnClickListener(this)

    }

    override fun initData() {
        // The !! throws if the activity is launched without the "groupType" extra; start() in the
        // companion always supplies it.
        groupTypeCode = intent.getStringExtra("groupType")!!
        // Preselect the ID card certificate type if the types are already loaded
        if (UserSession.certificateTypes.size > 0) {
            for (certificate in UserSession.certificateTypes) {
                if ("Parameter.Certificate.IDCard" == certificate.code) {
                    selectedCertificate = certificate
                    (findViewById<View>(R.id.select_credentials) as TextView).text = "\u8bc1\u4ef6\uff1a  " + selectedCertificate!!.name
                    showHideIDCard()
                    break
                }
            }
        } else {
            // Empty cache: getType loads the types in the background, refills the cache and does
            // the same preselection when the response arrives.
            getType(this)
        }

        // Defaults to true, so the scan hint dialog is shown until the user ticks its checkbox.
        dialogAddCheckPeopleHintFlag = SpUtils.get("DIALOG_ADD_CHECK_PEOPLE_HINT", true) as Boolean

        ActivityStackManager.getInstance().finishAllActivities()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The scan button never opens the camera directly; it goes through the permission
            // request, whose grant callback calls startCamera.
            R.id.bt_select_idcard -> {
                requestBasicPermission()
            }
            R.id.select_credentials -> {
                // Types are fetched only when the cached list is empty. Otherwise tapping offers
                // the cached types to choose from.
                if (UserSession.certificateTypes != null && UserSession.certificateTypes.isEmpty()) {
                    getType(this)
                } else if (UserSession.certificateTypes != null) {
                    // Copies the cache into a list so that the index the dialog returns maps to
                    // the same entry that was shown. A missing entry or name is shown as the text
                    // "null" because of toString on null.
                    val types = UserSession.certificateTypes.toList()
                    val names = Array<CharSequence>(types.size) { types[it]?.name.toString() }
                    // Picking an item replaces selectedCertificate, rewrites the label and shows
                    // or hides the scan button for the new type; dismissing the dialog leaves the
                    // old choice.
                    AlertDialog.Builder(this).setItems(names) { dialog, which ->
                        selectedCertificate = types[which]
                        (findViewById<View>(R.id.select_credentials) as TextView).text = "\u8bc1\u4ef6\uff1a  " + selectedCertificate?.name
                        showHideIDCard()
                    }.show()
                }
            }
            // Before any scan the image tap offers a snackbar whose action starts the permission
            // and scan flow. After a scan it opens the image viewer, but only when the stored path
            // still points to an existing file.
            R.id.iv_id_card -> {
                if (TextUtils.isEmpty(compressIdCardPath)) {
                    val root = findViewById<View>(R.id.iv_id_card) as ImageView
                    Snackbar.make(root, "\u8bf7\u5148\u8bc6\u522b", Snackbar.LENGTH_LONG).setAction("\u70b9\u51fb\u8bc6\u522b") { requestBasicPermission() }.show()
                } else {
                    val imgFile = File(compressIdCardPath!!)
                    if (imgFile.exists() && imgFile.isFile) {
                        ImageActivity.start(this, compressIdCardPath)
                    } else {
                        showHint("\u7167\u7247\u9519\u8bef\u6216\u5df2\u88ab\u5220\u9664")
                    }
                }
            }
            R.id.check_add_people -> {
                attemptRegister()
            }
        }

    }

    /**
     * Validates the entered name and certificate number before checking the person.
     */
    private fun attemptRegister() {

        (findViewById<View>(R.id.id_name) as CustomEditText).error = null
        (findViewById<View>(R.id.id_number) as CustomEditText).error = null

        // Both values are trimmed, so leading or trailing spaces neither count toward the length
        // checks nor reach the server.
        val mName = (findViewById<View>(R.id.id_name) as CustomEditText).text.toString().trim()
        val mIdCard = (findViewById<View>(R.id.id_number) as CustomEditText).text.toString().trim()
        // cancel collects whether any field failed; focusView ends up as the last failing field.
        // The name check comes last, so when both fields fail the name field gets the focus.
        var cancel = false
        var focusView: View? = null

        // The certificate type is checked first and stops the method with a toast, before any
        // field errors are set.
        if (selectedCertificate == null) {
            ToastUtils.showMessage(this, "\u8bf7\u9009\u62e9\u8bc1\u4ef6\u7c7b\u578b")
            return
        }

        // Every certificate type needs at least 6 characters. Only the ID card type is also run
        // through IdCardValidator here; residence booklet numbers are validated later and only
        // produce a confirmation.
        if (TextUtils.isEmpty(mIdCard) || mIdCard.length < 6) {
            (findViewById<View>(R.id.id_number) as CustomEditText).error = getString(R.string.error_field_idnumber)
            focusView = findViewById<View>(R.id.id_number)
            cancel = true
        } else if ("Parameter.Certificate.IDCard" == selectedCertificate!!.code && !isIdCardValid(mIdCard)) {
            (findViewById<View>(R.id.id_number) as CustomEditText).error = getString(R.string.error_invalid_idcard)
            focusView = findViewById<View>(R.id.id_number)
            cancel = true
        }

        if (TextUtils.isEmpty(mName)) {
            (findViewById<View>(R.id.id_name) as CustomEditText).error = getString(R.string.error_field_name)
            focusView = findViewById<View>(R.id.id_name)
            cancel = true
        }

        // focusView is non-null whenever cancel is true, because each branch that sets cancel also
        // sets focusView.
        if (cancel) {
            focusView!!.requestFocus()
        } else {
            (findViewById<View>(R.id.id_name) as CustomEditText).clearFocus()
            KeyboardUtils.hideKeyboard((findViewById<View>(R.id.id_name) as CustomEditText), this)
            (findViewById<View>(R.id.id_number) as CustomEditText).clearFocus()
            KeyboardUtils.hideKeyboard((findViewById<View>(R.id.id_number) as CustomEditText), this)

            // A residence booklet number that fails the validator is not rejected: the user
            // confirms, and the positive button calls addPerson with the same name, number and
            // certificate id; cancel does nothing.
            if ("Parameter.Certificate.ResidenceBooklet" == selectedCertificate!!.code && !isIdCardValid(mIdCard)) {
                AlertDialog.Builder(this)
                        .setTitle(R.string.hint_title)
                        .setMessage("\u8bc1\u4ef6\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u786e\u5b9a\u8981\u6821\u9a8c\u5417\uff1f")
                        .setPositiveButton(R.string.button_positive) { dialog, which -> addPerson(mIdCard, mName, selectedCertificate!!.id) }
                        .setNegativeButton(R.string.button_cancel, null)
                        .show()

            } else {
                addPerson(mIdCard, mName, selectedCertificate!!.id)
            }


        }

    }

    /**
     * Single place where numbers are validated; both the text watcher and attemptRegister use it.
     */
    private fun isIdCardValid(strIdCard: String): Boolean {
        return IdCardValidator.isValid(strIdCard)
    }

    /**
     * Checks the person on the server and offers the next step depending on the result code.
     */
    private fun addPerson(idCard: String, name: String, certificateType: Int) {
        // Keep the scanned ID card only if it still matches the entered ID card number
        if (idCardInfo != null && idCard == idCardInfo!!.id_card_number) {
            // The scan is kept only when the typed number equals the scanned one, is 18 characters
            // long and the certificate id maps to the ID card code. Example: after scanning,
            // switching the type to residence booklet while keeping the same number still clears
            // the path and fields here.
            if (!(idCardInfo!!.id_card_number.length == 18 && "Parameter.Certificate.IDCard" == CertificateTypeUtils.getCodeById(certificateType))) {
                compressIdCardPath = ""
                idCardInfo = null
            }
        } else {
            // No scan, or a number that differs from the scanned one, clears both values, so scan
            // data of one number is never kept next to another number.
            compressIdCardPath = ""
            idCardInfo = null
        }

        // Sends name, certificate type id, number and the group type from the launch intent;
        // signing with TAG lets onDestroy cancel it.
        val request = JsonRequest(ApiConfig.CHECK_GROUPS_URL, CheckPeople::class.java)
        request.setCancelSign(TAG)
                .add("name", name)
                .add("certificateType", certificateType)
                .add("idCard", idCard)
                .add("groupType", groupTypeCode)

        CallServer.INSTANCE.add(this, R.string.add_people_check, false, 0x80, request, object : HttpCallback<CheckPeople>() {
            override fun onSucceed(what: Int, response: HttpResponse<CheckPeople>) {

                val result = response.result
                // Only a non-null result with status 0 reaches the switch on data.code. In each
                // case below, a non-empty result.message replaces the built-in dialog text.
                if (result != null && result.status == 0) {
                    val builder = AlertDialog.Builder(this@AddHypertensionCheckPeoPleActivity)
                    val data = result.data
                    when (data.code) {
                        // Code 0: the confirmation's positive button opens the web form through
                        // startExecutionWebViewActivity; the negative button just closes the
                        // dialog.
                        0 -> builder.setTitle(R.string.hint_title).setMessage(if (TextUtils.isEmpty(result.message)) "\u8be5\u4eba\u5458\u4e0d\u5728\u7cfb\u7edf\u4e2d\uff0c\u662f\u5426\u6dfb\u52a0\uff1f" else result.message).setPositiveButton("\u662f") { dialog, which -> this@AddHypertensionCheckPeoPleActivity.startExecutionWebViewActivity() }.setNegativeButton("\u5426", null).show()

                        // Code 1: a nonzero isAdd shows an error hint. With isAdd 0, the dialog
                        // names the follow-up list via getGroupTypeTitle, and its positive button
                        // calls addResident with type 1 and the server's residentUid.
                        1 -> if (data.isAdd != 0) {
                            this@AddHypertensionCheckPeoPleActivity.showHint(R.string.data_error_try_again)
                        } else {
                            builder.setTitle(R.string.hint_title).setMessage(if (TextUtils.isEmpty(result.message))
                                "\u8be5\u4eba\u5458\u5df2\u5b58\u5728\u7cfb\u7edf\u4e2d\uff0c\u662f\u5426\u6dfb\u52a0\u81f3" + this@AddHypertensionCheckPeoPleActivity.getGroupTypeTitle(groupTypeCode) + "\u968f\u8bbf\u5217\u8868\uff1f"
                            else
                                result.message).setPositiveButton("\u662f") { dialog, which -> this@AddHypertensionCheckPeoPleActivity.addResident(name, idCard, certificateType, 1, data.residentUid.toString()) }.setNegativeButton("\u5426", null).show()
                        }

                        // Code 2: the built-in text is assembled from signYear, doctorTeamName,
                        // unitName, unitAddress and unitPhone, and the positive button runs
                        // checkUser to open the signed resident.
                        2 ->
                            builder.setTitle(R.string.hint_title).setMessage(if (TextUtils.isEmpty(result.message)) "\u8be5\u4eba\u5458\u5df2\u7ecf\u7b7e\u7ea6\uff0c\u8bf7\u81f3\u201c\u670d\u52a1\u6267\u884c\u201d\u6a21\u5757\uff0c\u6309\u539f\u670d\u52a1\u6d41\u7a0b\u8fdb\u884c\u968f\u8bbf\u670d\u52a1\n\n\u7b7e\u7ea6\u65f6\u95f4\uff1a" + data.signYear + "\u5e74\n\u7b7e\u7ea6\u56e2\u961f\uff1a" + data.doctorTeamName + "\n\u7b7e\u7ea6\u56e2\u961f\u6240\u5728\u5355\u4f4d\uff1a" + data.unitName + "\n\u7b7e\u7ea6\u56e2\u961f\u6240\u5728\u5355\u4f4d\u5730\u5740\uff1a" + data.unitAddress + "\n\u7b7e\u7ea6\u56e2\u961f\u6240\u5728\u5355\u4f4d\u8054\u7cfb\u7535\u8bdd\uff1a" + data.unitPhone else result.message).setPositiveButton("\u8df3\u8f6c") { dialog, which -> this@AddHypertensionCheckPeoPleActivity.checkUser() }.setNegativeButton(R.string.button_cancel, null).show()

                        3 -> {


                            // Code 3: when isSign is true only a message dialog is shown;
                            // otherwise the positive button loads the disability options and opens
                            // the resident update screen.
                            if (data.isSign) {

                                PromptManager.showMessageDialog("\u8be5\u8bc1\u4ef6\u53f7\u5df2\u7ecf\u5b58\u5728\u7cfb\u7edf\u4e2d\uff0c\u6821\u9a8c\u59d3\u540d\u4e0d\u6b63\u786e\uff0c\u5e76\u4e14\u8be5\u4eba\u5458\u5df2\u7b7e\u7ea6\u3002", this@AddHypertensionCheckPeoPleActivity)

                            } else {

                                builder.setTitle("\u63d0\u793a\uff1a").setMessage(if (TextUtils.isEmpty(result.message)) "\u8be5\u8bc1\u4ef6\u53f7\u5df2\u7ecf\u5b58\u5728\u7cfb\u7edf\u4e2d\uff0c\u6821\u9a8c\u59d3\u540d\u4e0d\u6b63\u786e\uff0c\u662f\u5426\u4fee\u6539\u8be5\u5c45\u6c11\u4fe1\u606f\uff1f\uff08\u8df3\u8f6c\u4fee\u6539\u754c\u9762\u524d\u8bf7\u52a1\u5fc5\u786e\u8ba4\u8be5\u5c45\u6c11\u8bc1\u4ef6\u53f7\u662f\u5426\u6b63\u786e\uff09" else result.message)
                                        .setPositiveButton("\u5df2\u786e\u8ba4\u5e76\u53bb\u4fee\u6539") { dialog, which -> this@AddHypertensionCheckPeoPleActivity.getDisabillityOptionList(data, name, idCard) }
                                        .setNegativeButton("\u53d6\u6d88", null)
                                        .show()
                            }
                        }

                        // Codes 4 and 5 only inform: the positive button has no listener, and any
                        // other code shows the generic exception hint.
                        4 -> builder.setTitle("\u63d0\u793a\uff1a").setMessage(if (TextUtils.isEmpty(result.message)) "\u672a\u67e5\u627e\u5230\u8be5\u4eba\u5458\uff0c\u8bf7\u5148\u81f3\u516c\u536b\u5efa\u6863\u3002" else result.message).setPositiveButton(R.string.button_positive, null).show()

                        5 -> builder.setTitle("\u63d0\u793a\uff1a").setMessage(if (TextUtils.isEmpty(result.message)) "\u8be5\u4eba\u5458\u8bc1\u4ef6\u53f7\u4e0e\u59d3\u540d\u4e0d\u4e00\u81f4\uff0c\u8bf7\u786e\u8ba4\u540e\u91cd\u8bd5\u3002" else result.message).setPositiveButton(R.string.button_positive, null).show()

                        else -> showHint(R.string.exception_1001)
                    }

                } else {
                    // A null result or a nonzero status shows the server message when there is
                    // one, otherwise a fixed fallback text.
                    showHint(result?.message ?: "\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u6821\u9a8c\uff01")
                }
            }
        })
    }

    /**
     * Reads both fields again when the dialog is confirmed, not the values addPerson was called
     * with, so any edit made meanwhile is what the web form receives.
     */
    private fun startExecutionWebViewActivity() {
        val mName = (findViewById<View>(R.id.id_name) as CustomEditText).text.toString().trim()
        val mIdCard = (findViewById<View>(R.id.id_number) as CustomEditText).text.toString().trim()

        val url = UrlBuilder.INSTANCE.setUrl(ApiConfig.RESIDENT_INFO_URL + "?params[model]=0")//params= {"model":0}
                .addParams("residentName", mName)
                .addParams("idCard", mIdCard)
                .addInt("certificateType", selectedCertificate?.id ?: 345)
                .addInt("source", 0)
                .addParams("groupType", groupTypeCode)
                .build()
        ExecutionWebViewActivity.start(this, url, true)
    }


    /**
     * Adds the person to the follow-up list of the current group type.
     */
    private fun addResident(name: String, idCard: String, certificateType: Int, type: Int, residentId: String?) {
        // Gender is 1 only when rb_people_man is checked; any other state, including no selection,
        // sends 2.
        val sex = if ((findViewById<View>(R.id.rb_people_man) as RadioButton).isChecked) 1 else 2

        // POST with name, number, gender and the group type, signed with TAG.
        val request = JsonRequest(ApiConfig.ADD_RESIDENT_GROUPS_URL, RequestMethod.POST, AddResidentBean::class.java)
        request.add("name", name)
        request.add("idCard", idCard)
        request.add("gender", sex)
        request.add("groupType", groupTypeCode)
        request.setCancelSign(TAG)

        CallServer.INSTANCE.add(this, getString(R.string.add_resident), false, 0x78, request, object : HttpCallback<AddResidentBean>() {

            // Returns TAG through activityTag, the same value used as the request's cancel sign.
            override fun getCancelTag(): Any {
                return activityTag
            }

            override fun onSucceed(what: Int, response: HttpResponse<AddResidentBean>) {
                val result = response.result
                // On success with a message, the EventBean post and finish happen only when the
                // user confirms the dialog. Without a message they happen at once after a toast.
                // Both paths post status 0 with TAG, so subscribers can tell which screen added
                // the person.
                if (result != null && result.status == 0) {
                    if (!TextUtils.isEmpty(result.message)) {
                        AlertDialog.Builder(this@AddHypertensionCheckPeoPleActivity).setTitle(R.string.hint_title).setMessage(result.message).setPositiveButton(R.string.button_positive) { dialog, which ->
                            val eventBean = EventBean()
                            eventBean.status = 0
                            eventBean.msg = activityTag
                            EventBus.getDefault().post(eventBean)
                            this@AddHypertensionCheckPeoPleActivity.finish()
                        }.show()
                    } else {
                        ToastUtils.showToastNoContext("\u6dfb\u52a0\u4eba\u5458\u6210\u529f")
                        val eventBean = EventBean()
                        eventBean.status = 0
                        eventBean.msg = activityTag
                        EventBus.getDefault().post(eventBean)
                        this@AddHypertensionCheckPeoPleActivity.finish()
                    }
                } else {
                    val msg = result?.message
                    // Failure shows the server message or, when it is empty or missing, the
                    // generic retry text.
                    showHint(if (TextUtils.isEmpty(msg)) getString(R.string.data_error_try_again) else msg!!)
                }
            }

            // TAG exposed as a property so getCancelTag and the EventBean message use the same
            // value.
            val activityTag: String
                get() = TAG
        })
    }

    private fun resetIdcardPhoto() {

        if (TextUtils.isEmpty(compressIdCardPath) || idCardInfo == null) {
            val imageView = findViewById<View>(R.id.iv_id_card) as ImageView
            imageView.scaleType = ImageView.ScaleType.CENTER
            imageView.setImageResource(R.drawable.action_camera)
        }
    }

    /**
     * Loads the focus group options of the person and opens the signing screen.
     */
    private fun getFocusGroupList(person: CheckPeople.DataBean, name: String, idCard: String, isSignIn: Boolean) {
        CallServer.INSTANCE.cancelBySign(TAG)

        val request = JsonRequest(ApiConfig.FOCUS_GROUP_OPTIONS_URL, FocusGroupBean::class.java)
        request.setCancelSign(TAG)
        request.add("uid", "" + person.residentUid)
        CallServer.INSTANCE.add(this, "\u6b63\u5728\u52a0\u8f7d...", 0x18, request, object : HttpCallback<FocusGroupBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<FocusGroupBean>) {

                val result = response.result ?: return
                if (result.status == 0) {
                    resetIdcardPhoto()

                    val haveOptionsList = result.data.selectedList
                    val optionsList = result.data.optionsList
                    SignTheContractActivity.startWithOptions(this@AddHypertensionCheckPeoPleActivity, name,
                            if (person.gender == 0) -1 else person.gender, idCard, person.idCardCode, person.idCardName,
                            person.residentUid, person.residentPhone, haveOptionsList, optionsList, compressIdCardPath
                            , isSignIn, person.showSigningDate)
                } else {
                    showHint(if (!TextUtils.isEmpty(result.message)) "\u83b7\u53d6\u91cd\u70b9\u4eba\u7fa4\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff1a" + result.message else "\u83b7\u53d6\u91cd\u70b9\u4eba\u7fa4\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5")
                }
            }
        })
    }

    /**
     * Loads the disability options for the resident found by the check, builds a
     * SignInfoBean.DataBean from the check result plus the entered name and number, and opens an
     * update screen with both option lists.
     */
    private fun getDisabillityOptionList(person: CheckPeople.DataBean, name: String, idCard: String) {

        val request = JsonRequest(ApiConfig.DISABILITY_OPTIONS_URL, DisabillityOptionBean::class.java)
        request.setCancelSign(TAG)
        request.add("uid", person.residentUid)
        CallServer.INSTANCE.add(this, "\u6b63\u5728\u52a0\u8f7d...", 0, request, object : HttpCallback<DisabillityOptionBean>() {


            override fun onSucceed(what: Int, response: HttpResponse<DisabillityOptionBean>) {

                val result = response.result
                // A null data object is handled like a failed request, with the same hint text.
                if (result != null && result.status == 0) {
                    val optionsDataBean = result.data
                    if (optionsDataBean != null) {
                        val optionsList = optionsDataBean.optionsList
                        val haveOptionsList = result.data.selectedList

                        val userBean = SignInfoBean.DataBean(person.residentUid, name, idCard, person.nowAddress, person.disabilityOther, person.gender
                                , person.residentPhone, person.disabilityOther, person.national, person.certificateType, person.dateOfBirth, person.certPhotoId, person.certPhotoIdUrl, person.isSign, person.healthArchivesNum, person.medicalInsranceType, person.medicalInsranceNum, person.medicalInsranceTypeId, person.presentCode, person.permanentAddress, person.registeredCode)

                        // The region stored in UserSession chooses the screen: a region equal to
                        // ApiConfig.CODE_PREFIX_53 opens YunNanPeoPleUpdateActivity, any other
                        // region opens PeoPleUpdateActivity.
                        if (ApiConfig.CODE_PREFIX_53 == UserSession.region) {
                            YunNanPeoPleUpdateActivity.start(this@AddHypertensionCheckPeoPleActivity, userBean, optionsList, haveOptionsList, optionsDataBean.otherDisability)
                        } else {
                            PeoPleUpdateActivity.launch(this@AddHypertensionCheckPeoPleActivity, userBean, optionsList, haveOptionsList, optionsDataBean.otherDisability)
                        }
                    } else {
                        showHint("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5")
                    }

                } else {
                    showHint("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5")
                }
            }
        })

    }

    /**
     * Loads the certificate types and preselects the ID card type.
     */
    private fun getType(context: Context) {

        // GET for the certificate types, signed with TAG.
        val request = JsonRequest(ApiConfig.CERTIFICATE_TYPE_URL, RequestMethod.GET, CertificateTypeBean::class.java)
        request.setCancelSign(TAG)
        CallServer.INSTANCE.add(this, "\u6b63\u5728\u83b7\u53d6\u8bc1\u4ef6\u7c7b\u578b...", 0x11, request, object : HttpCallback<CertificateTypeBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<CertificateTypeBean>) {
                val result = response.result
                if (result != null && result.status == 0) {
                    val data = result.data
                    // The shared cache is replaced only by a non-empty list; an empty list leaves
                    // the old cache untouched and shows the failure toast.
                    if (data.size > 0) {
                        // Clearing before addAll keeps the cache free of duplicates, and because
                        // it lives in UserSession, later launches of this screen find it filled
                        // and skip the request in initData.
                        UserSession.certificateTypes.clear()
                        UserSession.certificateTypes.addAll(data)
                        // Same preselection as initData, but null entries are skipped and the
                        // label is written only if its view exists.
                        for (certificate in UserSession.certificateTypes) {
                            if (certificate != null && "Parameter.Certificate.IDCard" == certificate.code) {
                                selectedCertificate = certificate
                                if (findViewById<View>(R.id.select_credentials) != null) {
                                    (findViewById<View>(R.id.select_credentials) as TextView).text = "\u8bc1\u4ef6\uff1a  " + selectedCertificate!!.name
                                }
                                showHideIDCard()
                                break
                            }
                        }

                    } else {
                        ToastUtils.showMessage(this@AddHypertensionCheckPeoPleActivity, "\u83b7\u53d6\u8bc1\u4ef6\u7c7b\u578b\u5931\u8d25")
                    }
                } else {
                    ToastUtils.showMessage(this@AddHypertensionCheckPeoPleActivity, "\u83b7\u53d6\u8bc1\u4ef6\u7c7b\u578b\u5931\u8d25")
                }

            }
        })
    }

    /**
     * Shows the ID card scan button only for the ID card certificate type.
     */
    private fun showHideIDCard() {
        // If selectedCertificate is null, the !! throws and the catch shows the same error toast
        // as when the views are missing.
        try {
            if (findViewById<View>(R.id.bt_select_idcard) != null && findViewById<View>(R.id.cv_id_card) != null) {
                // Only the ID card type shows the scan button; every other type hides it with
                // GONE, so it takes no space in the layout.
                if ("Parameter.Certificate.IDCard" == selectedCertificate!!.code) {
                    (findViewById<View>(R.id.bt_select_idcard) as Button).visibility = View.VISIBLE
                } else {
                    (findViewById<View>(R.id.bt_select_idcard) as Button).visibility = View.GONE

                }
            } else {
                ToastUtils.showMessageRes(APP.context, R.string.data_error_try_again)
            }
        } catch (e: Exception) {
            ToastUtils.showMessageRes(APP.context, R.string.data_error_try_again)
        }

    }

    private fun startCamera() {
        // From Android M on, if any permission in MainActivity.PERMISSION is still denied, the
        // scanner's own PermissionActivity is started with the app id, device code and crop
        // setting; otherwise, and on older versions, startCamera2 opens the camera directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker(this).hasDeniedPermission(*MainActivity.PERMISSION)) {
                val appId = PreferencesHelper.getInt(applicationContext, "nMainId", 2)
                val deviceCode = DeviceCodeHolder.devcode
                // Debug mode turns on the scanner's crop page; the same flag is sent as nCropType
                // in startCamera2.
                val showCutPage = if (FeatureFlags.debugMode) 1 else 0
                PermissionActivity.start(this, null, 0, appId, deviceCode, 0, 0, showCutPage, *MainActivity.PERMISSION)
            } else {
                startCamera2()
            }
        } else {
            startCamera2()
        }
    }

    private fun startCamera2() {
        // Starts the scanner for a result; onActivityResult matches it by
        // ADD_CHECK_PEOPLE_ACTIVITY_RESULT_CODE and reads the exception, image path and field
        // extras.
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("nMainId", PreferencesHelper.getInt(applicationContext, "nMainId", 2))
        intent.putExtra("devcode", DeviceCodeHolder.devcode)
        intent.putExtra("flag", 0)
        intent.putExtra("nCropType", if (FeatureFlags.debugMode) 1 else 0)
        startActivityForResult(intent, ADD_CHECK_PEOPLE_ACTIVITY_RESULT_CODE)
    }

    /**
     * Handles the return from the settings screen and the result of the ID card scan.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The return from the settings screen only shows a debug toast.
        if (requestCode == settingRequestCode) {
            ToastUtils.debugMessage(APP.context, "\u7528\u6237\u4ece\u8bbe\u7f6e\u754c\u9762\u56de\u6765")
        } else if (requestCode == ADD_CHECK_PEOPLE_ACTIVITY_RESULT_CODE) {
            // The outcome is judged only by the extras; resultCode is not looked at, and a null
            // intent counts as a failed scan. The early returns in this branch skip the super call
            // at the end.
            if (data != null) {
                val exception = data.getStringExtra("exception")
                compressIdCardPath = data.getStringExtra("cutPagePath")
                val fullPagePath = data.getStringExtra("fullPagePath")

                // A non-empty exception extra is logged and shown, and neither the image nor the
                // fields are used.
                if (!TextUtils.isEmpty(exception)) {
                    AppLog.error(exception)
                    showHint(exception)
                    return

                } else {
                    // With no cropped path the full page image becomes the stored path. With both
                    // paths present, the full page file is deleted. Example: cutPagePath "" and
                    // fullPagePath "/a/full.jpg" store "/a/full.jpg" and delete nothing.
                    if (TextUtils.isEmpty(compressIdCardPath)) {
                        compressIdCardPath = fullPagePath
                    } else if (!TextUtils.isEmpty(fullPagePath)) {
                        // The cropped image is used, so the full page image is no longer needed
                        val fileFullPagePath = File(fullPagePath)
                        if (fileFullPagePath.exists() && fileFullPagePath.isFile) {
                            FileUtils.deleteFile(fileFullPagePath)
                        }
                    } else {
                        AppLog.verbose("TextUtils.isEmpty(fullPagePath) true")
                    }

                    // The stored path must point to an existing file before it is shown; otherwise
                    // the hint is shown and the method returns, leaving idCardInfo and the input
                    // fields unchanged.
                    if (!TextUtils.isEmpty(compressIdCardPath)) {
                        val imgFile = File(compressIdCardPath!!)
                        if (imgFile.exists() && imgFile.isFile) {
                            // A new signature on every load keeps Glide from showing a cached image
                            val apply = RequestOptions().signature(ObjectKey(System.currentTimeMillis()))
                            Glide.with(this@AddHypertensionCheckPeoPleActivity)
                                    .load(imgFile)
                                    .apply(apply.error(R.mipmap.ic_pic_failed))
                                    .into(findViewById<View>(R.id.iv_id_card) as ImageView)
                        } else {
                            AppLog.verbose("TextUtils.isEmpty(compressIdCardPath) false")
                            showHint("\u8bc6\u522b\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5")
                            return
                        }

                    } else {
                        AppLog.verbose("TextUtils.isEmpty(compressIdCardPath) true")
                        showHint("\u8bc6\u522b\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5")
                        return
                    }

                    try {
                        // A missing or non-map "resultHashMap" throws here and ends in the catch
                        // below, which shows the failure hint.
                        val resultList = data.getSerializableExtra("resultHashMap") as java.util.HashMap<*, *>
                        // Address, nation and gender become the text "null" when their key is
                        // missing, while name, idCard and dateOfBirth stay null and fail the
                        // emptiness check below.
                        val address = resultList["address"].toString()
                        val idCard = resultList["idCard"]?.toString()
                        val nation = resultList["nation"].toString()
                        val name = resultList["name"]?.toString()
                        val gender = resultList["gender"].toString()
                        val dateOfBirth = resultList["dateOfBirth"]?.toString()

                        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard) || TextUtils.isEmpty(dateOfBirth)) {
                            showHint("\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5")
                        } else {


                            // The preference is read again only while the flag is still true,
                            // because the user may have ticked the checkbox in an earlier dialog
                            // during this activity.
                            if (dialogAddCheckPeopleHintFlag) {
                                dialogAddCheckPeopleHintFlag = SpUtils.get("DIALOG_ADD_CHECK_PEOPLE_HINT", true) as Boolean
                            }

                            if (dialogAddCheckPeopleHintFlag) {
                                val inflate = LayoutInflater.from(this@AddHypertensionCheckPeoPleActivity).inflate(R.layout.dialog_add_check_people_hint, null)
                                val checkBox = inflate.findViewById<CheckBox>(R.id.cb_no_longer_remind)!!

                                // The dialog is shown only while the window has focus; otherwise
                                // the same success text appears as a toast.
                                if (hasWindowFocus()) {
                                    AlertDialog.Builder(this@AddHypertensionCheckPeoPleActivity)
                                            .setView(inflate)
                                            .setPositiveButton(R.string.button_positive) { dialog, which ->
                                                // Stores the "no longer remind" choice
                                                if (checkBox.isChecked) {
                                                    SpUtils.putDefaultConfig("DIALOG_ADD_CHECK_PEOPLE_HINT", false)
                                                }
                                            }
                                            .show()
                                } else {
                                    ToastUtils.showMessageRes(APP.context, R.string.idcard_check_success_2)
                                }

                            } else {
                                // With the hint turned off, a snackbar on the number field
                                // confirms the scan; its action only closes it, and it is stored
                                // so onDestroy can dismiss it.
                                if (findViewById<View>(R.id.id_number) != null) {
                                    snackbar = Snackbar.make(findViewById<View>(R.id.id_number) as CustomEditText, R.string.idcard_check_success_2, Snackbar.LENGTH_LONG)
                                            .setAction(R.string.button_positive) { }
                                    snackbar!!.show()
                                } else {
                                    ToastUtils.showMessageRes(APP.context, R.string.idcard_check_success_2)
                                }

                            }

                            AppLog.verbose("resultHashMap\u7ed3\u679c\uff1a\nname\uff1a$name\ngender\uff1a$gender\nnation\uff1a$nation\ndateOfBirth\uff1a$dateOfBirth\naddress\uff1a$address\nidCard\uff1a$idCard")
                            // The fields are stored before they are written to the inputs. Setting
                            // the number fires the text watcher, which checks the sex radio button
                            // when the scanned number is 18 characters, passes the validator and
                            // the certificate type is ID card or residence booklet.
                            idCardInfo = IDCardBean.CardsBean(address, idCard, nation, name, gender, dateOfBirth)
                            (findViewById<View>(R.id.id_name) as CustomEditText).setText(idCardInfo!!.name)
                            (findViewById<View>(R.id.id_number) as CustomEditText).setText(idCardInfo!!.id_card_number)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        showHint("\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5")
                    }
                }

            } else {
                showHint("\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5")
            }
        }
        // Reached for every request code except when the scan branch returned early.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Requests the camera and storage permissions before scanning the ID card.
     */
    private fun requestBasicPermission() {
        // Only onGranted is overridden here, so the camera opens only after both CAMERA and
        // WRITE_EXTERNAL_STORAGE are granted.
        PermissionManage.instance.requestForActivity(this@AddHypertensionCheckPeoPleActivity, object : PermissionCallback() {
            override fun onGranted(permissions: List<String>) {

                ToastUtils.debugMessage(APP.context, "\u83b7\u53d6\u6743\u9650\u6210\u529f")
                startCamera()
            }
        }, null, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending requests signed with TAG. The checkUser request carries no sign, so
        // this call does not target it.
        CallServer.INSTANCE.cancelBySign(TAG)
        if (snackbar != null) {
            snackbar!!.dismiss()
        }

    }

    /**
     * Looks up the signed resident by the entered certificate number and opens the execution project.
     */
    private fun checkUser() {
        // Searches the team's signed residents by the entered number: first page of up to 15 rows,
        // svType 1, and a time range that ends on the last day of the current year from DateUtils.
        val request = JsonRequest(ApiConfig.EXECUTION_RESIDENT_SIGN_LIST_URL, EceResidentBean::class.java)
        val searchValue = (findViewById<View>(R.id.id_number) as CustomEditText).text.toString().trim()
        request.add("start", 0)
        request.add("length", 15)
        request.add("sv", searchValue)
        request.add("svType", 1)
        val now = DateUtils.getCurrentYearInfo()[0]
        request.add("startTime", "2017-01-01")
        request.add("endTime", now.toString() + "-12-31")

        val listener = object : HttpCallback<EceResidentBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<EceResidentBean>) {
                val result = response.result
                if (result != null) {
                    if (result.status == 0) {
                        val resultData = result.data
                        // Exactly one match opens ExecutionProjectActivity with that sign record
                        // and closes this screen. No match shows the searched number, and several
                        // matches ask the user to retry.
                        if (resultData.isEmpty()) {
                            showHint("\u8be5\u60a3\u8005\u4e0d\u662f\u60a8\u7684\u56e2\u961f\u6240\u7b7e\u7ea6\uff1a" + searchValue)
                        } else if (resultData.size == 1) {
                            val signInfo = resultData[0]
                            val signId = signInfo.signId
                            val residentName = signInfo.name
                            val sex = signInfo.sex
                            val age = signInfo.age
                            val idCard = signInfo.idCard
                            val phone = signInfo.telephone
                            val signTime = signInfo.time
                            ExecutionProjectActivity.start(this@AddHypertensionCheckPeoPleActivity, signId, residentName, sex, age, idCard, phone, signTime, signInfo.agreementUrl)
                            finish()
                        } else {
                            showHint("\u67e5\u627e\u5230\u591a\u4e2a\u5c45\u6c11\uff0c\u8bf7\u91cd\u8bd5")
                        }
                    } else {
                        // A nonzero status prefixes the server message with msg_hint_info4; a null
                        // result shows msg_hint_info3.
                        showHint(getString(R.string.msg_hint_info4) + result.message)
                    }
                } else {
                    showHint(getString(R.string.msg_hint_info3))
                }
            }
        }
        CallServer.INSTANCE.add(this, "\u6b63\u5728\u8df3\u8f6c...", false, 0x26, request, listener)
    }

    /**
     * Returns the title of the follow-up list for the given group type code.
     */
    fun getGroupTypeTitle(groupTypeCode: String): String {

        // Each known group code maps to its list title; any code that matches none of them,
        // including the blood pressure code, falls through to
        // title_activity_blood_pressure_access.
        val resourceId = if (groupTypeCode == GroupTypes.elderlyHealthCode())
            R.string.title_activity_elderly_health else if (groupTypeCode == GroupTypes.gravidaCode())
            R.string.title_activity_gravida else if (groupTypeCode == GroupTypes.childCode())
            R.string.title_activity_child else if (groupTypeCode == GroupTypes.diabetesCode())
            R.string.title_activity_diabetes else if (groupTypeCode == GroupTypes.tuberculosisCode())
            R.string.title_activity_tuberculosis else if (groupTypeCode == GroupTypes.mentalDiseaseCode())
            R.string.title_activity_mental_disease else
            R.string.title_activity_blood_pressure_access

        return getString(resourceId)
    }

    /**
     * Sticky subscription on the main thread, so a matching String posted before this activity
     * subscribed is still delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(result: String) {

        // Only a String equal to the commit_success resource acts. Removing the sticky event first
        // keeps it from being delivered again, and then the screen closes and posts the same
        // status 0 EventBean that addResident posts.
        if (!TextUtils.isEmpty(result) && result == getString(R.string.commit_success)) {
            EventBus.getDefault().removeStickyEvent(result)
            finish()
            val eventBean = EventBean()
            eventBean.status = 0
            eventBean.msg = TAG
            EventBus.getDefault().post(eventBean)
        }
    }

    /**
     * Returning true asks BaseActivity to register this activity with EventBus.
     */
    override fun registEventBus(): Boolean {
        return true
    }


    companion object {

        /**
         * Request codes for the settings screen and the scanner result handled in
         * onActivityResult.
         */
        private var settingRequestCode = 101
        private var ADD_CHECK_PEOPLE_ACTIVITY_RESULT_CODE = 0x111

        /**
         * Launches the screen with the group type code that initData requires as the "groupType"
         * extra.
         */
        fun start(context: Context, groupTypeCode: String) {
            val intent = Intent(context, AddHypertensionCheckPeoPleActivity::class.java)
            // With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the activities
            // above it finished and receives the new intent instead of a fresh instance being
            // created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("groupType", groupTypeCode)
            context.startActivity(intent)
        }
    }
}
