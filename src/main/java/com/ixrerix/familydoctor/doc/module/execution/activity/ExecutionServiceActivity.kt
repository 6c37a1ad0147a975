/*
 * Lists the residents signed by a doctor team, page by page, with filters for doctor, key group,
 * date range and keyword. Loading is chained: initData fetches the team's doctors, that success
 * fetches the key groups, and that success builds both drop-downs, sets the default dates and
 * triggers the first refresh. Every list load goes through getNetDate, which builds its request
 * parameters from the shared filter fields and the paging offset `start`. Searches come from the
 * search dialog or from an ID card scan; a search with exactly one match opens that resident's
 * detail screen instead of the list.
 */
package com.ixrerix.familydoctor.doc.module.execution.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import unnamed.DatePickDialog
import com.kernal.passport.sdk.utils.PermissionActivity
import com.kernal.passportreader.sdk.CameraActivity
import com.kernal.passportreader.sdk.MainActivity
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.DoctorListBean
import com.ixrerix.familydoctor.doc.bean.EceResidentBean
import com.ixrerix.familydoctor.doc.bean.GroupsBean
import com.ixrerix.familydoctor.doc.bean.TypeData
import com.ixrerix.familydoctor.doc.dropdown.DropdownMenu
import com.ixrerix.familydoctor.doc.module.base.activity.BaseLoadMoreListActivity
import com.ixrerix.familydoctor.doc.module.execution.executionplan.activity.ExecutionPlanActivity
import com.ixrerix.familydoctor.doc.module.news.activity.NewsContentActivity
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder
import com.ixrerix.familydoctor.doc.widget.searchview.transfer.SearchResidentFragment
import unnamed.ActivityStackManager
import unnamed.AppLog
import unnamed.CallServer
import unnamed.DateUtils
import unnamed.DefaultResultCallback
import unnamed.DeviceCodeHolder
import unnamed.ApiConfig
import unnamed.FeatureFlags
import unnamed.FileUtils
import unnamed.GetRequest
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
 * 签约服务
 */
class ExecutionServiceActivity : BaseLoadMoreListActivity<EceResidentBean.DataBean>(),
        Toolbar.OnMenuItemClickListener, OnSearchClickListener2 {

    /**
     * Doctor id sent as selectDocId; an empty string means no doctor filter, and initData first
     * sets it to the logged-in user's id.
     */
    private var selectedDoctorId: String? = null//上级筛选选项ID
    private var searchEditText: EditText? = null
    /**
     * Set only by OnSearchClick and cleared after each load reply, so getNetDate can tell a search
     * reply from a refresh or load-more reply.
     */
    private var isSearch: Boolean = false
    /**
     * Drop-down labels, kept in the same order as doctorListBeen so a drop-down position indexes
     * both lists.
     */
    private var doctorNames = ArrayList<String>()//下拉选项信息
    private var groupNames = ArrayList<String>()//下拉选项信息
    /**
     * Index 0 is always the prepended "全部" entry with an empty id, so server doctors start at
     * index 1.
     */
    private var doctorListBeen: MutableList<DoctorListBean.DataBean> = ArrayList()
    /**
     * Index 0 is the prepended placeholder "重点人群筛选", so server groups start at index 1.
     */
    private var groupsListBeen: MutableList<TypeData> = ArrayList()
    /**
     * Both dates are "yyyy-MM-dd" strings, sent as startTime and endTime on every list request.
     */
    private var startTimeDate: String? = null
    private var endTimeDate: String? = null
    private var thisYear: Int? = null//此时的年份
    private var selectedGroupId: String? = null//选种的重点筛选条件
    private var searchView: SearchResidentFragment? = null//搜索控件
    private var svType: Int = 0
    /**
     * Sent as sv together with svType only when not empty; a refresh sets it to an empty string,
     * which drops the keyword.
     */
    private var svText: String? = null//用于查询居民的关键字
    /**
     * Each stored dialog is handed back into the next date selection for the same end of the
     * range.
     */
    private var pickTimeDialogEnd: DatePickDialog? = null
    private var pickTimeDialogStart: DatePickDialog? = null

    private var account: Int = 0

    /**
     * Makes the toolbar the action bar, sends its back icon to onBackPressed, and routes its menu
     * clicks to onMenuItemClick.
     */
    override fun initTitleBar() {
        super.initTitleBar()
        setStateColor()
        val toolbar = findViewById<Toolbar>(R.id.demand_toolbar)!!
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.setOnMenuItemClickListener(this)
    }

    /**
     * Shows the refresh spinner at once, then starts the doctor, group and list load chain through
     * getDoctorList.
     */
    override fun initData() {

        if (!srlRefresh!!.isRefreshing) {
            srlRefresh?.measure(0, 0)
            srlRefresh?.isRefreshing = true
        }
        // Until the user picks a doctor, list requests are filtered to the current user, which
        // matches the drop-down entry that getDoctorList preselects.
        selectedDoctorId = UserSession.uid
        getDoctorList()
        ActivityStackManager.getInstance().finishAllActivities()
    }


    //获取此签约团队下的医生列表
    private fun getDoctorList() {
        val request = JsonRequest<DoctorListBean>(ApiConfig.GET_LIST_URL, DoctorListBean::class.java)

        // Both success paths return early without building the drop-downs; only a good doctor
        // reply moves on to getGroups.
        addRequest(
                49, request,
                object : DefaultResultCallback() {
                    override fun onSucceed(what: Int, result: Any?) {
                        onResult(what, result as DoctorListBean)
                    }

                    fun onResult(what: Int, response: DoctorListBean) {
                        if (response.data != null && response.status == 0) {
                            val data = response.data
                            doctorListBeen.clear()
                            doctorListBeen.add(0, DoctorListBean.DataBean("全部", ""))
                            doctorListBeen.addAll(data)
                        } else {
                            showToast(response.message ?: "医生数据获取异常")
                            return
                        }

                        var selectIndex = 0
                        if (!doctorListBeen.isEmpty()) {
                            doctorNames.clear()
                            // selectIndex ends as the list index of the doctor whose id is the
                            // user's uid, counting the prepended entry. For example, if the uid
                            // matches the third doctor the server returned, selectIndex is 3. With
                            // no match, it stays 0 ("全部").
                            doctorListBeen.indices.forEach { i ->
                                doctorListBeen[i].let {
                                    doctorNames.add(it.docName)
                                    if (it.docId != null && it.docId == UserSession.uid) {
                                        selectIndex = i
                                    }
                                }
                            }
                        } else {
                            showHint(R.string.off_the_team)
                        }
                        getGroups(selectIndex)
                    }

                    override fun onFailed(what: Int) {
                        super.onFailed(what)
                        srlRefresh?.isRefreshing = false
                        setNoMoreData(R.string.msg_hint_info3)
                    }
                }
        )
    }

    //获取此签约团队拥有的重点人群
    private fun getGroups(selectIndex: Int) {

        // Sent through addRequest, which takes a JsonRequest, so this GetRequest is passed as one.
        val request = GetRequest<GroupsBean>(ApiConfig.FOCUS_GROUPS_URL, GroupsBean::class.java)

        addRequest(
                99, request,
                object : DefaultResultCallback() {
                    override fun onSucceed(what: Int, result: Any?) {
                        onResult(what, result as GroupsBean)
                    }

                    fun onResult(what: Int, response: GroupsBean) {
                        if (response.data != null && response.status == 0) {
                            val data = response.data
                            groupsListBeen.clear()
                            groupsListBeen.add(0, TypeData("重点人群筛选", 0))
                            groupsListBeen.addAll(data!!)
                        } else {
                            showToast(response.message ?: "重点人群数据获取异常")
                            return
                        }
                        groupsListBeen.apply {
                            if (!this.isEmpty()) {
                                groupNames.clear()
                                // Destructuring takes the first component of each TypeData, so
                                // each group label is its name, placeholder included.
                                this.forEach { (name) ->
                                    groupNames.add(name)
                                }
                            } else {
                                showHint("重点人群数据获取异常")
                            }
                        }
                        // Builds the drop-downs only after the doctor and group lists are both
                        // filled.
                        setDropDown(selectIndex)
                    }

                    override fun onFailed(what: Int) {
                        super.onFailed(what)
                        srlRefresh?.isRefreshing = false
                        setNoMoreData(R.string.msg_hint_info3)
                    }
                }
        )
    }

    /**
     * Wires both drop-downs to the filter fields, sets the default date range shown in the two
     * text views, and starts the first list load.
     */
    private fun setDropDown(selectIndex: Int) {

        val dropdownMenuDoc = findViewById<DropdownMenu>(R.id.selectDoc)!!
        val docsImpl = object : OnDropdownItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // Position 0 maps to an empty id, which getNetDate skips, so the list is
                // unfiltered. Any other position reads the doctor at the same index, e.g. position
                // 2 gives doctorListBeen[2].docId.
                if (position == 0) {
                    selectedDoctorId = ""
                } else {
                    val bean = doctorListBeen[position]
                    selectedDoctorId = bean.docId
                }
                onRefresh()
            }
        }
        val dropdownMenuGroups = findViewById<DropdownMenu>(R.id.selectGroups)!!
        val groupsImpl = object : OnDropdownItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // Same rule as for doctors: position 0 clears the group filter, and other
                // positions send that TypeData's numeric id as a string.
                if (position == 0) {
                    selectedGroupId = ""
                } else {
                    val data = groupsListBeen[position]
                    selectedGroupId = data.id.toString()
                }
                onRefresh()
            }
        }

        // The doctor menu opens on selectIndex, the group menu on its placeholder at 0.
        setDropDownPair(dropdownMenuDoc, doctorNames, selectIndex, docsImpl, dropdownMenuGroups, groupNames, 0, groupsImpl)

        // Only element 0, the year, feeds the date range: the end date is the last day of that
        // year, and the start date is a fixed literal.
        val yearInfo = DateUtils.getCurrentYearInfo()
        thisYear = yearInfo[0]
        account = yearInfo[1]
        startTimeDate = "2017-01-01"
        findViewById<TextView>(R.id.start_time)!!.text = startTimeDate
        endTimeDate = "${thisYear!!}-12-31"
        findViewById<TextView>(R.id.end_time)!!.text = endTimeDate
        onRefresh()
    }

    /**
     * Loads one page of up to 15 residents from offset `start` with the current filters. isRefresh
     * replaces the list, and isShowSimpleLoading shows a blocking "正在查找……" loader, which only
     * searches use.
     */
    private fun getNetDate(isShowSimpleLoading: Boolean, isRefresh: Boolean) {
        val request = JsonRequest<EceResidentBean>(ApiConfig.EXECUTION_RESIDENT_SIGN_LIST_URL, EceResidentBean::class.java)
        request.add("start", start)
        request.add("length", 15)
        // The keyword and its type go out together, and only when a keyword is set.
        if (!TextUtils.isEmpty(svText)) {
            request.add("sv", svText)
            request.add("svType", svType)
        }
        request.add("startTime", startTimeDate)
        request.add("endTime", endTimeDate)
        if (!TextUtils.isEmpty(selectedDoctorId)) {
            request.add("selectDocId", selectedDoctorId)
        }
        if (!TextUtils.isEmpty(selectedGroupId)) {
            request.add("selectGroupsId", selectedGroupId)
        }

        val httpListener = object : HttpCallback<EceResidentBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<EceResidentBean>) {
                val bean = response.result
                if (bean != null) {
                    if (bean.status == 0) {
                        //成功
                        val data = bean.data
                        // Clearing happens before the empty check, so a refresh with no results
                        // leaves an empty list.
                        if (isRefresh) {
                            listData.clear()
                        }
                        // There are three outcomes. No rows ends a search with a hint and clears
                        // the keyword, and otherwise marks the end of paging. One row from a
                        // search opens that resident's detail page and leaves the list as it was.
                        // Anything else is shown, and a search with several rows replaces the list
                        // first.
                        if (data.isEmpty()) {
                            //没有更多信息
                            if (isSearch) {
                                isSearch = false
                                showHint("未查找到该人员信息：" + svText!!)
                                svText = null
                            } else {
                                setNoMoreData(R.string.no_more_data)
                            }
                        } else if (isSearch && data.size == 1) {
                            //如果是搜索且搜索结果为一条数据
                            val dataBean = data[0]
                            //跳转详情页面
                            ExecutionProjectActivity.start(this@ExecutionServiceActivity,
                                    dataBean.signId!!, dataBean.name, dataBean.sex, dataBean.age, dataBean.idCard, dataBean.telephone,
                                    dataBean.time, dataBean.agreementUrl)
                        } else {
                            //显示数据
                            if (isSearch) {
                                listData.clear()
                            }
                            listData.addAll(data)
                            loadMoreWrapper?.setLoading(false)
                        }
                        loadMoreWrapper?.notifyDataSetChanged()
                        // The next page starts after the rows already held. For example, a refresh
                        // that gets 15 rows sets start to 15; a load-more that gets 7 sets it to
                        // 22; the next empty reply calls setNoMoreData.
                        start = listData.size
                        isSearch = false
                        if (isRefresh) {
                            mRecyclerview?.scrollToPosition(0)
                        }
                    } else {
                        // A non-zero status shows msg_hint_info4 followed by the server message,
                        // and leaves the list and offset unchanged.
                        showHint(getString(R.string.msg_hint_info4) + bean.message)
                    }
                } else {
                    showHint(getString(R.string.msg_hint_info3))
                }
            }

            override fun onFailed(what: Int) {
                setNoMoreData(R.string.msg_hint_info3)
                isSearch = false
            }

            // Stops the spinner when the call finishes, so no outcome leaves it running.
            override fun onFinish(what: Int) {
                if (srlRefresh != null) {
                    srlRefresh?.isRefreshing = false
                }
            }
        }

        // Both paths use the same request id and callback; only the loader display differs.
        if (isShowSimpleLoading) {
            CallServer.INSTANCE.add(this, "正在查找……", false, 38, request, httpListener)
        } else {
            CallServer.INSTANCE.add(38, request, httpListener)
        }
    }

    /**
     * 提供查询条件
     */
    private fun showSelectDate(textViewID: Int, datesStr: String) {
        // Parses the current value of the tapped date field so the picker can open on it; an empty
        // or unparsable value only shows "数据错误".
        if (TextUtils.isEmpty(datesStr)) {
            showHint("数据错误")
            return
        }
        val str = "yyyy-MM-dd"
        val format = SimpleDateFormat(str, Locale.getDefault())
        val date: Date
        try {
            date = format.parse(datesStr)
        } catch (e: ParseException) {
            e.printStackTrace()
            showHint("数据错误")
            return
        }

        // The end picker gets the start date as its bound, and the start picker gets the end date,
        // both with the start-after-end message. Picking an end date reloads the list at once, but
        // picking a start date only updates the field until the next refresh.
        if (textViewID == R.id.end_time) {
            pickTimeDialogEnd = selectLessThanDate(pickTimeDialogEnd, date, getString(R.string.select_end_time), startTimeDate, R.string.msg_start_time_greater_than_end, object : OnPickTimeListener {
                override fun onPickTime(pickTimeDialog: DatePickDialog, date: Date, formatString: String) {
                    endTimeDate = formatString
                    findViewById<TextView>(R.id.end_time)!!.text = endTimeDate
                    onRefresh()
                }
            })
        } else if (textViewID == R.id.start_time) {
            pickTimeDialogStart = selectGreaterThanDate(pickTimeDialogStart, date, getString(R.string.select_start_time), endTimeDate, R.string.msg_start_time_greater_than_end, object : OnPickTimeListener {
                override fun onPickTime(pickTimeDialog: DatePickDialog, date: Date, formatString: String) {
                    startTimeDate = formatString
                    findViewById<TextView>(R.id.start_time)!!.text = startTimeDate
                }
            })
        }
    }


    override fun getChildLayoutResID(): Int {
        return R.layout.activity_execution_service
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.execution_main, menu)
        return true
    }

    private var clickTime: Long = 0
    /**
     * Accepts a click only if more than 1000 ms have passed since the last accepted one. For
     * example, clicks at t, t+600 and t+1100 run the first and third; the ignored click does not
     * move clickTime.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val curTime = System.currentTimeMillis()
        if (curTime - clickTime > 1000) {
            // Refuses every menu action only when the session has no team id and the doctor list
            // is also empty.
            if (TextUtils.isEmpty(UserSession.doctorTeamID)
                    && doctorListBeen.isEmpty()) {
                showHint("数据错误，请重试")
            } else {
                when (item.itemId) {
                    R.id.action_search -> {
                        searchView!!.show(supportFragmentManager, "SearchResidentFragment")
                        ToastUtils.debugToastNoContext("点击搜索")
                    }
                    // Scanning runs only when UserSession.supportArm is true; it first asks for
                    // permissions and then opens the camera.
                    R.id.action_scanner -> if (UserSession.supportArm) {
                        ToastUtils.debugToastNoContext("扫描身份证")
                        ActivityStackManager.getInstance().finishAllActivities()
                        requestBasicPermission()
                    } else {
                        showHint(getString(R.string.not_support_this_platform))
                    }
                    R.id.action_plan -> {
                        ToastUtils.debugToastNoContext("服务计划")
                        ExecutionPlanActivity.start(this)
                    }
                    else -> {
                    }
                }
            }
            clickTime = curTime
        }
        return true
    }

    /**
     * Shared by the search dialog and the ID card scan. It resets paging to 0 and marks the reply
     * as a search without clearing the current list first.
     */
    override fun OnSearchClick(sv: String?, svType: Int) {
        this.svText = sv
        this.svType = svType
        start = 0
        isSearch = true
        getNetDate(true, false)
    }

    /**
     * Matched in onActivityResult to recognise the scanner's result; settingRequestCode is only
     * logged there.
     */
    private val cameraRequestCode = 0x111
    private val settingRequestCode = 101

    /**
     * 申请需要的权限
     */
    private fun requestBasicPermission() {
        // Asks for camera and external storage access, and opens the scanner only from the granted
        // callback.
        PermissionManage.instance.requestForActivity(this, object : PermissionCallback() {
            override fun onGranted(permissions: List<String>) {
                ToastUtils.debugMessage(APP.context, "获取权限成功")
                startCamera()
            }
        }, null, android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * 跳转到身份证扫描界面
     */
    private fun startCamera() {
        // On API 23 and up, any permission in MainActivity.PERMISSION that is still denied sends
        // the user through PermissionActivity, with the same nMainId, devcode and crop flag that
        // startCameraActivity passes.
        if (Build.VERSION.SDK_INT >= 23) {
            val permissionChecker = PermissionChecker(this)
            val isMissPermission = permissionChecker.hasDeniedPermission(*MainActivity.PERMISSION)
            if (isMissPermission) {
                PermissionActivity.start(this, null, 0,
                        PreferencesHelper.getInt(APP.context, "nMainId", 2),
                        DeviceCodeHolder.devcode, 0, 0, if (FeatureFlags.debugMode) 1 else 0, *MainActivity.PERMISSION)
            } else {
                startCameraActivity()
            }
        } else {
            startCameraActivity()
        }
    }

    private fun startCameraActivity() {
        val it = Intent(this, CameraActivity::class.java)
        // nMainId comes from preferences with a default of 2. nCropType is 1 in debug mode and 0
        // otherwise.
        it.putExtra("nMainId", PreferencesHelper.getInt(APP.context, "nMainId", 2))

        it.putExtra("devcode", DeviceCodeHolder.devcode)
        it.putExtra("flag", 0)
        it.putExtra("nCropType", if (FeatureFlags.debugMode) 1 else 0)
        startActivityForResult(it, cameraRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a result with cameraRequestCode leads to a search; the settings code is just
        // logged.
        if (requestCode == settingRequestCode) {
            ToastUtils.debugMessage(APP.context, "用户从设置界面回来")
        } else if (requestCode == cameraRequestCode) {
            if (data == null) {
                showHint("识别失败，请重试")
                return
            }
            // A non-empty "exception" extra ends processing with a hint. Otherwise the full-page
            // image at fullPagePath, if it is an existing file, is deleted before the fields are
            // read.
            val errorMsg = data.getStringExtra("exception")
            val fullPagePath = data.getStringExtra("fullPagePath")
            if (!TextUtils.isEmpty(errorMsg)) {
                AppLog.error(errorMsg)
                showHint(errorMsg)
                return
            } else if (!TextUtils.isEmpty(fullPagePath)) {
                //删除整页图像文件
                val file = File(fullPagePath)
                if (file.exists() && file.isFile) {
                    FileUtils.deleteFile(file)
                }
            } else {
                AppLog.verbose("TextUtils.isEmpty(fullPagePath) true")
            }
            // The fields must come back as a HashMap, or the scan counts as failed.
            val serializableExtra = data.getSerializableExtra("resultHashMap")
            val map = serializableExtra as? HashMap<*, *>
                    ?: run { showHint("识别失败，请重试"); return }
            for ((key, value) in map.entries) {
                AppLog.verbose("key=$key value=$value")
            }
            // A recognised ID number runs a search with svType 1. With one matching resident,
            // getNetDate opens that resident's detail page directly.
            val idcard = map["idCard"]?.toString()

            if (!TextUtils.isEmpty(idcard)) {
                OnSearchClick(idcard, 1)
            } else {
                showHint("识别失败，请重试")
            }
        }
    }

    /**
     * Alternates row colours by position: even positions (0, 2, …) use the "bottom" colour and
     * background, and odd ones use the "top" pair.
     */
    override fun childConvert(holder: ViewHolder, bean: EceResidentBean.DataBean, position: Int) {

        val cardView = holder.getView<CardView>(R.id.cv_execution)
        val item = holder.getView<LinearLayout>(R.id.ll_execution_item)
        //偶数
        if (position % 2 == 0) {
            cardView.setBackgroundColor(getColorR(R.color.bg_execution_item_bottom))
            item.background = getDrawableR(R.drawable.bg_view_touch_execution_bottom)
        } else {
            val drawableR = getDrawableR(R.drawable.bg_view_touch_execution_top)
            cardView.setBackgroundColor(getColorR(R.color.bg_execution_item_top))
            item.background = drawableR
        }

        var value = "" + bean.name
        holder.setText(R.id.tv_name, "【姓名】" + checkSring(value))
        holder.setText(R.id.tv_sex, "【性别】" + (if (bean.sex == 1) "男" else "女"))
        value = "" + bean.cerTypeName
        holder.setText(R.id.tv_certificate_type, "【证件类型】" + checkSring(value))
        // A null or literal "null" phone is replaced with "无" in the bean itself, so the detail
        // page opened from this row also gets "无".
        if (bean.telephone == null || bean.telephone == "null") {
            bean.telephone = "无"
        }
        holder.setText(R.id.tv_phone, "【电话】" + bean.telephone)
        if (bean.idCard != null) {
            // Only 18-character numbers are masked: matches of the pattern from
            // R.string.replaceIDCardNum become its first and second groups with four asterisks
            // between them. Other lengths are shown unchanged.
            holder.setText(R.id.tv_certificate, "【证件号】" + checkSring((if (bean.idCard!!.length == 18) bean.idCard!!.replace(getString(R.string.replaceIDCardNum).toRegex(), "$1****$2") else bean.idCard) + ""))
        }
        holder.setText(R.id.tv_sign_doc, "【签约医生】" + checkSring(bean.signDoctorName))
        holder.setText(R.id.tv_sign_state, "【签约状态】" + checkSring(bean.validateName))
        holder.setText(R.id.tv_sign_time, "【签约时间】" + checkSring(bean.time))
        holder.setText(R.id.tv_service_package, "【服务包】" + checkSring(bean.packageName))
        // The agreement button opens the resident's detail page, while a tap on the row itself
        // opens the agreement URL in NewsContentActivity.
        holder.getView<View>(R.id.bt_check_agreement).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ExecutionProjectActivity.start(this@ExecutionServiceActivity,
                        bean.signId!!, bean.name, bean.sex, bean.age, bean.idCard, bean.telephone,
                        bean.time, bean.agreementUrl)
            }
        })
    }

    /**
     * Resets both filter lists and creates the search dialog that onMenuItemClick shows.
     */
    override fun childInitView() {

        doctorListBeen = ArrayList()
        groupsListBeen = ArrayList()
        searchView = SearchResidentFragment.newInstance(true)
    }

    override fun childSetListener() {

        setAdapterListener(object : OnItemClickListener<EceResidentBean.DataBean> {
            override fun childOnItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int, bean: EceResidentBean.DataBean) {
                ToastUtils.debugMessage(APP.context, "点击条目：$position")
                NewsContentActivity.start(this@ExecutionServiceActivity, bean.agreementUrl, "签约协议")
            }

            // Returning true consumes long presses with no action.
            override fun childOnItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int, bean: EceResidentBean.DataBean): Boolean {
                return true
            }
        })
        // Search dialog submissions come back through OnSearchClick.
        if (searchView != null) {
            searchView!!.setOnSearchClickListener(this)
        }
        //设置日期查询条件
        findViewById<View>(R.id.start_time)!!.setOnClickListener {
            // A null date is passed as an empty string, which showSelectDate rejects with a hint.
            showSelectDate(R.id.start_time, startTimeDate
                    ?: "")
        }
        findViewById<View>(R.id.end_time)!!.setOnClickListener {
            showSelectDate(R.id.end_time, endTimeDate
                    ?: "")
        }
    }

    /**
     * A refresh restarts at offset 0 and drops any search keyword, then replaces the list with the
     * first page.
     */
    override fun childOnRefresh() {
        start = 0
        svText = ""
        if (searchEditText != null) {
            searchEditText!!.setText("")
            searchEditText!!.clearFocus()
            KeyboardUtils.hideKeyboard(searchEditText, this)
        }
        getNetDate(false, true)
    }

    /**
     * Load-more keeps the offset set by the last reply and appends.
     */
    override fun childOnLoadMoreRequested() {
        getNetDate(false, false)
    }

    /**
     * Casts any typed JsonRequest to JsonRequest<Any> so it fits CallServer's add method; the
     * callbacks cast the result back to the expected bean.
     */
    @Suppress("UNCHECKED_CAST")
    private fun addRequest(what: Int, request: JsonRequest<*>, callback: DefaultResultCallback) =
            CallServer.INSTANCE.add(what, request as JsonRequest<Any>, callback)

    private fun showToast(msg: String) = ToastUtils.showMessage(this, msg)

    override fun getItemLayoutId(): Int {
        return R.layout.item_execution_resident
    }

    /**
     * Swaps an empty value for the tv_data_error text, so empty fields show that text instead of a
     * blank.
     */
    private fun checkSring(str: String): String {
        return if (TextUtils.isEmpty(str))
            getString(R.string.tv_data_error)
        else str
    }


    companion object {

        @JvmOverloads
        fun start(context: Context, extras: Intent? = null) {
            val intent = Intent()
            intent.setClass(context, ExecutionServiceActivity::class.java)
            // With CLEAR_TOP and SINGLE_TOP, an existing instance in the task is brought forward
            // with the activities above it cleared, instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (extras != null) {
                intent.putExtras(extras)
            }
            context.startActivity(intent)
        }

    }
}
