/*
 * Shows a paged list of residents in one follow-up group, chosen by the "groupType" extra and
 * filtered by a start/end date range. From each row the user can open an execution step in a web
 * page or open a record screen. initData sets the default range and triggers the first load;
 * childOnRefresh, childOnLoadMoreRequested and OnSearchClick all go through getNetDate, which
 * fills listData and moves the paging offset `start` to the list size. A search comes either from
 * the search fragment or from an ID card scan result, and the `searching` flag makes an empty
 * result show a search-specific hint. EventBus events from the add screen, or sign/affirm success
 * strings, reload the list.
 */
package com.ixrerix.familydoctor.doc.module.execution.temp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import unnamed.DatePickDialog
import com.kernal.passport.sdk.utils.PermissionActivity
import com.kernal.passportreader.sdk.CameraActivity
import com.kernal.passportreader.sdk.MainActivity
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.EventBean
import com.ixrerix.familydoctor.doc.bean.HypertensionBean
import com.ixrerix.familydoctor.doc.bean.SelectExeTypeBean
import com.ixrerix.familydoctor.doc.bean.TypeData
import com.ixrerix.familydoctor.doc.module.base.activity.BaseLoadMoreListActivity
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionWebViewActivity
import com.ixrerix.familydoctor.doc.module.execution.fragment.SelectExeTypeFragment
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder
import com.ixrerix.familydoctor.doc.widget.searchview.transfer.SearchResidentFragment
import unnamed.OnSearchClickListener2

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.ThreadMode

import unnamed.ActivityStackManager
import unnamed.ApiConfig
import unnamed.AppLog
import unnamed.CallServer
import unnamed.DateUtils
import unnamed.DeviceCodeHolder
import unnamed.FeatureFlags
import unnamed.FileUtils
import unnamed.GroupTypes
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.JsonRequest
import unnamed.KeyboardUtils
import unnamed.OnPickTimeListener
import unnamed.SelectClickListener
import unnamed.PermissionCallback
import unnamed.PermissionChecker
import unnamed.PermissionManage
import unnamed.PreferencesHelper
import unnamed.ToastUtils
import unnamed.UserSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ExecutionHypertensionAccessTempActivity : BaseLoadMoreListActivity<HypertensionBean.DataBean>(), OnSearchClickListener2 {
    private var searchEditText: EditText? = null
    /**
     * Set to true only by OnSearchClick and reset when a response or failure arrives, so it marks
     * the load that answers a search.
     */
    private var searching:Boolean = false
    private var groupsListBeen:List<TypeData>? = null
    /**
     * Start of the date range, kept as a "yyyy-MM-dd" string because it is sent to the server as
     * text and also parsed back when the picker opens.
     */
    private var startTimeDate:String? = null
    private var endTimeDate: String? = null
    /**
     * Current year from DateUtils.getCurrentYearInfo; it builds the default end date.
     */
    private var thisYear:Int? = null
    // 选择器
    private var searchView: SearchResidentFragment? = null
    // 查询类型
    private var svType: Int = 0
    // 查询值
    private var sv: String? = null
    /**
     * Read from the launching intent. Values 8 to 13 select a specific group, and any other value,
     * including the default 0, falls back to the blood pressure group in both getTitle and
     * getGroupTypeCode.
     */
    private var groupType: Int = 0
    // 上次点击时间，防误触
    private var clickTime:Long = 0
    /**
     * The picker dialogs are stored and handed back to the select helpers on the next open, so an
     * existing dialog can be reused.
     */
    private var pickTimeDialogEnd: DatePickDialog? = null // 日期的弹框
    private var pickTimeDialogStart: DatePickDialog? = null // 日期的弹框
    private var account:Int = 0


    companion object {
        /**
         * Only compared in onActivityResult, where a match just logs a debug message.
         */
        private var requestCodeSetting = 101
        /**
         * Request code used to start CameraActivity; onActivityResult reads the scan result only
         * for this code.
         */
        private var requestCodeExecutionService = 273

        /**
         * Copies every extra of the given intent, such as "groupType", into a fresh intent for
         * this activity. Passing null starts it with no extras, so the blood pressure group is
         * used.
         */
        @JvmOverloads
        fun start(context: Context,
                  intent: Intent? = null
        ) {
            val intent1 = Intent()
            intent1.setClass(context, ExecutionHypertensionAccessTempActivity::class.java)
            // With CLEAR_TOP and SINGLE_TOP, if an instance is already in the task, the activities
            // above it are cleared and that instance is reused instead of a second one being
            // stacked.
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (intent != null) {
                intent1.putExtras(intent)
            }
            context.startActivity(intent1)
        }
    }

    override fun initTitleBar() {
        super.initTitleBar()
        setStateColor()
        // groupType must be read before the title is set, because getTitle depends on it.
        groupType = intent.getIntExtra("groupType",0)
        initToolbar()
        val tv_title = findViewById<TextView>(R.id.tvTitle)!!
        tv_title.text = getTitle(groupType)
    }

    override fun initData() {
        // The refresh spinner is switched on only when it is not already running, and it is turned
        // off in getNetDate's onFinish.
        if (!srlRefresh!!.isRefreshing) {
            srlRefresh?.measure(0, 0)
            srlRefresh?.isRefreshing = true
        }
        // Index 0 is taken as the current year. For year Y, the end date becomes "Y-12-31", so the
        // default range runs from the fixed start date through the end of this year.
        val pairValue = DateUtils.getCurrentYearInfo()
        thisYear = pairValue.get(0)
        account = pairValue.get(1)
        (findViewById<TextView>(R.id.start_time)!!).text = "2017-01-01".also({ startTimeDate = it })
        (findViewById<TextView>(R.id.end_time)!!).text = (thisYear!!.toString() + "-12-31").also({ endTimeDate = it })
        // The first page is loaded only after both date strings are set, because getNetDate sends
        // them as startTime and endTime.
        onRefresh()
        ActivityStackManager.getInstance().finishAllActivities()
    }



    override fun getItemLayoutId(): Int = R.layout.item_execution_hypertension_temp

    /**
     * Rows alternate two looks by position parity: even positions use the "bottom" colour and
     * drawable, and odd positions use the "top" ones.
     */
    override fun childConvert(holder: ViewHolder, bean: HypertensionBean.DataBean, position: Int) {
        val cardView = holder.getView(R.id.cv_execution) as CardView
        val mItemExecution = holder.getView(R.id.ll_execution_item) as LinearLayout
        if (position % 2 == 0) {
            cardView.setBackgroundColor(getColorR(R.color.bg_execution_item_bottom))
            mItemExecution.background = getDrawableR(R.drawable.bg_view_touch_execution_bottom)
        } else {
            val background = getDrawableR(R.drawable.bg_view_touch_execution_top)
            cardView.setBackgroundColor(getColorR(R.color.bg_execution_item_top))
            mItemExecution.background = background
        }
        holder.setText(R.id.tv_resident_name, "【姓名】" + ("" + bean.name).defaultIfEmpty())
        // Any gender value other than 1 is shown as female.
        holder.setText(R.id.tv_resident_sex, "【性别】" + if (bean.gender == 1) "男" else "女")

        holder.setText(R.id.tv_certificate_type, "【证件类型】" + ("" + bean.cerTypeName).defaultIfEmpty())

        // The certificate row is set only when idCard is non-null. Only 18-character numbers are
        // masked: the regex from resources keeps its two groups and puts "****" between them,
        // while other lengths are shown unchanged.
        bean.idCard?.let {
            val replaceId = if (it.length == 18)
                bean.idCard.replace(getString(R.string.replaceIDCardNum).toRegex(), "$1****$2") // 身份证号中间位打码
            else
                bean.idCard
            holder.setText(R.id.tv_certificate, "【证件号】" + "$replaceId".defaultIfEmpty())
        }
        holder.setText(R.id.tv_sign_doc, "【添加医生】" + bean.addDoctorName.defaultIfEmpty())
        holder.setText(R.id.tv_sign_time, "【添加时间】" + bean.addTime.defaultIfEmpty())

        // Loads the execution options for this resident from the server. See requestUrl.
        holder.getView<View>(R.id.bt_check_agreement).setOnClickListener {
            requestUrl(bean)
        }
        // Opens the record screen with the resident id and the server group code that matches this
        // screen's groupType.
        holder.getView<View>(R.id.bt_record).setOnClickListener {
            TempHypertensionExeSerParActivity.launcher.start(this,
                    bean.residentId, null, null, getGroupTypeCode());
        }
    }

    override fun getHeaderView(): View? {
        // The header adds a new patient to the same group, through the group code.
        val headerView = LayoutInflater.from(this).inflate(R.layout.header_add_resident, null, false)

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the content.
        headerView.layoutParams = LinearLayout.LayoutParams(-1, -2)

        val tvActionAdd: TextView = headerView.findViewById<TextView>(R.id.tv_action_add)!!
        tvActionAdd.text = "添加患者"

        headerView.findViewById<View>(R.id.ll_add_resident)!!.setOnClickListener {
            AddHypertensionCheckPeoPleActivity.start(this, getGroupTypeCode())
        }
        // This finds the same view as tvActionAdd and makes its label draw in bold.
        val tvHeader: TextView = headerView.findViewById<TextView>(R.id.tv_action_add)!!
        val paint = tvHeader.paint
        paint.isFakeBoldText = true
        return headerView
    }

    override fun childInitView() {
        // searchView is created here because childSetListener attaches to it with a safe call. If
        // it were still null at that point, no search listener would be registered.
        groupsListBeen = ArrayList<TypeData>()
        searchView = SearchResidentFragment.newInstance(true)
    }

    override fun getChildLayoutResID(): Int {
        return R.layout.activity_execution_blood_pressure_access
    }


    override fun childSetListener() {
        searchView?.setOnSearchClickListener(this)
        (findViewById<TextView>(R.id.start_time)!!).setOnClickListener {
            showSelectDate(R.id.start_time, startTimeDate)

        }
        (findViewById<TextView>(R.id.end_time)!!).setOnClickListener {
            showSelectDate(R.id.end_time, endTimeDate)
        }
    }

    /**
     * Loads one page of 15 rows starting at offset `start`. showDialog shows a blocking
     * "searching" dialog and is used only for searches. isRefresh clears the list before the new
     * rows are added. The search value and search type are sent only when sv is non-empty, so
     * childOnRefresh, by setting sv to "", drops any search filter.
     */
    private fun getNetDate(showDialog:Boolean, isRefresh:Boolean) {

        val url = ApiConfig.RESIDENT_GROUP_LIST_URL

        val request = JsonRequest<HypertensionBean>(url, HypertensionBean::class.java)
        request.setCancelSign(TAG)
        request.add("start", start)
        request.add("length", 15)
        if (!TextUtils.isEmpty(sv)) {
            request.add("sv", sv)
            request.add("svType", svType)
        }
        request.add("startTime", startTimeDate)
        request.add("endTime", endTimeDate)
        request.add("groupType",getGroupTypeCode())
        val callback = object : HttpCallback<HypertensionBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<HypertensionBean>) {
                val datas = response.result
                if (datas != null) {
                    if (datas.status == 0) {
                        val data = datas.data
                        // On a refresh the old rows are dropped even when the new page is empty,
                        // so an empty refresh leaves an empty list and start at 0.
                        if (isRefresh) {
                            listData.clear()
                        }
                        if (data.isEmpty()) {
                            // A search that finds nothing keeps the rows already shown, because
                            // searches pass isRefresh false. It shows the searched value in the
                            // hint and then clears sv, so the next page request goes unfiltered.
                            if (searching) {
                                // 搜索显示提示文案
                                searching = false
                                showHint("未查找到该人员信息：" + sv!!)
                                sv = null
                            } else {
                                showHint(R.string.no_more_data)
                            }
                        } else {
                            // A search that finds rows replaces the list instead of adding to it,
                            // because the search was sent with isRefresh false.
                            if (searching) {
                                // 搜索清空之前数据
                                listData.clear()
                            }
                            listData.addAll(data)
                            loadMoreWrapper?.setLoading(false)
                        }
                        loadMoreWrapper?.notifyDataSetChanged()
                        // The next offset is the number of rows held. Example: a refresh returns
                        // 15 rows, so start is 15; the following load-more returns 7, so start is
                        // 22.
                        start = listData.size
                        searching = false
                        // The list scrolls back to the top only on a refresh, and only when the
                        // server sets showTotal.
                        if (datas.showTotal && isRefresh){
                            getMRecyclerview()?.scrollToPosition(0)
                        }
                    } else {
                        showHint(getString(R.string.msg_hint_info4) + datas.message)
                        ToastUtils.showMessage(this@ExecutionHypertensionAccessTempActivity, datas.message?: getString(R.string.data_error_try_again))
                    }
                } else {
                    ToastUtils.showMessage(this@ExecutionHypertensionAccessTempActivity, getString(R.string.data_error_try_again))
                }
            }

            override fun onFailed(what: Int) {
                showHint(R.string.msg_hint_info3)
                // Clearing the flag here keeps a later empty page from being treated as a search
                // result.
                searching = false
            }

            override fun onFinish(what: Int) {
                // onFinish runs after both success and failure, so the spinner always stops.
                srlRefresh?.isRefreshing = false
            }
        }
        // Both paths use request id 121. Only the search path shows a progress dialog.
        if (showDialog) {
            CallServer.INSTANCE.add(this, "正在查找……", false, 121, request, callback)
        } else {
            CallServer.INSTANCE.add(121, request, callback)
        }
    }

    /**
     * Called by the search fragment, and by the ID card scan with svType 1. The offset goes back
     * to 0 and the search flag is set before loading.
     */
    override fun OnSearchClick(type: String?, svType: Int) {
        this.sv = type
        this.svType = svType
        start = 0
        searching = true
        getNetDate(true, false)
    }

    override fun childOnRefresh() {
        start = 0
        // An empty sv removes the search filter from the next request, see getNetDate.
        sv = ""
        // The edit text is cleared and the keyboard hidden only when searchEditText is non-null.
        searchEditText?.run {
            setText("")
            clearFocus()
            // 隐藏键盘
            KeyboardUtils.hideKeyboard(searchEditText, this@ExecutionHypertensionAccessTempActivity)
        }
        getNetDate(false, true)
    }

    override fun childOnLoadMoreRequested() {
        // Neither flag is set, so the returned page is appended at the current `start`.
        getNetDate(false, false)
    }

    /**
     * Null and "" both show the tv_data_error text, so a missing field never leaves a row blank.
     */
    private fun String?.defaultIfEmpty(): String{
        return if (TextUtils.isEmpty(this)) getString(R.string.tv_data_error) else this!!
    }

    /**
     * 弹出开始或结束日期的选择框
     */
    private fun showSelectDate(resId: Int, date: String?) {
        // A missing or unparsable stored date shows "data error" and opens no picker.
        if (TextUtils.isEmpty(date)) {
            showHint("数据错误")
            return
        }
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var selectDate: Date? = null
        try {
            selectDate = simpleDateFormat.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            showHint("数据错误")
            return
        }

        // Picking a start date only updates the field. The list reloads only when an end date is
        // picked, so a new start date takes effect on the next load. Each picker gets the other
        // field's date and the start-after-end message.
        when (resId) {
            R.id.start_time -> {
                pickTimeDialogStart = selectGreaterThanDate(pickTimeDialogStart, selectDate!!,
                        getString(R.string.select_start_time), endTimeDate, R.string.msg_start_time_greater_than_end, object : OnPickTimeListener {
                    override fun onPickTime(pickTimeDialog: DatePickDialog, date: Date, formatString: String) {
                        startTimeDate = formatString
                        (findViewById<TextView>(R.id.start_time)!!).text = startTimeDate
                    }
                })
            }
            R.id.end_time -> {
                // The end picker writes the new end date and then reloads from the first page.
                pickTimeDialogEnd = selectLessThanDate(pickTimeDialogEnd, selectDate!!,
                        getString(R.string.select_end_time), startTimeDate, R.string.msg_start_time_greater_than_end, object : OnPickTimeListener {
                    override fun onPickTime(pickTimeDialog: DatePickDialog, date: Date, formatString: String) {
                        endTimeDate = formatString
                        (findViewById<TextView>(R.id.end_time)!!).text = endTimeDate
                        onRefresh()
                    }
                })
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.execution_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val curTime = System.currentTimeMillis()
        // Menu clicks within 1000 ms of the last handled click are ignored, and clickTime moves
        // only when a click is handled. Example: a click handled at t ignores one at t+800 and
        // handles one at t+1200. Every click returns true.
        if (curTime - clickTime > 1000) {
            when (item?.itemId) {
                R.id.action_search -> {
                    searchView!!.show(supportFragmentManager,"SearchResidentFragment")
                    ToastUtils.debugToastNoContext("点击搜索")
                }
                R.id.action_scanner -> {
                    // 扫描身份证读卡OCR
                    if (UserSession.supportArm) {

                        ToastUtils.debugToastNoContext("扫描身份证")
                        ActivityStackManager.getInstance().finishAllActivities()
                        requestBasicPermission()
                    } else {
                        showHint(getString(R.string.not_support_this_platform))
                    }
                }
            }
            clickTime = curTime
        }


        return true
    }

    /**
     * 请求基础权限认证
     */
    private fun requestBasicPermission() {
        // 基础必备权限
        PermissionManage.instance.requestForActivity(this, object : PermissionCallback() {
            // Camera and storage permissions are requested first, and the camera flow starts only
            // from the granted callback.
            override fun onGranted(permissions: List<String>) {
                ToastUtils.debugMessage(APP.context, "获取权限成功")
                startCamera()
            }
        },null,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    private fun startCamera() {
        // From Android M onward, the scanner's own permission list is checked at runtime. If any
        // permission is denied, PermissionActivity is started with the same nMainId, devcode and
        // crop settings that startCamera2 passes. Below M, the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Check Camera and External storage
            val permissionChecker = PermissionChecker(this)

            if (permissionChecker.hasDeniedPermission(*MainActivity.PERMISSION)) {
                PermissionActivity.start(this, null, 0, PreferencesHelper.getInt(APP.context, "nMainId", 2), DeviceCodeHolder.devcode, 0,
                        0, if (FeatureFlags.debugMode) 1 else 0, *MainActivity.PERMISSION)
            } else {
                startCamera2()
            }

        } else {
            startCamera2()
        }

    }

    /**
     * The scanner takes nMainId from preferences (default 2), the device code, and a crop type of
     * 1 only in debug mode. Its result comes back to onActivityResult under
     * requestCodeExecutionService.
     */
    private fun startCamera2() {
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("nMainId", PreferencesHelper.getInt(APP.context, "nMainId", 2))
        intent.putExtra("devcode", DeviceCodeHolder.devcode)
        intent.putExtra("flag", 0)

        intent.putExtra("nCropType", if (FeatureFlags.debugMode) 1 else 0)

        startActivityForResult(intent, requestCodeExecutionService)
    }

    /**
     * For scan results, the order of checks matters. An exception message is logged and shown, and
     * the method stops. Otherwise the saved page image, if it is an existing file, is deleted
     * before the result map is read. A missing map, or a map without a non-empty "idCard", shows
     * "recognition failed". A usable number starts a search by ID card with svType 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeSetting) {
            ToastUtils.debugMessage(APP.context, "用户从设置界面回来")
        } else if (requestCode == requestCodeExecutionService) {
            if (data != null) {
                val exceptionMessage = data.getStringExtra("exception")
                val fullPagePath = data.getStringExtra("fullPagePath")

                if (!TextUtils.isEmpty(exceptionMessage)) {
                    AppLog.error(exceptionMessage)
                    showHint(exceptionMessage)
                    return
                } else if (!TextUtils.isEmpty(fullPagePath)) {
                    val photoFile = File(fullPagePath)
                    if (photoFile.exists() && photoFile.isFile) {
                        FileUtils.deleteFile(photoFile)
                    }
                } else {
                    AppLog.verbose("TextUtils.isEmpty(fullPagePath) true")
                }
                val resultHashMap = data.getSerializableExtra("resultHashMap") as? HashMap<*, *>
                        ?: run { showHint("识别失败，请重试"); return }

                for ((key, value) in resultHashMap) {
                    AppLog.verbose("key=" + key + " value=" + value)
                }
                val idCard = resultHashMap["idCard"]?.toString()
                if (!TextUtils.isEmpty(idCard)) {
                    // 按身份证号搜索这个人
                    OnSearchClick(idCard, 1)
                } else {
                    showHint("识别失败，请重试")
                }
            } else {
                showHint("识别失败，请重试")
            }

        }
    }

    private fun requestUrl(dataBean: HypertensionBean.DataBean) {

        // POSTs to the URLs endpoint with the resident id appended to the path, and sends this
        // screen's group code with it.
        val request = JsonRequest<SelectExeTypeBean>(ApiConfig.URLS_URL + "/" + dataBean.residentId, RequestMethod.POST, SelectExeTypeBean::class.java)
        request.setCancelSign(TAG)
        request.add("sourceType", GroupTypes.T_PROPAGAN_ARTICLE)
        request.add("source", 0)
        request.add("groupType",  getGroupTypeCode())

        // Request id 4098 with a cancelable progress dialog. Cancelling the dialog cancels every
        // request tagged with TAG, including a pending list load.
        CallServer.INSTANCE.add(this, "正在获取", true, 4098, request, object : HttpCallback<SelectExeTypeBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<SelectExeTypeBean>) {
                val bean = response.result
                if (bean != null && bean.status == 0) {
                    val data = bean.data
                    var isErrorData2 = false

                    // A single option missing target, title or url marks the whole response
                    // invalid.
                    for (dataBean in data) {
                        if (TextUtils.isEmpty(dataBean.target) || TextUtils.isEmpty(dataBean.title) || TextUtils.isEmpty(dataBean.url)) {
                            isErrorData2 = true
                        }
                    }

                    // The chooser opens only when there is at least one option and every option is
                    // complete. Otherwise the server message is shown, or a fixed "death record"
                    // notice when that message is empty.
                    if (!data.isEmpty() && !isErrorData2) {
                        val fragment = SelectExeTypeFragment.newInstance(R.layout.exe_item_select_exe_type, data as ArrayList<SelectExeTypeBean.DataBean>)
                        fragment.setOnSelcectClickListener(object : SelectClickListener<SelectExeTypeBean.DataBean> {
                            override fun convert(holder: ViewHolder?, bean: SelectExeTypeBean.DataBean?, position: Int) {
                                // Each option button is labelled with its title.
                                holder?.setText(R.id.btAction, bean?.title)
                            }

                            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, bean: SelectExeTypeBean.DataBean?, position: Int) {
                                ToastUtils.debugToastNoContext("ExecutionHypertensionAccessTempActivity")
                                if (bean != null) {
                                    // A null url is passed on as an empty string, and reportId and
                                    // htwfSdId are passed as 0.
                                    val url = bean.url ?: ""
                                    val reportId: Long = 0
                                    val htwfSdId: Long = 0

                                    // Here dataBean is requestUrl's parameter, the list row, not
                                    // the loop variable. The resident details come from the row,
                                    // while the step type and url come from the chosen option.
                                    val name = dataBean.name // 接收者的姓名
                                    val gender = dataBean.gender // 性别
                                    val age = dataBean.age // 接收者的年龄
                                    val identityCard = dataBean.idCard // 接收者的身份证
                                    val addTime = dataBean.addTime // 添加时间
                                    val exeType = bean.target // 执行的步骤类型
                                    val residentId = dataBean.residentId

                                    val reserve = ""
                                    ExecutionWebViewActivity.startExecutionWithModule(this@ExecutionHypertensionAccessTempActivity, url, "", reportId, htwfSdId, name, gender, age, identityCard, reserve, addTime, exeType, residentId, "", true)
                                }
                            }

                            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, bean: SelectExeTypeBean.DataBean?, position: Int): Boolean {
                                return false
                            }
                        })

                        fragment.show(supportFragmentManager, TAG)
                    } else {
                        showHint(if (TextUtils.isEmpty(bean.message)) "该人员已有死亡记录，无法进行操作" else bean.message)
                    }
                } else {

                    showHint(if (TextUtils.isEmpty(bean?.message)) getString(R.string.data_error_try_again) else bean?.message)
                }
            }

            override fun onDialogCancel() {
                CallServer.INSTANCE.cancelBySign(TAG)
            }
        })
    }

    /**
     * 根据事件类型进行刷新界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(eventBean: EventBean) {
        // The list reloads only for a success event whose msg equals the add-patient screen's
        // simple class name. The sticky event is removed in every case, so it is not delivered
        // again.
        if (eventBean.status == 0 && AddHypertensionCheckPeoPleActivity::class.java.simpleName == eventBean.msg) {
            onRefresh()
        }
        EventBus.getDefault().removeStickyEvent(eventBean)
    }

    @Subscribe
    fun onEventMainThread(msg:String) {
        // The list reloads when the string contains the sign-success or affirm-success text, and
        // only in that case is the sticky string removed.
        if(!TextUtils.isEmpty(msg) && (msg.contains(resources.getString(R.string.sign_success)) || msg.contains(resources.getString(R.string.affirm_success)))){
            onRefresh()
            EventBus.getDefault().removeStickyEvent(msg)
        }
    }

    override fun registEventBus(): Boolean = true

    /**
     * Maps 8 to 13 to their group titles and every other value to the blood pressure title. Keep
     * this mapping in step with getGroupTypeCode.
     */
    fun getTitle(groupType: Int):String {
            val resId = when(groupType){
                8 -> R.string.title_activity_elderly_health
                9 ->  R.string.title_activity_gravida
                10 ->  R.string.title_activity_child
                11 ->  R.string.title_activity_diabetes
                12 ->  R.string.title_activity_tuberculosis
                13 ->  R.string.title_activity_mental_disease
                else -> R.string.title_activity_blood_pressure_access
            }
        return getString(resId)
    }

    /**
     * Server group code for this screen. It is used by the list query, the add-patient header, the
     * record screen and requestUrl, so all of them follow the same groupType.
     */
    private fun getGroupTypeCode():String{
        return when(groupType){
            8 -> {GroupTypes.T_EL}
            9 -> {GroupTypes.T_GR}
            10 -> {GroupTypes.T_CH}
            11 -> {GroupTypes.T_DI}
            12 -> {GroupTypes.T_TUBER}
            13 -> {GroupTypes.T_MENTAGE}
            else -> {GroupTypes.T_BP}
        }
    }

    override fun onDestroy() {
        // Requests tagged with TAG are cancelled before the activity is destroyed, so their
        // callbacks do not update a destroyed screen.
        CallServer.INSTANCE.cancelBySign(TAG)
        super.onDestroy()
    }
}
