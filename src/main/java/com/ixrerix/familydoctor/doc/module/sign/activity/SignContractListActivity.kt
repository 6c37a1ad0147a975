/*
 * Shows a paged, pull-to-refresh list of the logged-in doctor's sign-up applications, filtered by
 * an audit-status dropdown and a start/end date range, with lookup by typed search or by ID-card
 * scan. Every list load goes through getNetDate, which builds its request from shared fields
 * (start, selectState, startTimeDate, endTimeDate, sv, svType). A refresh replaces listData and a
 * load-more appends to it. The base class drives loading through childOnRefresh and
 * childOnLoadMoreRequested. Tapping a row, or a search with exactly one match, fetches that
 * application's details and opens SignContractInfoActivity for a result, and its return can
 * trigger a refresh.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.kernal.passport.sdk.utils.PermissionActivity
import com.kernal.passportreader.sdk.CameraActivity
import com.kernal.passportreader.sdk.MainActivity
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.DoctorListBean
import com.ixrerix.familydoctor.doc.bean.SignContractBean
import com.ixrerix.familydoctor.doc.bean.SignContractListBean
import com.ixrerix.familydoctor.doc.dropdown.DropdownMenu
import com.ixrerix.familydoctor.doc.module.base.activity.BaseLoadMoreListActivity
import com.ixrerix.familydoctor.doc.recyclerview.DividerItemDecoration
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder
import com.ixrerix.familydoctor.doc.widget.searchview.transfer.SearchResidentFragment
import unnamed.ActivityStackManager
import unnamed.AppLog
import unnamed.CallServer
import unnamed.DatePickDialog
import unnamed.DateUtils
import unnamed.DeviceCodeHolder
import unnamed.ApiConfig
import unnamed.FeatureFlags
import unnamed.FileUtils
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.JsonRequest
import unnamed.KeyboardUtils
import unnamed.OnDropdownItemClickListener
import unnamed.OnItemClickListener
import unnamed.OnPickTimeListener
import unnamed.OnSearchClickListener2
import unnamed.PermissionCallback
import unnamed.PermissionChecker
import unnamed.PermissionManage
import unnamed.PreferencesHelper
import unnamed.ToastUtils
import unnamed.UserSession
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale


/**
 * Besides being the list screen, this class is the toolbar's menu listener and the search
 * fragment's listener, so menu clicks and search results both come back into its own methods.
 */
@Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
class SignContractListActivity : BaseLoadMoreListActivity<SignContractListBean.DataBean>(), Toolbar.OnMenuItemClickListener, OnSearchClickListener2 {

    /**
     * Created in childInitView and shown by the toolbar search action; searches typed there come
     * back through OnSearchClick.
     */
    private var searchView: SearchResidentFragment? = null

    /**
     * Dropdown labels, appended in childInitView from stateList in the same order, so a dropdown
     * position indexes both lists alike.
     */
    private val states = ArrayList<String>()
    /**
     * Each entry pairs a label with the code sent as auditStatus; for example dropdown position 2
     * selects stateList[2] and sends "2".
     */
    private val stateList = listOf(
            DoctorListBean.DataBean("待审核", "0"),
            DoctorListBean.DataBean("已同意", "1"),
            DoctorListBean.DataBean("已驳回", "2")
    )

    /**
     * Starts at "0" to match the default dropdown position 0 passed by initData; getNetDate omits
     * the filter when this is empty.
     */
    private var selectState = "0"
    /**
     * Set in setupFilters from DateUtils.getCurrentYearInfo(), index 0 for the year and index 1
     * for account.
     */
    private var thisYear: Int? = null
    private var account: Int = 0
    /**
     * Both dates are "yyyy-MM-dd" strings, sent as startTime/endTime and reused as the preset for
     * the date pickers, which parse them with that same pattern.
     */
    private var startTimeDate: String? = null
    private var endTimeDate: String? = null
    /**
     * True from OnSearchClick until the next response or failure; while set, empty and single-item
     * results are handled as search outcomes instead of normal paging.
     */
    private var isSearch = false

    //搜索参数
    private var sv: String? = null
    /**
     * Sent only together with a non-empty sv; an ID-card scan passes 1.
     */
    private var svType = 0

    /**
     * When non-null, childOnRefresh clears it, drops its focus and hides the keyboard.
     */
    private var editText: EditText? = null

    override fun getChildLayoutResID(): Int = R.layout.activity_sign_contract_list

    override fun getItemLayoutId(): Int = R.layout.item_sign_contract_list

    override fun initTitleBar() {
        super.initTitleBar()
        setStateColor()
        initToolbar()
    }

    /**
     * Turns the refresh indicator on only if it is not already spinning; the first load itself is
     * started by setupFilters.
     */
    override fun initData() {
        //界面自动刷新
        if (!srlRefresh!!.isRefreshing) {
            srlRefresh?.measure(0, 0)
            srlRefresh?.isRefreshing = true
        }

        // setupFilters ends with onRefresh, so this call also makes the first request.
        setupFilters(0)

        ActivityStackManager.getInstance().finishAllActivities()
    }


    /**
     * Binds the status dropdown, sets the default date range on the screen, then loads; picking
     * another status reloads from the first page.
     */
    private fun setupFilters(defaultSelPos: Int) {
        val selectDoc = findViewById(R.id.selectDoc) as DropdownMenu


        setDropDown(selectDoc, states, defaultSelPos, object : OnDropdownItemClickListener {

            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Works because states was built from stateList in the same order, so position
                // maps to the right code.
                selectState = stateList[position].docId
                onRefresh()

            }
        })

        val toDayDate = DateUtils.getCurrentYearInfo()
        thisYear = toDayDate[0]
        // The !! throws if the second value from getCurrentYearInfo is null.
        account = toDayDate[1]!!
        // The default range runs from a fixed start to the end of the current year. For example,
        // year Y from DateUtils.getCurrentYearInfo()[0] gives "Y-12-31".
        startTimeDate = "2017-01-01"
        // The TextViews double as buttons that open the pickers preset to these dates.
        findViewById<TextView>(R.id.start_time).setText(startTimeDate)
        endTimeDate = "${thisYear!!}-12-31"
        findViewById<TextView>(R.id.end_time).setText(endTimeDate)


        // Loads using the default status and date range just set.
        onRefresh()
    }


    /**
     * Pages by offset: start is the number of rows already held and length is 15, so after two
     * full pages start is 30. isRefresh clears listData first and scrolls to the top; showDialog
     * picks the CallServer overload that shows a progress message.
     */
    private fun getNetDate(showDialog: Boolean, isRefresh: Boolean) {
        val url = ApiConfig.SIGN_APPLY_RECORD_URL
        val request = JsonRequest<SignContractListBean>(url, SignContractListBean::class.java)
        request.add("start", start)
        request.add("length", 15)
        request.add("doctorId", UserSession.uid)
        // childOnRefresh sets sv to "", which drops both sv and svType from the request.
        if (!TextUtils.isEmpty(sv)) {
            request.add("sv", sv)
            request.add("svType", svType)
        }
        request.add("startTime", startTimeDate)
        request.add("endTime", endTimeDate)
        if (!TextUtils.isEmpty(selectState)) {
            request.add("auditStatus", selectState)
        }


        val callback = object : HttpCallback<SignContractListBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<SignContractListBean>) {
                val bean = response.result
                if (bean != null) {
                    // Only status 0 is treated as success; any other status shows the server
                    // message via setNoMoreData and showHint.
                    if (bean.status == 0) {
                        val list = bean.data
                        if (isRefresh) {
                            //清空原有的集合对象
                            listData.clear()
                        }

                        // An empty search result reports the search text and clears sv; an empty
                        // page outside search only toasts that there is no more data.
                        if (list!!.isEmpty()) {
                            if (isSearch) {
                                isSearch = false
                                showHint("未查找到该人员信息：${sv!!}")
                                sv = null
                            } else {
                                ToastUtils.showToastResNoContext(R.string.no_more_data)
                            }
                        } else {
                            // A single search hit opens its details directly and leaves listData
                            // as it was. Several hits replace the list even though a search is not
                            // a refresh.
                            if (isSearch && list!!.size == 1) { //搜索查找到，直接进入展示界面
                                fetchSignContractInfo(list[0])
                            } else {
                                if (isSearch) {
                                    listData.clear()
                                }
                                listData.addAll(list!!)
                                //有数据，取消加载中状态
                                loadMoreWrapper?.setLoading(false)
                            }
                        }
                        //刷新列表
                        loadMoreWrapper?.notifyDataSetChanged()
                        //当前集合数
                        start = listData.size

                        // Reset here after start was moved to listData.size, so a later load-more
                        // pages normally instead of being read as a search result.
                        isSearch = false

                        // Only refreshes jump back to the top; load-more keeps the scroll
                        // position.
                        if (isRefresh) {
                            mRecyclerview?.scrollToPosition(0)
                        }

                    } else {
                        setNoMoreData(getString(R.string.msg_hint_info4) + bean.message)
                        showHint(getString(R.string.msg_hint_info4) + bean.message)
                    }
                } else showHint(getString(R.string.msg_hint_info3))

            }

            // Clears the search flag so the next load is not handled as a search result.
            override fun onFailed(what: Int) {
                ToastUtils.showToastResNoContext(R.string.msg_hint_info3)
                isSearch = false
            }

            // Stops the indicator turned on by initData or by a pull-to-refresh.
            override fun onFinish(what: Int) {
                if (srlRefresh != null) {
                    srlRefresh?.isRefreshing = false
                }
            }
        }

        // Only OnSearchClick passes true; refresh and load-more use the silent overload. Both
        // overloads use request id 130.
        if (showDialog) {
            CallServer.INSTANCE.add(this, "正在查找……", false, 130, request, callback)
        } else {
            CallServer.INSTANCE.add(130, request, callback)
        }

    }

    /**
     * Each dialog is passed back into its select helper on the next open and replaced by whatever
     * that helper returns.
     */
    private var pickTimeDialogEnd: DatePickDialog? = null
    private var pickTimeDialogStart: DatePickDialog? = null

    /**
     * mode is the id of the tapped TextView. defaultTime such as "2017-03-11" is parsed to preset
     * the picker; an empty or unparseable value shows a hint and opens no dialog.
     */
    private fun showSelectDate(mode: Int, defaultTime: String?) {//2017-03-11
        if (TextUtils.isEmpty(defaultTime)) {
            showHint("数据错误")
            return
        }
        val sab = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date: Date
        try {
            date = sab.parse(defaultTime)
        } catch (e: ParseException) {
            e.printStackTrace()
            showHint("数据错误")
            return
        }


        when (mode) {
            // The end picker is given startTimeDate and the start-after-end message; a picked end
            // date is stored, displayed and triggers a reload.
            R.id.end_time //结束日期
            -> pickTimeDialogEnd = selectLessThanDate(pickTimeDialogEnd, date, "请选择申请时间，点【确定】后开始查询", startTimeDate, R.string.msg_start_time_greater_than_end, object : OnPickTimeListener {
                override fun onPickTime(pickTimeDialog: DatePickDialog, date: Date, formatString: String) {
                    endTimeDate = formatString
                    findViewById<TextView>(R.id.end_time).setText(endTimeDate)
                    onRefresh()
                }
            })

            // The start picker is given endTimeDate and the same message; a picked start date is
            // only stored and displayed, and it reaches the server with the next load.
            R.id.start_time //开始日期
            -> pickTimeDialogStart = selectGreaterThanDate(pickTimeDialogStart, date, "请选择申请时间", endTimeDate, R.string.msg_start_time_greater_than_end, object : OnPickTimeListener {
                override fun onPickTime(pickTimeDialog: DatePickDialog, date: Date, formatString: String) {
                    startTimeDate = formatString
                    findViewById<TextView>(R.id.start_time).setText(startTimeDate)
                }
            })

            else -> {
            }
        }

    }

    /**
     * Time of the last accepted menu click. Clicks within 1000 ms of it are ignored and do not
     * move it; for example clicks at 0 ms, 800 ms and 1200 ms run, skip, run.
     */
    private var clickTime: Long = 0

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.execution_main, menu)
        return true
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val curTime = System.currentTimeMillis()
        if (curTime - clickTime > 1000) {
            if (TextUtils.isEmpty(UserSession.doctorTeamID) && stateList.isEmpty()) {
                showHint("数据错误，请重试")
            } else {
                when (item.itemId) {
                    // Scanning runs only when UserSession.supportArm is set, going through the
                    // permission request and then the camera.
                    R.id.action_scanner -> if (UserSession.supportArm) {

                        ToastUtils.debugToastNoContext("扫描身份证")

                        ActivityStackManager.getInstance().finishAllActivities()
                        requestBasicPermission()
                    } else {
                        showHint(getString(R.string.not_support_this_platform))
                    }
                    R.id.action_search -> {
                        // Relies on childInitView having created searchView.
                        searchView!!.show(supportFragmentManager, "SearchResidentFragment")

                        ToastUtils.debugToastNoContext("点击搜索")

                    }

                    else -> {
                    }
                }
            }
            clickTime = curTime
        }

        // Returns true for every item, including clicks dropped by the 1000 ms check.
        return true
    }

    /**
     * Reached from the search fragment and from an ID-card scan. It resets the offset and loads
     * with the progress dialog, but not as a refresh, so the search branches in getNetDate decide
     * how the list changes.
     */
    override fun OnSearchClick(sv: String?, svType: Int) {
        this.sv = sv
        this.svType = svType
        start = 0
        isSearch = true
        getNetDate(true, false)
    }


    /**
     * Asks for camera and storage access; only the onGranted callback continues to startCamera.
     */
    private fun requestBasicPermission() {
        PermissionManage.instance
                .requestForActivity(this,
                        object : PermissionCallback() {
                            override fun onGranted(permissions: List<String>) {
                                ToastUtils.debugMessage(APP.context, "获取权限成功")
                                startCamera()
                            }
                        }, null,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * On API 23 and up, if any permission in MainActivity.PERMISSION is denied, it starts
     * PermissionActivity with the same nMainId (stored value, default 2), devcode and crop flag
     * that startCamera2 uses. Otherwise, and on older versions, the camera opens directly.
     */
    private fun startCamera() {
        if (Build.VERSION.SDK_INT >= 23) {
            val permissionChecker = PermissionChecker(this)
            if (permissionChecker.hasDeniedPermission(*MainActivity.PERMISSION)) {

                PermissionActivity.start(this, null,
                        0,
                        PreferencesHelper.getInt(APP.context, "nMainId", 2), DeviceCodeHolder.devcode, 0,
                        0,
                        if (FeatureFlags.debugMode) 1 else 0,
                        *MainActivity.PERMISSION)
            } else {
                startCamera2()
            }
        } else {
            startCamera2()
        }
    }

    /**
     * The crop type follows FeatureFlags.debugMode; the result comes back to onActivityResult
     * under REQUEST_CODE_CAMERA.
     */
    private fun startCamera2() {
        val it = Intent(this, CameraActivity::class.java)
        it.putExtra("nMainId", PreferencesHelper.getInt(APP.context, "nMainId", 2))
        it.putExtra("devcode", DeviceCodeHolder.devcode)
        it.putExtra("flag", 0)
        it.putExtra("nCropType", if (FeatureFlags.debugMode) 1 else 0)
        startActivityForResult(it, REQUEST_CODE_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            REQUEST_CODE_SETTING -> //从设置页面回来
                ToastUtils.debugMessage(APP.context, "用户从设置界面回来")
            // A non-empty "exception" extra means recognition failed; it is logged and shown, and
            // nothing else is read.
            REQUEST_CODE_CAMERA -> if (intent != null) {
                val exception = intent.getStringExtra("exception")
                val fullPagePath = intent.getStringExtra("fullPagePath")
                if (!TextUtils.isEmpty(exception)) { //识别失败，程序未获取到数据
                    AppLog.error(exception)
                    showHint(exception)
                    return
                }
                // The file at fullPagePath is deleted only if it exists and is a regular file.
                if (!TextUtils.isEmpty(fullPagePath)) { //删除图片
                    val file = File(fullPagePath)
                    if (file.exists() && file.isFile) {
                        FileUtils.deleteFile(file)
                    }
                } else {
                    AppLog.verbose("TextUtils.isEmpty(fullPagePath) true")
                }
                //获取从Camera中返回的HashMap对象，其中存储所有出证件有效数据
                val listResult = intent.getSerializableExtra("resultHashMap") as? HashMap<String, Any>
                        ?: run { showHint("识别失败，请重试"); return }
                //打印所有key-value数据
                for (str in listResult) {
                    AppLog.verbose("key=" + str.key + " value=" + str.value)
                }
                // A recognised ID number, for example the map entry "idCard", is searched with
                // svType 1, the same path a typed search takes.
                val searchName = listResult["idCard"]?.toString()
                if (!TextUtils.isEmpty(searchName)) {
                    OnSearchClick(searchName, 1)
                } else {
                    showHint("识别失败，请重试")
                }
            } else {
                showHint("识别失败，请重试")
            }
            // The same constant serves as request code and as the expected result code; any other
            // result code leaves the list untouched.
            REQUEST_CODE_SIGN_INFO -> if (resultCode == REQUEST_CODE_SIGN_INFO) {
                onRefresh()
            }
            else -> {
            }
        }
    }

    /**
     * Empty name or time shows tv_data_error through checkString, a null phone shows nothing after
     * the label, and any gender other than "男", null included, gets the female icon. tvState is
     * shown only for rows where isSign is true.
     */
    override fun childConvert(holder: ViewHolder, bean: SignContractListBean.DataBean, position: Int) {
        holder.setText(R.id.name, checkString(bean.residentName))
        val ivGender = holder.getView<ImageView>(R.id.ivGender)
        ivGender.setImageResource(if (bean.gender == "男") R.mipmap.nim_male else R.mipmap.nim_female)
        holder.setText(R.id.mobile, "联系电话：" + (bean.telephone ?: ""))
        holder.setText(R.id.tvTime, "申请时间：" + checkString(bean.createTime))
        holder.setText(R.id.tvAge, "年龄：" + bean.age)
        holder.getView<TextView>(R.id.tvState).visibility = if (bean.isSign) View.VISIBLE else View.GONE
    }

    /**
     * states is appended to, not replaced, so each call adds another copy of the labels.
     */
    override fun childInitView() {
        states!!.addAll(stateList!!.map({ it.docName }))
        searchView = SearchResidentFragment.newInstance(true)
        mRecyclerview?.addItemDecoration(DividerItemDecoration(this, 1))
    }

    /**
     * Wires the toolbar menu, row taps, the search listener and the two date fields to this
     * activity's handlers.
     */
    override fun childSetListener() {
        findViewById<Toolbar>(R.id.common_toolbar)!!.setOnMenuItemClickListener(this)

        setAdapterListener(object : OnItemClickListener<SignContractListBean.DataBean> {
            override fun childOnItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int, bean: SignContractListBean.DataBean) {
                fetchSignContractInfo(bean)
            }

            // Consumes long clicks without any action.
            override fun childOnItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int, bean: SignContractListBean.DataBean): Boolean {
                return true
            }
        })

        // The search listener is registered only if childInitView has already created searchView.
        if (searchView != null) {
            searchView!!.setOnSearchClickListener(this)
        }

        findViewById<TextView>(R.id.start_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showSelectDate(R.id.start_time, startTimeDate)
            }
        })
        findViewById<TextView>(R.id.end_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showSelectDate(R.id.end_time, endTimeDate)
            }
        })
    }

    /**
     * Loads the full application by applyId (request id 131). If data is present it opens
     * SignContractInfoActivity for REQUEST_CODE_SIGN_INFO; otherwise it shows the server message
     * or a generic error. The inner bean shadows the parameter.
     */
    private fun fetchSignContractInfo(bean: SignContractListBean.DataBean) {
        //查询签约申请信息
        val url = ApiConfig.APPLY_INFO_URL
        val request = JsonRequest<SignContractBean>(url, SignContractBean::class.java)
        request.add("applyId", bean.applyId)
        CallServer.INSTANCE.add(this, "", 131, request, object : HttpCallback<SignContractBean>() {
            override fun onSucceed(i: Int, response: HttpResponse<SignContractBean>) {
                val bean = response.result
                if (bean != null) {
                    if (bean.data != null) {
                        SignContractInfoActivity.companion.startForResult(this@SignContractListActivity, bean.data, REQUEST_CODE_SIGN_INFO)
                    } else {
                        showHint(bean.message ?: getString(R.string.data_error_try_again))
                    }

                } else showHint(R.string.data_error_try_again)
            }
        })
    }

    /**
     * Clears the offset and search text so the reload uses only the status and date filters,
     * replacing listData and returning to the top.
     */
    override fun childOnRefresh() {
        start = 0
        sv = ""
        if (editText != null) {
            editText!!.setText("")
            editText!!.clearFocus()
            KeyboardUtils.hideKeyboard(editText!!, this)
        }
        getNetDate(false, true)
    }

    /**
     * Appends the next 15 rows starting at the current start offset.
     */
    override fun childOnLoadMoreRequested() {
        getNetDate(false, false)
    }

    /**
     * Turns null or empty text into the tv_data_error string so rows never show blanks for these
     * fields.
     */
    private fun checkString(str: String?): String = if (TextUtils.isEmpty(str)) getString(R.string.tv_data_error) else str!!


    /**
     * The request codes route onActivityResult; REQUEST_CODE_SIGN_INFO is public, unlike the other
     * two.
     */
    companion object {

        private const val REQUEST_CODE_SETTING = 101
        private const val REQUEST_CODE_CAMERA = 273
        const val REQUEST_CODE_SIGN_INFO = 102

        /**
         * SINGLE_TOP with CLEAR_TOP reuses an instance of this activity already in the task and
         * closes the activities above it, instead of stacking a new copy; extras are copied only
         * when given.
         */
        @JvmStatic
        fun startWithExtras(context: Context, extras: Intent? = null) {
            val intent = Intent()
            intent.setClass(context, SignContractListActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (extras != null) {
                intent.putExtras(extras)
            }
            context.startActivity(intent)
        }

        /**
         * Same as startWithExtras with no extras.
         */
        @JvmStatic
        fun start(context: Context) {
            SignContractListActivity.startWithExtras(context)
        }
    }
}
