/*
 * Shows one applicant's sign-contract record, taken from a parcelled SignContractBean.DataBean.
 * The host activity handles the agree, refuse and back actions, and it must implement
 * OnSignContractButtonListener. The order of work is fixed: onCreate reads the bean, onCreateView
 * inflates and binds the views and click handlers, and onActivityCreated fills the views according
 * to bean.status. While the status is "0", tapping either date opens a DatePickDialog, which is
 * built once and then reused. A DateSureListener checks the pick against the other date, then
 * writes the result into both the bean and the matching TextView. The bean passed to onAgreement
 * therefore carries those edited dates.
 */
package com.ixrerix.familydoctor.doc.module.sign.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import unnamed.DatePickDialog
import unnamed.DatePickType
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.SignContractBean
import unnamed.OnPickTimeListener
import com.ixrerix.familydoctor.doc.module.commonality.ImageActivity
import unnamed.OnSignContractButtonListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import unnamed.GlideImageLoader
import com.bumptech.glide.request.RequestOptions
import unnamed.ToastUtils

open class SignContractInfoFragment : Fragment() {

    companion object {

        const val TAG = "SignContractInfoFragment"

        /**
         * A null bean attaches no arguments Bundle. Otherwise the bean is stored under the same
         * key that onCreate reads back.
         */
        fun newInstance(bean: SignContractBean.DataBean? = null): SignContractInfoFragment =
                SignContractInfoFragment().apply {
                    bean?.let {
                        arguments = Bundle().apply {
                            putParcelable("SignContractBean", it)
                        }
                    }
                }

    }

    /**
     * Set in onAttach and cleared in onDetach. Every call goes through ?., so any button tap made
     * while detached is silently dropped.
     */
    private var listener: OnSignContractButtonListener? = null

    /**
     * Assigned only in onCreate from the arguments. The date pickers change startDate and endDate
     * on this same object in place.
     */
    private lateinit var bean: SignContractBean.DataBean
    private lateinit var tvAgreement: TextView
    private lateinit var tvRefuse: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvTimeEnd: TextView
    private lateinit var ivIcon: ImageView
    private lateinit var ivIdCardNegative: ImageView
    private lateinit var ivIdCardPositive: ImageView

    /**
     * 选择开始日期 dialog
     */
    private var pickTimeDialogStart: DatePickDialog? = null
    /**
     * 选择结束日期 dialog
     */
    private var pickTimeDialogEnd: DatePickDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getParcelable<SignContractBean.DataBean>("SignContractBean")?.let {
            bean = it
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_sign_contract_info, container, false)

        // bindViews must run before setListener, because setListener reads the lateinit views and
        // the bean.
        bindViews(view)
        setListener()
        initData()
        return view
    }

    // initData runs inside onCreateView, before getView() is set, so it reads the views from here
    private lateinit var rootView: View

    private fun bindViews(view: View) {
        rootView = view
        // initToolbar runs during binding. It does nothing when the fragment has no activity, and
        // it casts the activity to AppCompatActivity.
        initToolbar(view, R.id.toolbar, R.mipmap.actionbar_dark_back_icon)
        tvAgreement = view.findViewById(R.id.tvAgreement)
        tvRefuse = view.findViewById(R.id.tvRefuse)
        tvTime = view.findViewById(R.id.tvTime)
        tvTimeEnd = view.findViewById(R.id.tvTimeEnd)
        ivIcon = view.findViewById(R.id.ivIcon)
        ivIdCardNegative = view.findViewById(R.id.ivIdCardNegative)
        ivIdCardPositive = view.findViewById(R.id.ivIdCardPositive)
    }

    private fun setListener() {
        tvAgreement.setOnClickListener {
            // Agreeing needs both dates to be non-empty. The listener is called only from the
            // positive button of the confirmation dialog, and the null cancel handler just
            // dismisses it.
            if (TextUtils.isEmpty(bean.startDate) || TextUtils.isEmpty(bean.endDate)) {
                ToastUtils.showToastNoContext("请选择计划签约时间")
            } else {
                AlertDialog.Builder(context ?: requireActivity())
                        .setTitle(R.string.hint_title)
                        .setMessage("请注意：信息提交后不可修改。")
                        .setPositiveButton(R.string.button_positive) { _, _ ->
                            listener?.onAgreement(this, TAG, bean)
                        }
                        .setNegativeButton(R.string.button_cancel, null)
                        .show()
            }
        }
        // Refusing has no confirmation step and no date check.
        tvRefuse.setOnClickListener {
            listener?.onRefuse(this, TAG, bean)
        }

        // The date fields respond only while the status is "0". Each tap passes the bean's current
        // date text so the picker can open at that date.
        if (bean.status == "0") {
            tvTime.setOnClickListener {
                showSelectDate(tvTime.id, bean.startDate)
            }
            tvTimeEnd.setOnClickListener {
                showSelectDate(tvTimeEnd.id, bean.endDate)
            }
        }

        // Each image opens full-screen only when its URL is non-empty. Otherwise the tap does
        // nothing.
        ivIcon.setOnClickListener {
            if (!TextUtils.isEmpty(bean.iconUrl)) {
                ImageActivity.startWebAddress(activity, bean.iconUrl)
            }
        }
        ivIdCardNegative.setOnClickListener {
            if (!TextUtils.isEmpty(bean.photoUrl))
                ImageActivity.startWebAddress(activity, bean.photoUrl)
        }
        ivIdCardPositive.setOnClickListener {
            if (!TextUtils.isEmpty(bean.nationalEmblemUrl))
                ImageActivity.startWebAddress(activity, bean.nationalEmblemUrl)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Status "0" shows the time block and the buttons. Status "1" shows only the time block.
        // Any other status leaves both at their layout visibility.
        when (bean.status) {
            "0" -> {
                rootView.findViewById<ConstraintLayout>(R.id.clTime).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.llButton).visibility = View.VISIBLE
            }
            "1" -> rootView.findViewById<ConstraintLayout>(R.id.clTime).visibility = View.VISIBLE
        }

        // The icon view is made visible and loaded only when iconUrl is non-empty. Both ID card
        // images are loaded with the same options, whatever their URLs.
        val options = RequestOptions().centerCrop().error(R.mipmap.ic_pic_failed)
        if (!TextUtils.isEmpty(bean.iconUrl)) {
            ivIcon.visibility = View.VISIBLE
            GlideImageLoader.loadImage(this, bean.iconUrl, options, ivIcon)
        }
        GlideImageLoader.loadImage(this, bean.photoUrl, options, ivIdCardNegative)
        GlideImageLoader.loadImage(this, bean.nationalEmblemUrl, options, ivIdCardPositive)
        //人员信息
        rootView.findViewById<TextView>(R.id.tvName).text = bean.residentName
        rootView.findViewById<TextView>(R.id.tvAge).text = bean.age
        rootView.findViewById<TextView>(R.id.tvNation).text = bean.nationalName
        // A null ID card number, phone, address or insurance field is shown as "无". Name, age and
        // nation have no fallback.
        rootView.findViewById<TextView>(R.id.tvIdCard).text = "身份证号：${bean.idCard ?: "无"}"
        rootView.findViewById<TextView>(R.id.tvTelephone).text = "联系电话：${bean.telephone ?: "无"}"
        rootView.findViewById<TextView>(R.id.tvAddress).text = bean.homeAddress ?: "无"
        rootView.findViewById<TextView>(R.id.tvMedicalInsuranceType).text = bean.healthType ?: "无"
        rootView.findViewById<TextView>(R.id.tvMedicalInsuranceNumber).text = bean.healthCardNum ?: "无"
        //签约信息
        bean.signInfo?.let {
            rootView.findViewById<LinearLayout>(R.id.llSignInfo).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tvSignUnit).text = it.signUnitName
            rootView.findViewById<TextView>(R.id.tvSignDoc).text = it.signDoctorName
            rootView.findViewById<TextView>(R.id.tvSignTeam).text = it.teamName
            rootView.findViewById<TextView>(R.id.tvSignTelephone).text = it.mobile
            rootView.findViewById<TextView>(R.id.tvSignTime).text = it.signTime
        }


        tvTime.text = bean.startDate
        tvTimeEnd.text = bean.endDate
        // A status other than "0", "1" or "2" hides the label and sets its text to "".
        rootView.findViewById<TextView>(R.id.tvState).text = when (bean.status) {
            "0" -> "待审核"
            "1" -> "已同意"
            "2" -> "已驳回"
            else -> {
                rootView.findViewById<TextView>(R.id.tvState).visibility = View.GONE
                ""
            }
        }

        // The cause row appears only for status "2" and only when cause is non-empty.
        if (bean.status == "2") {
            if (!TextUtils.isEmpty(bean.cause)) {
                rootView.findViewById<LinearLayout>(R.id.llCause).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.tvCause).text = bean.cause
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to any context that does not implement the interface throws at once.
        if (context is OnSignContractButtonListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The title is fixed. Back navigation is passed to the listener together with TAG.
     */
    private fun initToolbar(view: View, @IdRes id: Int, @DrawableRes navigationIcon: Int) {
        activity?.let {
            val toolbar = view.findViewById<Toolbar>(id)
            toolbar.title = "申请人员详情"
            (it as AppCompatActivity).setSupportActionBar(toolbar)
            toolbar.setNavigationIcon(navigationIcon)
            toolbar.setNavigationOnClickListener { listener?.onToolbarBackPressed(TAG) }
        }
    }

    /**
     * The date text uses the pattern yyyy-MM-dd. Empty text starts the picker at today's date.
     * Text that fails to parse is logged, and no dialog opens.
     */
    private fun showSelectDate(id: Int, dateText: String?) {
        var date = Date()
        if (!TextUtils.isEmpty(dateText)) {
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            try {
                date = formatter.parse(dateText)
            } catch (e: ParseException) {
                e.printStackTrace()
                return
            }
        }
        // The start picker is checked against endDate, and the end picker against startDate. Both
        // use the same message resource.
        when (id) {
            R.id.tvTime -> {
                val title = getString(R.string.select_start_time)
                // The returned dialog is kept so that later taps reuse it instead of building a
                // new one.
                pickTimeDialogStart = selectGreaterThanDate(pickTimeDialogStart,
                        date, title, bean.endDate,
                        R.string.msg_start_time_greater_than_end,
                        object : OnPickTimeListener {
                            override fun onPickTime(pickTimeDialog: DatePickDialog, date: Date, formatDate: String) {
                                // This runs only after DateSureListener accepts the pick. It keeps
                                // the bean and the visible text the same.
                                bean.startDate = formatDate
                                tvTime.text = formatDate
                            }
                        }
                )
            }
            R.id.tvTimeEnd -> {
                val title = getString(R.string.select_end_time)
                pickTimeDialogEnd = selectLessThanDate(pickTimeDialogEnd,
                        date, title, bean.startDate,
                        R.string.msg_start_time_greater_than_end,
                        object : OnPickTimeListener {
                            override fun onPickTime(pickTimeDialog: DatePickDialog, date: Date, formatDate: String) {
                                bean.endDate = formatDate
                                tvTimeEnd.text = formatDate
                            }
                        }
                )
            }
            else -> return
        }
    }

    /**
     * This wrapper and selectLessThanDate differ only in the flag: true here and false there. With
     * true, DateSureListener puts the picked date first in the day comparison, and with false it
     * puts the compare date first.
     */
    private fun selectGreaterThanDate(
            pickTimeDialog: DatePickDialog?, date: Date, title: String,
            compareDate: String?, @StringRes messageRes: Int,
            listener: OnPickTimeListener
    ): DatePickDialog =
            pickTimeDialog(pickTimeDialog, DatePickType.TYPE_YMD, 0, 1,
                    "yyyy-MM-dd", date, title, true,
                    compareDate, messageRes, listener)


    private fun selectLessThanDate(
            pickTimeDialog: DatePickDialog?, date: Date, title: String,
            compareDate: String?, @StringRes messageRes: Int,
            listener: OnPickTimeListener
    ): DatePickDialog =
            pickTimeDialog(pickTimeDialog, DatePickType.TYPE_YMD, 0, 1,
                    "yyyy-MM-dd", date, title, false,
                    compareDate, messageRes, listener)


    /**
     * The start date, year range, type and non-cancelable setting are applied only when a new
     * dialog is created. A reused dialog keeps its earlier state, so the date argument takes
     * effect only on the first creation. The sure listener and the title are replaced on every
     * call.
     */
    private fun pickTimeDialog(pickTimeDialog: DatePickDialog?, type: DatePickType,
                               yearTop: Int, yearBottom: Int,
                               formatString: String, date: Date, title: String?, isSelectGreaterThanDate: Boolean,
                               compareDate: String?, @StringRes messageRes: Int,
                               listener: OnPickTimeListener
    ): DatePickDialog {

        // The !! holds because element is assigned whenever it starts out null.
        val dialog = Ref.ObjectRef<DatePickDialog?>().apply {
            element = pickTimeDialog
            if (element == null) {
                element = DatePickDialog(context).apply {
                    setStartDate(date)
                    setYearRange(yearTop, yearBottom, true)
                    setType(type)
                    setCancelable(false)
                }
            }
        }.element!!
        // A new DateSureListener is built on each call, so the check uses the compare date as it
        // stood at this tap. Its Ref holds this same dialog, which is handed back in onPickTime.
        dialog.setOnSureListener(DateSureListener(formatString, compareDate,
                listener, Ref.ObjectRef<DatePickDialog>().apply { element = dialog },
                isSelectGreaterThanDate, messageRes))
        dialog.setTitle(title)
        // The show call is skipped when the dialog is already on screen.
        if (!dialog.isShowing) {
            dialog.show()
        }
        return dialog
    }

    private fun initData() {}

}
