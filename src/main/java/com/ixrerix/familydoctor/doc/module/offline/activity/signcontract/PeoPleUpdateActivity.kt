/*
 * Lets a doctor edit one resident's record offline and save it to two local tables. initData reads
 * the resident and contract beans from the intent extras, fills the form from the resident, and
 * loads disability options from the local choice table. setListener wires the pickers and the save
 * button. The nation, insurance-type and disability pickers read the choice table (types 1, 2 and
 * 3 in turn) and write only to form views, and the disability picker keeps its own state in data,
 * checkboxes, sb and inputContent. Saving reads the form back, validates it, copies it into
 * residentBean, updates both DAOs and on success posts an EventBus message and finishes.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.signcontract

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import unnamed.DatePickDialog
import unnamed.DateUtils
import unnamed.OnSureListener
import unnamed.DatePickType
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.DisabillityOptionBean
import com.ixrerix.familydoctor.doc.bean.ResidentInfoBean
import com.ixrerix.familydoctor.doc.bean.SignContractInfoBean
import com.ixrerix.familydoctor.doc.bean.TypeBean
import com.ixrerix.familydoctor.doc.dao.ChoiceConditionDao
import com.ixrerix.familydoctor.doc.dao.ResidentInfoDao
import com.ixrerix.familydoctor.doc.dao.SignContractInfoDao
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import unnamed.SnackbarUtils
import org.greenrobot.eventbus.EventBus
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.BeanFactory.createInstanceWithContext

class PeoPleUpdateActivity : BaseActivity() {
    /**
     * Parcelable read from the "residentBean" extra; updatePeople changes it in place and then
     * writes it back, so when the extra is missing it stays null and the field assignments there
     * are skipped.
     */
    private var residentBean: ResidentInfoBean? = null

    /**
     * Contract record for the same resident; only its residentName is changed before it is
     * updated.
     */
    private var signBean: SignContractInfoBean? = null

    /**
     * Created on the first birthday pick and reused for later ones.
     */
    internal var pickTimeDialog: DatePickDialog? = null

    /**
     * Disability options parsed in initData; each item's select flag holds the confirmed choice
     * between dialog openings, and its index matches the checkbox list rebuilt by
     * selectDisability.
     */
    private val data: ArrayList<DisabillityOptionBean.DataBean.OptionsListBean> = ArrayList()
    private var disabilityInput: EditText? = null
    /**
     * Reused buffer for the disability summary; it is emptied before each rebuild.
     */
    private var sb = java.lang.StringBuilder()
    /**
     * Free text typed in the disability dialog, kept after confirmation so it can be put back when
     * the dialog opens again.
     */
    private var inputContent = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_update_people
    }

    override fun initData() {
        // Extras may be absent; both beans then stay null.
        val bundle = intent.extras
        if (null != bundle) {
            residentBean = bundle.getParcelable("residentBean")
            signBean = bundle.getParcelable("signBean")
        }
        // A missing resident only shows a hint; the option list below is still loaded and the form
        // stays empty.
        if (null != residentBean) {
            findViewById<EditText>(R.id.et_update_people_name).setText(residentBean?.residentName)
            findViewById<TextView>(R.id.tv_update_date_of_birth).setText(residentBean?.birthday)
            findViewById<TextView>(R.id.tv_update_nation).text = residentBean?.nation
            findViewById<EditText>(R.id.et_update_people__address).setText(residentBean?.address)
            findViewById<EditText>(R.id.et_update_people_phone).setText(residentBean?.phone)
            findViewById<EditText>(R.id.et_health_archives).setText(residentBean?.healthRecords)
            findViewById<TextView>(R.id.tv_update_medical_insurance_type).text = residentBean?.medicalInsuranceType
            // Sex code 1 checks the man button and 2 the woman button; any other value leaves the
            // group unchecked, which makes updatePeople keep the stored code.
            if (residentBean?.sex == 1) {
                findViewById<RadioButton>(R.id.rb_update_people_man).isChecked = true
            } else if (residentBean?.sex == 2) {
                findViewById<RadioButton>(R.id.rb_update_people_woman).isChecked = true
            }
            findViewById<EditText>(R.id.et_update_medical_insurance_number).setText(residentBean?.medicalInsuranceNumber)
            findViewById<TextView>(R.id.tv_update_cjqk).text = residentBean?.disabilityOption
        } else {
            showHint(R.string.data_error_try_again)
        }
        // The choice-table row with type 3 holds the disability options as a JSON array in its
        // data field; without it, data stays empty and the disability dialog shows no checkboxes.
        val bean = createInstanceWithContext(ChoiceConditionDao::class.java, this@PeoPleUpdateActivity).getById("type", 3)

        if (null != bean) {
            val picks = JSONArray.parseArray(bean.data, DisabillityOptionBean.DataBean.OptionsListBean::class.java)
            data.addAll(picks)
        } else {
            ToastUtils.debugToastNoContext("请先更新离线数据！")
        }
    }

    override fun initTitleBar() {
        initToolbar()
    }

    /**
     * The pickers fill read-only TextViews; form values are only read back when the save button is
     * pressed.
     */
    override fun setListener() {
        findViewById<TextView>(R.id.tv_update_date_of_birth).setOnClickListener {
            showDateOfBirth()
        }
        findViewById<TextView>(R.id.tv_update_nation).setOnClickListener {
            selectNation()
        }
        findViewById<TextView>(R.id.tv_update_cjqk).setOnClickListener {
            selectDisability()
        }
        findViewById<Button>(R.id.bt_update_people).setOnClickListener {
            updatePeople()
        }
        findViewById<TextView>(R.id.tv_update_medical_insurance_type).setOnClickListener {
            selectMedicalInsuranceType()
        }
    }

    /**
     * Text is trimmed before validation, so whitespace-only input counts as empty.
     */
    private fun updatePeople() {
        val name = findViewById<EditText>(R.id.et_update_people_name).text.toString().trim()
        val phone = findViewById<EditText>(R.id.et_update_people_phone).text.toString().trim()
        val address = findViewById<EditText>(R.id.et_update_people__address).text.toString().trim()
        val medicalInsuranceNumber = findViewById<EditText>(R.id.et_update_medical_insurance_number).text.toString().trim()
        val medicalInsuranceType = findViewById<TextView>(R.id.tv_update_medical_insurance_type).text.toString().trim()
        val birthday = findViewById<TextView>(R.id.tv_update_date_of_birth).text.toString().trim()
        val healthRecords = findViewById<EditText>(R.id.et_health_archives).text.toString().trim()
        val nation = findViewById<TextView>(R.id.tv_update_nation).text.toString().trim()
        val cjqk = findViewById<TextView>(R.id.tv_update_cjqk).text.toString().trim()
        // The man button gives 1 and the woman button gives 2. When neither button is checked,
        // the resident's loaded sex is kept.
        val sex: Int = when ((findViewById<RadioGroup>(R.id.rg_update_people_sex)).checkedRadioButtonId) {
            R.id.rb_update_people_man -> 1
            R.id.rb_update_people_woman -> 2
            else -> residentBean?.sex ?: 2

        }

        // Health record number and disability text are not validated and may be saved empty.
        if (validateAddPeople(name, phone, address, medicalInsuranceNumber, medicalInsuranceType,
                birthday, nation)) {
            residentBean?.residentName = name
            residentBean?.sex = sex
            residentBean?.birthday = birthday
            residentBean?.nation = nation
            residentBean?.address = address
            residentBean?.phone = phone
            residentBean?.healthRecords = healthRecords
            residentBean?.medicalInsuranceType = medicalInsuranceType
            residentBean?.medicalInsuranceNumber = medicalInsuranceNumber
            residentBean?.disabilityOption = cjqk
            val residentInfoDao = createInstanceWithContext(ResidentInfoDao::class.java, this@PeoPleUpdateActivity)
            // The resident row is matched by its certificate number; the contract row below is
            // matched by residentIdCard using that same number, and the contract only takes the
            // new name.
            val residentInfoResult = residentInfoDao.update(residentBean, "certificateNumber", residentBean?.certificateNumber)
            signBean?.residentName = name
            val signContractInfoResult = createInstanceWithContext(SignContractInfoDao::class.java, this@PeoPleUpdateActivity).update(signBean, "residentIdCard", residentBean?.certificateNumber)
            // Both DAO calls must return true; on success the affirm_success string is posted to
            // EventBus subscribers of String events and the screen closes, while on failure the
            // screen stays open with the edited values.
            if (residentInfoResult && signContractInfoResult) {
                ToastUtils.debugToastNoContext("更新成功")
                EventBus.getDefault().post(resources.getString(R.string.affirm_success))
                this@PeoPleUpdateActivity.finish()
            } else {
                ToastUtils.debugToastNoContext("更新失败")
            }
        }
    }

    /**
     * Checks required fields in a fixed order and stops at the first empty one, showing a long
     * snackbar anchored to that field; the birthday and nation snackbars carry an action that
     * reopens their picker.
     */
    private fun validateAddPeople(name: String, phone: String, address: String,
                                  medicalInsuranceNumber: String, medicalInsuranceType: String, birthday: String, nation: String): Boolean {
        when {
            TextUtils.isEmpty(name) -> {
                SnackbarUtils.showLongSnackbar(findViewById<EditText>(R.id.et_update_people_name), "请输入姓名")
                return false
            }
            TextUtils.isEmpty(birthday) -> {
                Snackbar.make(findViewById<TextView>(R.id.tv_update_date_of_birth),
                        "请选择出生年月",
                        Snackbar.LENGTH_LONG).setAction("确定选择") {
                    showDateOfBirth()
                }.show()
                return false
            }
            TextUtils.isEmpty(nation) -> {
                Snackbar.make(findViewById<TextView>(R.id.tv_update_nation),
                        "请选择民族",
                        Snackbar.LENGTH_LONG).setAction(R.string.button_positive) {
                    selectNation()
                }.show()
                return false
            }
            TextUtils.isEmpty(address) -> {
                SnackbarUtils.showLongSnackbar(findViewById<EditText>(R.id.et_update_people__address), "请输入现住址")
                return false
            }
            TextUtils.isEmpty(phone) -> {
                SnackbarUtils.showLongSnackbar(findViewById<EditText>(R.id.et_update_people_phone), "请输入联系电话")
                return false
            }
            // Insurance type is required only when a number was entered: type empty and number
            // "123" fails, both empty passes, type set and number empty passes.
            TextUtils.isEmpty(medicalInsuranceType) && !TextUtils.isEmpty(medicalInsuranceNumber) -> {
                Snackbar.make(findViewById<TextView>(R.id.tv_update_medical_insurance_type),
                        "请选择医保类型",
                        Snackbar.LENGTH_LONG).setAction(R.string.button_positive) {
                    selectMedicalInsuranceType()
                }.show()
                return false
            }
            else -> return true
        }
    }

    /**
     * 生日年月日选择界面
     */
    private fun showDateOfBirth() {
        // The dialog is built once; later calls reuse it with its year limit, title, type and
        // start date unchanged, while the message format and listener below are set again on every
        // call.
        if (null == pickTimeDialog) {
            //初始化弹出dialog
            pickTimeDialog = DatePickDialog(this)
            //设置上下年分限制
            pickTimeDialog?.setYearLimit(100)
            //设置标题
            pickTimeDialog?.setTitle("选择出生日期")
            //设置类型
            pickTimeDialog?.setType(DatePickType.TYPE_YMD)
            //设置起始日期
            pickTimeDialog?.setStartDate(DateUtils.getDate())
            //不可取消
            pickTimeDialog?.setCancelable(false)
        }
        //设置消息体的显示格式
        pickTimeDialog?.setMessageFormat(UserSession.dateFormat)

        //设置选择回调
        pickTimeDialog?.setOnSureListener(object : OnSureListener {
            // The picked date is written as yyyy-MM-dd, for example 1980-03-07, which is the text
            // later saved as the birthday.
            override fun onSure(date: Date) {
                val result = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
                (findViewById<TextView>(R.id.tv_update_date_of_birth)).text = result
            }
        })

        // Showing is skipped while the dialog is already open, so repeated taps do not stack it.
        if (null != pickTimeDialog && pickTimeDialog!!.isShowing.not()) {
            pickTimeDialog?.show()
        }
    }

    /**
     * 选择民族
     */
    private var nationAlertDialog: AlertDialog? = null
    /**
     * Dialog shown by selectNation; it is dismissed from the item listener so the picker closes
     * after one tap.
     */
    private var medicalInsuranceAlertDialog: AlertDialog? = null
    /**
     * Lists the names of the type-1 choice rows; tapping one writes its name to the nation view.
     * The builder is cached in medicalInsuranceBuilder, but its items and listener are replaced on
     * each call, so the list is always rebuilt from the table.
     */
    private fun selectNation() {
        val bean = createInstanceWithContext(ChoiceConditionDao::class.java, this@PeoPleUpdateActivity).getById("type", 1)
        if (null != bean) {
            val picks = JSONArray.parseArray(bean.data, TypeBean.DataBean::class.java)
            val list = ArrayList<String>()
            for (one in picks) {
                list.add(one.name)
            }
            val nationAry = list.toTypedArray()


            if (medicalInsuranceBuilder == null) {
                medicalInsuranceBuilder = AlertDialog.Builder(this@PeoPleUpdateActivity)
                medicalInsuranceBuilder?.setTitle("选择民族：")
            }

            // A multi-choice list with nothing pre-checked is used like a single choice: the first
            // tap sets the text and dismisses the dialog, and which indexes picks in the same
            // order as nationAry.
            medicalInsuranceBuilder?.setMultiChoiceItems(nationAry, null) { _, which, _ ->
                val bean = picks[which]
                val nationView = findViewById<TextView>(R.id.tv_update_nation)
                nationView.text = bean.name

                medicalInsuranceAlertDialog?.dismiss()
            }
            // A dialog still on screen is left as it is rather than opening a second one.
            if (null != medicalInsuranceAlertDialog && medicalInsuranceAlertDialog!!.isShowing) {
                return
            }
            medicalInsuranceAlertDialog = medicalInsuranceBuilder?.show()
        } else {
            ToastUtils.debugToastNoContext("请先更新离线数据！")
        }
    }

    /**
     * 选择医保类型
     */
    private var nationBuilder: AlertDialog.Builder? = null
    /**
     * Builder used by selectNation; the insurance-type picker uses nationBuilder.
     */
    private var medicalInsuranceBuilder: AlertDialog.Builder? = null
    /**
     * Same flow as selectNation over the type-2 choice rows, writing to the insurance-type view
     * and using nationBuilder and nationAlertDialog.
     */
    private fun selectMedicalInsuranceType() {
        val bean = createInstanceWithContext(ChoiceConditionDao::class.java, this@PeoPleUpdateActivity).getById("type", 2)
        if (null != bean) {
            val picks = JSONArray.parseArray(bean.data, TypeBean.DataBean::class.java)
            val list = ArrayList<String>()
            for (one in picks) {
                list.add(one.name)
            }
            val nationAry = list.toTypedArray()

            if (nationBuilder == null) {
                nationBuilder = AlertDialog.Builder(this@PeoPleUpdateActivity)
                nationBuilder?.setTitle("选择医保类型：")
            }

            nationBuilder?.setMultiChoiceItems(nationAry, null) { _, which, _ ->
                val bean = picks[which]
                val nationView = findViewById<TextView>(R.id.tv_update_medical_insurance_type)
                // An option with id -1 clears the type instead of showing its name, so a type can
                // be removed; validation then passes only if the insurance number is empty too.
                if (bean.id == -1) {
                    nationView.text = ""
                } else {
                    nationView.text = bean.name
                }

                nationAlertDialog?.dismiss()
            }
            if (null != nationAlertDialog && nationAlertDialog!!.isShowing) {
                return
            }
            nationAlertDialog = nationBuilder?.show()
        } else {
            ToastUtils.debugToastNoContext("请先更新离线数据！")
        }
    }

    /**
     * 残疾类型
     */
    private fun selectDisability() {
        // 每次弹出时重新收集本次界面中的复选框
        checkboxes.clear()
        // The dialog view is inflated anew each time, so the checkboxes gathered below belong only
        // to this opening.
        val layout = layoutInflater.inflate(R.layout.dialog_select_disability_groups, null)
        disabilityInput = layout.findViewById<View>(R.id.et_people_input_cjqk) as EditText
        val builder = AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("残疾情况")
                .setCancelable(false)
        // Restores the free text confirmed last time; it is not taken from the resident's stored
        // disability text.
        if (!TextUtils.isEmpty(inputContent)) {
            disabilityInput?.setText(inputContent)
        }

        val containerLayout: LinearLayout = layout.findViewById(R.id.ll_add_disability) as LinearLayout
        // One row per option in data order, checked from the option's select flag, so
        // checkboxes[i] pairs with data[i].
        for (bean in data) {
            val subLayout: LinearLayout = layoutInflater.inflate(R.layout.dialog_select_disability_groups_item, null) as LinearLayout
            val cb_select = subLayout.findViewById<View>(R.id.cb_select) as CheckBox
            if (bean.select) {
                cb_select.isChecked = true
            }
            checkboxes.add(cb_select)

            val title = subLayout.findViewById<TextView>(R.id.tv_title)
            title.text = bean.name
            containerLayout.addView(subLayout)
            // 不可修改的选项置灰，点击标题也不做处理
            if (bean.changeable) {
                cb_select.isClickable = true
                title.setTextColor(getColorR(R.color.black))
                title.setOnClickListener(null)
            } else {
                // A locked option keeps its state because its box ignores taps; the empty title
                // listener takes clicks on the title and does nothing.
                title.setTextColor(getColorR(R.color.color_grey_888888))
                cb_select.isClickable = false
                title.setOnClickListener { }
            }
        }


        // Cancel leaves data and inputContent as they were, so unconfirmed ticks are gone the next
        // time the dialog opens.
        builder.setView(layout)
                .setPositiveButton(R.string.button_positive, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Copies each box's state into the option with the same index; count comes
                        // from checkboxes, which matches data because both were filled in the loop
                        // above.
                        val count = checkboxes.size
                        for (i in 0 until count) {
                            val bean = data[i]
                            val box = checkboxes[i]
                            bean.select = box.isChecked
                        }
                        inputContent = disabilityInput?.text.toString().trim()

                        // The summary is the selected names, each followed by two spaces, then the
                        // free text, trimmed: options A and B with empty text give "A  B", and B
                        // alone with text "x" gives "B  x".
                        sb.delete(0, sb.toString().length)
                        val selecteds = data.filter {
                            it.select
                        }

                        for (bean in selecteds) {
                            sb.append(bean.name)
                                    .append("  ")
                        }

                        sb.append(inputContent)

                        val textView = findViewById<TextView>(R.id.tv_update_cjqk)
                        textView.text = sb.toString().trim()
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show()
    }


    /**
     * Rebuilt on each selectDisability call and read by its confirm button.
     */
    private val checkboxes: ArrayList<CheckBox> = ArrayList()

    companion object {
        // Passes both beans as Parcelable extras that initData reads back; CLEAR_TOP with
        // SINGLE_TOP brings an existing instance in the task to the front instead of stacking a
        // new one.
        fun start(context: Context, residentBean: ResidentInfoBean, signBean: SignContractInfoBean) {
            val intent = Intent(context, PeoPleUpdateActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("residentBean", residentBean)
            intent.putExtra("signBean", signBean)
            context.startActivity(intent)
        }
    }
}
