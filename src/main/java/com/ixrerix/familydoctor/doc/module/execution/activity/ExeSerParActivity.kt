/*
 * Shows one resident's service execution records for a project in a pull-to-refresh list, with a
 * header view that summarises the resident. start packs the project bean, sign id and isPhl flag
 * into the intent, and initView reads them back, sizes the adapter's image slots and wraps the
 * adapter with the header. initData triggers onRefresh, which fills mDatas, the header text and
 * hasHypertensiveDeath from the server reply. Deleting goes from deletePromptDialog to delete,
 * which reloads the list and posts an EventBus event on success. isPhl selects the row layout, the
 * image width, the request type and the extra delete fields, and requests tagged with TAG are
 * cancelled in onDestroy.
 */
package com.ixrerix.familydoctor.doc.module.execution.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import unnamed.DatePickDialog
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.AddResidentBean
import com.ixrerix.familydoctor.doc.bean.ExeSerParBean
import com.ixrerix.familydoctor.doc.bean.ExecutionProjectBean
import com.ixrerix.familydoctor.doc.bean.UpdateHypertensionNextDateBean
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.HeaderAndFooterWrapper
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import unnamed.CallServer
import unnamed.DateUtils
import unnamed.DensityUtils
import unnamed.ApiConfig
import unnamed.GroupTypes
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.JsonRequest
import unnamed.SnackbarUtils
import org.greenrobot.eventbus.EventBus
import unnamed.UrlBuilder

/**
 * 项目执行情况
 */
class ExeSerParActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Adapter actually set on the RecyclerView: it wraps mAdapter and carries the header view, so
     * onRefresh notifies this wrapper.
     */
    private var headerAdapter: HeaderAndFooterWrapper<ExeSerParBean.DataBean.ListBean>? = null
    private var headerTextView: TextView? = null
    /**
     * Last data object returned by onRefresh, used to build the header text.
     */
    private var dataExeSerParBean: ExeSerParBean.DataBean? = null
    /**
     * Project passed in through the intent; its residentId, itemId and containsId feed the list
     * request, and its phlUrl and params feed the web view URL.
     */
    private var dataBean: ExecutionProjectBean.DataBean? = null
    private var signId: String? = null
    private var isPhl=false
    /**
     * Becomes true when any loaded row's target equals GroupTypes.instance.getType(); onRefresh
     * only ever sets it, never clears it.
     */
    var hasHypertensiveDeath = false


    override fun initTitleBar() {
        setStateColor()
        initToolbar()
    }

    companion object Launcher {
        @JvmStatic
        fun start(context: Context, dataBean: ExecutionProjectBean.DataBean, signId: String?,isPhl:Boolean) {
            val intent = Intent()
            intent.setClass(context, ExeSerParActivity::class.java)
            // An existing instance in the task is brought forward and the activities above it are
            // cleared, instead of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // The bean must be Serializable because initView reads it back with
            // getSerializableExtra.
            intent.putExtra(dataBeanKey, dataBean)
            intent.putExtra(signIdKey, signId)
            intent.putExtra(isPhlKey,isPhl)
            context.startActivity(intent)
        }

        /**
         * Keys shared by start and initView; both must use the same ones.
         */
        private val dataBeanKey = "DATA_BEAN"
        private val signIdKey = "SIGN_ID"
        private val isPhlKey="IS_PHL"
    }

    override fun initView() {
        // A missing extra leaves dataBean null, and then the requests send the text "null",
        // because toString on a null value returns "null".
        dataBean = intent.getSerializableExtra(dataBeanKey) as ExecutionProjectBean.DataBean?
        signId = intent.getStringExtra(signIdKey)
        isPhl=intent.getBooleanExtra(isPhlKey,false)
        mDatas = ArrayList()
        val widthPixels = windowManager.defaultDisplay.run {
            DisplayMetrics().apply { getMetrics(this) }.widthPixels
        }
        // The PHL layout uses two thirds of the usable width and the other layout uses half, with
        // integer division. If dip2px gives 60 on a 1080 px screen: (1080-60)/3*2 = 680 for PHL,
        // and 1020/2 = 510 otherwise.
        val circleImageWidth = if(isPhl) (widthPixels - DensityUtils.dip2px(this@ExeSerParActivity,21f)) / 3 *2 else (widthPixels - DensityUtils.dip2px(this@ExeSerParActivity,21f)) / 2
        // Height keeps an 18:10 ratio, truncated: 680 gives 377 and 510 gives 283.
        val circleImageHeight = (circleImageWidth / 18f * 10).toInt()
        val layoutId = if(isPhl) R.layout.item_phl_execution_project_list else R.layout.item_execution_project_list
        // mDatas has to exist before this call because it is handed to the adapter; the same
        // layoutId is passed in both layout positions.
        mAdapter = ExeSerParAdapter(this@ExeSerParActivity, circleImageWidth, circleImageHeight, layoutId, this@ExeSerParActivity, layoutId, mDatas)
        mRecyclerview!!.setLayoutManager(LinearLayoutManager(this))
        headerAdapter = HeaderAndFooterWrapper(mAdapter)
        // Inflates against the content view so layout params resolve, but without attaching; the
        // wrapper adds the view as a header row.
        val view = LayoutInflater.from(this).inflate(R.layout.execution_project_header, findViewById(android.R.id.content), false)
        headerTextView = view.findViewById(R.id.tv_header)
        headerAdapter!!.addHeaderView(view)
        mRecyclerview!!.setAdapter(headerAdapter)
    }

    /**
     * Accepts the picked date only when DateUtils.diffDays between serviceTime and it is 1 to 120.
     * For example, 0 or 121 shows the hint, while 30 asks for confirmation and then calls
     * updateNextVistDate.
     */
    private fun showDatePickDialog(visitId: String, serviceTime: String?) {
        // Sets the listener again on every call, so the callback always uses the current visitId
        // and serviceTime.
        pickTimeDialog?.setOnSureListener { date ->
            val aRs = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
            val g1 = DateUtils.diffDays(serviceTime, aRs, "yyyy-MM-dd")
            if (!(g1 < 1 || g1 > 120)) {
                AlertDialog.Builder(this@ExeSerParActivity)
                        .setCancelable(false)
                        .setTitle(getString(R.string.hint_title))
                        .setMessage("确定修改下次随访日期为：$aRs ？")
                        .setPositiveButton(R.string.confirm) { _, _ -> updateNextVistDate(visitId, aRs) }
                        .setNegativeButton("取消", null)
                        .show()
            } else {
                showHint(R.string.seletct_date_hint)
            }
        }
        // Skips show() while the dialog is already open.
        if (!pickTimeDialog!!.isShowing) {
            pickTimeDialog?.show()
        }
    }

    private fun updateNextVistDate(visitId: String, nextVisitDate: String) {
        // visitId goes into the URL path; the new date is sent as a POST parameter.
        val jsonRequest = JsonRequest(ApiConfig.UPDATE_NEXT_VISIT_DATE_URL + "/" + visitId, RequestMethod.POST, UpdateHypertensionNextDateBean::class.java)
        // The TAG sign lets onDestroy cancel this request.
        jsonRequest.setCancelSign(TAG)
        jsonRequest.add("nextVisitDate", nextVisitDate)
        CallServer.INSTANCE.add(this, "正在修改...", 4102, jsonRequest, object : HttpCallback<UpdateHypertensionNextDateBean>() {
            override fun onSucceed(i: Int, response: HttpResponse<UpdateHypertensionNextDateBean>) {
                val result = response.result
                if (result != null) {
                    // Status 0 means success; otherwise the server message is shown, or a fallback
                    // string when the message is empty.
                    if (result.status == 0) {
                        showHint("修改下次随访日期成功")
                        // Only redraws the rows already loaded; nothing is fetched again from the
                        // server.
                        mAdapter?.notifyDataSetChanged()
                    } else {
                        showHint("修改失败：" + (if (TextUtils.isEmpty(result.message)) getString(R.string.data_error_try_again) else result.message))
                    }
                } else {
                    SnackbarUtils.showLongSnackbar(srlRefresh, "修改失败，请重试")
                }
            }
        })
    }

    private fun startExecutionWebViewActivity(dataBean: ExecutionProjectBean.DataBean?, which: Int, listBean: ExeSerParBean.DataBean.ListBean) {
        // Throws if dataBean or its phlUrl is null; after this, dataBean is smart-cast to
        // non-null.
        val execUrl = UrlBuilder.INSTANCE.setUrl(dataBean?.phlUrl!!).apply {
            // The extra key/value pair is added only when paramsKey is non-empty, and paramsValue
            // must then be non-null.
            if (!TextUtils.isEmpty(dataBean.paramsKey)) {
                addParams(dataBean.paramsKey!!, dataBean.paramsValue!!)
            }
        }.run {
            val source = 1
            // which == -2 gives model 1; every other value gives model 2.
            val model = if (which == -2) 1 else 2
            // With hideExeButton set, id carries the residentId; otherwise id is the row's
            // serviceExecutionId.
            if (dataBean.hideExeButton) {
                addInt("model", model)
                        .addParams("id", dataBean.residentId.toString())
                        .addParams("residentId", dataBean.residentId.toString())
                        .addInt("source", source)
                        .build()
            } else {
                addInt("model", model)
                        .addParams("id", listBean.serviceExecutionId)
                        .addParams("residentId", dataBean.residentId.toString())
                        .addInt("source", source)
                        .build()
            }
        }
        ExecutionWebViewActivity.start(this@ExeSerParActivity, execUrl)
    }

    override fun setListener() {
        srlRefresh!!.setOnRefreshListener(this)
    }

    override fun initData() {
        // Measures the layout before turning on isRefreshing so the indicator can show before the
        // first layout pass.
        srlRefresh!!.measure(0, 0)
        srlRefresh!!.isRefreshing = true
        onRefresh()
    }

    /**
     * Loads the rows for the current resident and project; type is 1 for PHL and 0 otherwise.
     */
    override fun onRefresh() {
        val jsonRequest = JsonRequest(ApiConfig.EXECUTION_INFO_URL, ExeSerParBean::class.java)
        jsonRequest.add("residentId", dataBean?.residentId.toString())
        jsonRequest.add("itemId", dataBean?.itemId.toString())
        jsonRequest.add("containsId", dataBean?.containsId.toString())
        jsonRequest.add("type", if(isPhl) 1 else 0)
        jsonRequest.add("signId",signId)
        CallServer.INSTANCE.add(39, jsonRequest, object : HttpCallback<ExeSerParBean>() {
            override fun onSucceed(i: Int, response: HttpResponse<ExeSerParBean>) {
                val result = response.result
                if (result != null) {
                    if (result.status == 0) {
                        dataExeSerParBean = result.data
                        if (dataExeSerParBean != null) {
                            val it = dataExeSerParBean!!.list
                            // Rows are cleared only when data is non-null, so a non-zero status or
                            // an error keeps the old rows on screen.
                            mDatas!!.clear()
                            if (it!=null && it.isNotEmpty()) {
                                // Header gets the name, sex (1 is 男, anything else 女), age, the ID
                                // card and the phone, or 无 when the phone is empty. Only an
                                // 18-character ID card is masked: the resource regex keeps groups
                                // $1 and $2 around four asterisks.
                                headerTextView!!.text = String.format(Locale.getDefault(), getString(R.string.tv_execution_project_list_info), dataExeSerParBean?.name
                                        , if (dataExeSerParBean?.sex == 1) "男" else "女", dataExeSerParBean?.age.toString(),
                                        if (dataExeSerParBean?.idCard?.let { it.length == 18 } == true) dataExeSerParBean!!.idCard.replace(Regex(getString(R.string.replaceIDCardNum)), "$1****$2")
                                        else dataExeSerParBean!!.idCard, if (TextUtils.isEmpty(dataExeSerParBean?.telephone)) "无" else dataExeSerParBean?.telephone)
                                mDatas!!.addAll(it)
                                for (listBean in mDatas!!) {
                                    // Stops at the first row whose target matches.
                                    if (GroupTypes.instance.getType() == listBean.target) {
                                        hasHypertensiveDeath = true
                                        break
                                    }
                                }
                            } else if (mDatas != null && mDatas!!.isEmpty()) {
                                headerTextView!!.setText(R.string.no_more_data)
                            }

                            headerAdapter!!.notifyDataSetChanged()
                        } else {
                            SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.msg_hint_info4) + result.message)
                        }
                    } else {
                        SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.msg_hint_info4) + result.message)
                    }
                } else {
                    // A null result shows a snackbar, and it also shows the header message when no
                    // rows are loaded.
                    SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.msg_hint_info3))
                    if (mDatas != null && mDatas!!.isEmpty()) {
                        headerTextView!!.setText(R.string.msg_hint_info3)
                    }
                }
            }

            // Network failure is handled the same way as a null result.
            override fun onFailed(i: Int) {
                SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.msg_hint_info3))
                if (mDatas != null && mDatas!!.isEmpty()) {
                    headerTextView!!.setText(R.string.msg_hint_info3)
                }
            }

            // Clears the refresh indicator here rather than in onSucceed or onFailed.
            override fun onFinish(i: Int) {
                super.onFinish(i)
                srlRefresh?.isRefreshing = false
            }
        })
    }

    /**
     * 删除
     */
    private var msg: String? = null
    /**
     * Asks for a deletion reason in a custom dialog; the reason is trimmed, and empty or all-space
     * input is rejected with a snackbar while the dialog stays open.
     */
    fun deletePromptDialog(activity: Context, serExeId: String?, serviceExecutionId: String?) {
        val view = View.inflate(activity, R.layout.prompt_dialog, null)
        val etMsg = view.findViewById<EditText>(R.id.et_msg)!!
        val tvYES = view.findViewById<TextView>(R.id.tv_yes)!!
        etMsg.hint = "请输入删除原因"
        val tvPromptTitle = view.findViewById<TextView>(R.id.tv_prompt_title)!!
        val tvNo = view.findViewById<TextView>(R.id.tv_no)!!
        tvYES.setText(R.string.button_positive)
        tvPromptTitle.text = "删除原因："
        tvNo.setText(R.string.button_cancel)
        val dialog = Dialog(activity,R.style.dialog)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(false)//点击dialog外的地方不关闭对话框
        dialog.show()
        tvNo.setOnClickListener { dialog.dismiss() }
        tvYES.setOnClickListener(View.OnClickListener {
            // Reason is kept in the msg field and then passed to delete.
            msg = etMsg.text.toString().trim()
            if (TextUtils.isEmpty(msg)) {
                SnackbarUtils.showLongSnackbar(etMsg, "删除原因不能为空！")
            } else {
                dialog.dismiss()
                delete(serExeId, serviceExecutionId, msg!!)
            }
        })
    }

    /**
     * Every request sends serExeId and deleteReason. PHL also adds target, serviceExecutionId and
     * type 1; otherwise only type 0 is added.
     */
    private fun delete(serExeId: String?, serviceExecutionId: String?, deleteReason: String) {
        val jsonRequest = JsonRequest(ApiConfig.EXECUTION_DELETE_URL, RequestMethod.POST, AddResidentBean::class.java)
        jsonRequest.setCancelSign(TAG)
        if(isPhl){
            jsonRequest.add("target",dataBean?.target)
            jsonRequest.add("serviceExecutionId",serviceExecutionId)
            jsonRequest.add("type",1)
        }else{
            jsonRequest.add("type",0)
        }
        jsonRequest.add("serExeId", serExeId)
        jsonRequest.add("deleteReason", deleteReason)
        CallServer.INSTANCE.add(this, "正在删除...", 41, jsonRequest, object : HttpCallback<AddResidentBean>() {
            override fun onSucceed(i: Int, response: HttpResponse<AddResidentBean>) {
                val result = response.result
                if (result != null) {
                    if (result.status == 0) {
                        AlertDialog.Builder(this@ExeSerParActivity)
                                .setCancelable(false)
                                .setTitle(R.string.hint_title)
                                .setMessage("删除成功！")
                                .setPositiveButton(R.string.confirm) { _, _ ->
                                    srlRefresh!!.measure(0, 0)
                                    srlRefresh!!.isRefreshing = true
                                    onRefresh()
                                    EventBus.getDefault().post(resources.getString(R.string.commit_success))
                                }.show()
                    } else {
                        SnackbarUtils.showLongSnackbar(srlRefresh, "删除失败：" + result.message)
                    }
                } else {
                    SnackbarUtils.showLongSnackbar(srlRefresh, "删除失败，请重试")
                }
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every request that was tagged with TAG.
        CallServer.INSTANCE.cancelBySign(TAG)
    }

    private var pickTimeDialog: DatePickDialog? = null


    /**
     * These getters call findViewById on every access; nothing is cached.
     */
    private val mRecyclerview: RecyclerView?
        get() = findViewById(R.id.mRecyclerview)
    private val srlRefresh: SwipeRefreshLayout?
        get() = findViewById(R.id.srlRefresh)
    private var mAdapter: CommonAdapter<ExeSerParBean.DataBean.ListBean>? = null
    private var mDatas: MutableList<ExeSerParBean.DataBean.ListBean>? = null

    /**
     * Sets the view's bounds to w by h but writes only the height into its layout params; the
     * width in the params stays unchanged.
     */
    private fun setImageLayoutParams(imageView: ImageView, w: Int, h: Int) {
        val params = imageView.layoutParams
        imageView.layout(0, 0, w, h)
        params.height = h
        imageView.layoutParams = params
    }

    /**
     * Content layout that must contain mRecyclerview and srlRefresh for the getters above.
     */
    override fun getLayoutResID(): Int = R.layout.activity_exe_ser_par
}
