/*
 * Shows a paged list of planned follow-up visits fetched from the server. The list can be filtered
 * by a date range, by a person category from a dropdown, and by an optional name or ID-number
 * search. Refresh, load-more and search all go through requestVisitPlans, which builds a POST from
 * the shared paging and filter fields and then appends rows to listData or replaces them. The
 * toolbar offers search and an ID-card camera scan; the scan passes permission checks, launches
 * the camera activity, and onActivityResult turns the recognised ID number into a search through
 * OnSearchClick. initData calls setupFilters before the first onRefresh, so the default date range
 * is already in place for the first request.
 */
package com.ixrerix.familydoctor.doc.module.main.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.kernal.passport.sdk.utils.PermissionActivity
import com.kernal.passportreader.sdk.CameraActivity
import com.kernal.passportreader.sdk.MainActivity
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.VisitPlanBean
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
import unnamed.GroupTypes
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.JsonRequest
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
import java.util.Date
import java.util.Locale

/**
 * Extends the base load-more list with VisitPlanBean.DataBean rows and also serves as the toolbar
 * menu listener and as the search fragment's callback.
 */
class VisitPlanManageActivity : BaseLoadMoreListActivity<VisitPlanBean.DataBean>(), Toolbar.OnMenuItemClickListener, OnSearchClickListener2 {
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.execution_main, menu)
        return true
    }

    /**
     * Clicks are debounced: one that comes within 1000 ms of the last handled click is ignored,
     * and clickTime is updated only for handled clicks. For example, if a click is handled at 5000
     * ms, a click at 5800 ms (difference 800) is dropped and one at 6100 ms (difference 1100) is
     * handled. Both actions also need a non-empty doctor team ID.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val clickTimeCurrent = System.currentTimeMillis()
        if (clickTimeCurrent - clickTime > 1000) {
            if (!TextUtils.isEmpty(UserSession.doctorTeamID)) {
                when (item.itemId) {
                    R.id.action_scanner -> {
                        // Scanning goes ahead only when UserSession.supportArm is true; otherwise
                        // a not-supported hint is shown.
                        if (UserSession.supportArm) {
                            ToastUtils.debugToastNoContext("扫描身份证")
                            ActivityStackManager.getInstance().finishAllActivities()
                            requestCameraPermission()
                        } else {
                            showHint(getString(R.string.not_support_this_platform))
                        }
                    }
                    R.id.action_search -> {
                        // searchView is created in childInitView, so this non-null assertion
                        // depends on that having run first.
                        searchView!!.show(supportFragmentManager, "SearchResidentFragment")
                        ToastUtils.debugToastNoContext("点击搜索")
                    }
                }
            } else {
                showHint("数据错误，请重试")
            }
            clickTime = clickTimeCurrent
        }
        return true
    }
    /**
     * Set by OnSearchClick and cleared after every response or failure; while true, a non-empty
     * page replaces listData and an empty one shows a not-found hint instead of the end-of-list
     * footer.
     */
    private var isSearch = false
    /**
     * Kept in yyyy-MM-dd form, sent as startDate/endDate when non-empty, and used to seed the date
     * pickers.
     */
    private var startTimeDate: String? = null
    private var endTimeDate: String? = null
    private var thisYear: Int? = null
    private var searchView: SearchResidentFragment? = null
    /**
     * A value of 0 sends sv as residentName and any other value sends it as idCard; the camera
     * scan passes 1.
     */
    private var svType: Int = 0
    private var sv: String? = null
    private var clickTime: Long = 0
    var pickTimeDialogEnd: DatePickDialog? = null
    var pickTimeDialogStart: DatePickDialog? = null
    /**
     * An empty string means no category filter, so the groupType parameter is left out of the
     * request.
     */
    private var groupType: String = ""
    /**
     * Reset to true on refresh and search; once a response reports false, later pages are not
     * appended.
     */
    private var hasNextPage = true

    companion object {
        /**
         * Matched in onActivityResult to pick out the scanner's result.
         */
        private const val cameraRequestCode = 0x111
    }

    /**
     * A search restarts at page 1, but isRefresh is false, so old rows are cleared in onSucceed
     * only when results arrive. A search with no hits therefore leaves the previous list on
     * screen.
     */
    override fun OnSearchClick(s: String?, type: Int) {
        sv = s
        svType = type
        start = 1
        hasNextPage = true
        isSearch = true
        requestVisitPlans(true, false)
    }

    override fun childInitView() {
        if (searchView == null) {
            searchView = SearchResidentFragment.newInstance(true)
        }
        mRecyclerview?.addItemDecoration(DividerItemDecoration(this, 1))
    }

    override fun initData() {
        //请求数据
        if (!srlRefresh!!.isRefreshing) {
            srlRefresh?.measure(0, 0)
            srlRefresh?.isRefreshing = true
        }
        setupFilters()
        onRefresh()
    }

    /**
     * Any null field is shown with the placeholder text instead of being left blank.
     */
    override fun childConvert(holder: ViewHolder, vo: VisitPlanBean.DataBean, position: Int) {
        holder.setText(R.id.tv_name, vo.residentName ?: "无")
        holder.setText(R.id.tv_execution_project, "执行随访项目：${vo.nextProject ?: "无"}")
        holder.setText(R.id.tv_doctor, "责任医生：${vo.staffName ?: "无"}")
        holder.setText(R.id.tv_idCard, "证件号码：${vo.idCard ?: "无"}")
        holder.setText(R.id.tv_execution_time, "计划随访时间：${vo.planVisitDate ?: "无"}")
    }

    override fun childSetListener() {
        findViewById<Toolbar>(R.id.common_toolbar)!!.setOnMenuItemClickListener(this)
        if (searchView != null) {
            searchView?.setOnSearchClickListener(this)
        }
        // Each date label opens a picker seeded with its current value.
        findViewById<TextView>(R.id.start_time)!!.setOnClickListener { showSelectDate(R.id.start_time, startTimeDate) }
        findViewById<TextView>(R.id.end_time)!!.setOnClickListener { showSelectDate(R.id.end_time, endTimeDate) }
        setAdapterListener(object : OnItemClickListener<VisitPlanBean.DataBean> {
            override fun childOnItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int, vo: VisitPlanBean.DataBean) {
                // Tapping a row opens the detail screen with the resident ID, group type, planned
                // date and project; long clicks are consumed and do nothing.
                VisitPlanDetailActivity.launcher.start(this@VisitPlanManageActivity, vo.residentId, vo.visitGroupType, vo.planVisitDate, vo.nextProject)
            }

            override fun childOnItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int, vo: VisitPlanBean.DataBean): Boolean {
                return true
            }
        })
    }

    /**
     * Refresh goes back to page 1 and clears the search text, so the list again shows everything
     * matching the filters. Passing isRefresh true makes onSucceed clear listData and scroll to
     * the top.
     */
    override fun childOnRefresh() {
        start = 1
        sv = ""
        hasNextPage = true
        requestVisitPlans(false, true)
    }

    /**
     * Loads the page in start, which onSucceed increments after each successful page.
     */
    override fun childOnLoadMoreRequested() {
        requestVisitPlans(false, false)
    }

    /**
     * Adds only the non-empty filters, so an empty date, category or search text leaves that field
     * unfiltered. For example, sv set to an ID number with svType 1 adds idCard alongside pageNo,
     * pageSize and the dates.
     */
    private fun requestVisitPlans(showDialog: Boolean, isRefresh: Boolean) {
        val request = JsonRequest(ApiConfig.PLAN_VISIT_RECORD_PAGE_URL, RequestMethod.POST, VisitPlanBean::class.java)
        request.setCancelSign(TAG)
        request.add("pageNo", start)
        request.add("pageSize", length)
        if (!TextUtils.isEmpty(startTimeDate)) {
            request.add("startDate", startTimeDate)
        }
        if (!TextUtils.isEmpty(endTimeDate)) {
            request.add("endDate", endTimeDate)
        }
        if (!TextUtils.isEmpty(sv)) {
            if (svType == 0) {
                request.add("residentName", sv)
            } else {
                request.add("idCard", sv)
            }
        }
        if (!TextUtils.isEmpty(groupType)) {
            request.add("groupType", groupType)
        }
        // The request is tagged with TAG as its cancel sign and queued under the what code 4104.
        CallServer.INSTANCE.add(4104, request, object : HttpCallback<VisitPlanBean>() {
            override fun onFailed(what: Int) {
                super.onFailed(what)
                // Clearing isSearch on failure stops the next response from being treated as
                // search results.
                isSearch = false
            }

            override fun onSucceed(what: Int, result: HttpResponse<VisitPlanBean>) {
                val model = result.result
                if (model != null) {
                    if (model.status == 0) {
                        // Checks the hasNextPage value left by the previous response; when it is
                        // false, this response's rows are discarded and only the end-of-list
                        // footer is set. For example, if page 3 reports no next page, its rows are
                        // still appended and start becomes 4, but the rows from the next load-more
                        // request are ignored.
                        if (hasNextPage) {
                            val list = model.data.dataList
                            hasNextPage = model.data.hasNextPage
                            if (isRefresh) {
                                listData.clear()
                            }
                            // A null list after a search shows a not-found hint and clears sv; in
                            // any other case it marks the end of the list.
                            if (list == null) {
                                if (isSearch) {
                                    isSearch = false
                                    showHint("未查找到该人员信息：" + sv!!)
                                    sv = null
                                } else {
                                    setNoMoreData(R.string.no_more_data)
                                }
                            } else {
                                // During a search the new rows replace the current list even
                                // though isRefresh is false.
                                if (isSearch) {
                                    listData.clear()
                                }
                                listData.addAll(list)
                                loadMoreWrapper?.setLoading(false)
                            }
                            loadMoreWrapper?.notifyDataSetChanged()
                            // The page counter advances even when the returned list was null.
                            start++
                            isSearch = false
                            if (isRefresh) {
                                mRecyclerview?.scrollToPosition(0)
                            }
                        } else {
                            setNoMoreData(R.string.no_more_data)
                        }
                    } else {
                        // A non-zero status puts the server message both in the footer and in a
                        // hint.
                        setNoMoreData(getString(R.string.msg_hint_info4) + model.message)
                        showHint(getString(R.string.msg_hint_info4) + model.message)
                    }
                } else {
                    setNoMoreData(R.string.no_more_data)
                    showHint(getString(R.string.msg_hint_info3))
                }
            }

            override fun onFinish(what: Int) {
                // Runs after both success and failure, so the refresh spinner always stops.
                if (srlRefresh != null) {
                    srlRefresh?.isRefreshing = false
                }
            }
        })
    }

    private fun setupFilters() {
        // Position 0 is the prompt and means no filter; positions 1 to 7 map to codes through
        // getGroupTypeName.
        val titles1 = listOf("请选择人员分类", "0–6岁儿童", "孕产妇", "65岁以上老人", "2型糖尿病患者", "严重精神障碍者", "肺结核患者", "高血压患者")
        val filter1 = findViewById<DropdownMenu>(R.id.person_type)!!
        setDropDown(filter1, titles1, 0, object : OnDropdownItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                groupType = if (position == 0) {
                    ""
                } else {
                    getGroupTypeName(position)
                }
                // Changing the category triggers a full refresh, which also clears any search
                // text.
                onRefresh()
            }
        })
        // 日期选择
        // 定义 起始时间 和 结束时间
        thisYear = DateUtils.getCurrentYearInfo()[0]
        // The default range runs from a fixed start date to December 31 of the current year, which
        // is taken from the first element of getCurrentYearInfo.
        startTimeDate = "2017-01-01"
        findViewById<TextView>(R.id.start_time)!!.text = startTimeDate
        endTimeDate = "$thisYear-12-31"
        findViewById<TextView>(R.id.end_time)!!.text = endTimeDate
    }

    private fun getGroupTypeName(position: Int): String {
        // Positions 1 to 6 map explicitly; position 7 and any other value fall through to the
        // hypertension code.
        return when (position) {
            1 -> GroupTypes.childrenCode
            2 -> GroupTypes.maternalCode
            3 -> GroupTypes.elderlyCode
            4 -> GroupTypes.diabetesCode
            5 -> GroupTypes.mentalDisorderCode
            6 -> GroupTypes.tuberculosisCode
            else -> GroupTypes.hypertensionCode
        }
    }

    override fun getChildLayoutResID(): Int {
        return R.layout.activity_visit_plan_manage
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_visit_plan_manage
    }

    /**
     * Parses the current value of a label to seed the picker; an empty or unparsable value shows
     * an error hint and no picker opens. The dialogs are kept in fields and passed back in, so the
     * same instance can be reused on the next open.
     */
    private fun showSelectDate(textViewID: Int, dateString: String?) {
        if (TextUtils.isEmpty(dateString)) {
            showHint("数据错误")
            return
        }
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var date: Date
        try {
            date = format.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
            showHint("数据错误")
            return
        }
        when (textViewID) {
            R.id.start_time -> {
                // The start picker is bounded by endTimeDate and only updates the label. A new
                // start date therefore takes effect only at the next refresh, for example after an
                // end date is picked.
                pickTimeDialogStart = selectGreaterThanDateInRange(pickTimeDialogStart, date, "请选择开始时间", endTimeDate, R.string.msg_start_time_greater_than_end, object : OnPickTimeListener {
                    override fun onPickTime(pickTimeDialog: DatePickDialog, date: Date, formatString: String) {
                        startTimeDate = formatString
                        findViewById<TextView>(R.id.start_time)!!.text = startTimeDate
                    }
                }, 2)
            }
            R.id.end_time -> {
                // The end picker is bounded by startTimeDate and reloads the list as soon as a
                // date is picked.
                pickTimeDialogEnd = selectLessThanDate(pickTimeDialogEnd, date, "请选择结束时间，点【确定】后开始查询", startTimeDate, R.string.msg_start_time_greater_than_end, object : OnPickTimeListener {
                    override fun onPickTime(pickTimeDialog: DatePickDialog, date: Date, formatString: String) {
                        endTimeDate = formatString
                        findViewById<TextView>(R.id.end_time)!!.text = endTimeDate
                        onRefresh()
                    }
                })
            }
        }
    }

    /**
     * 调用相机扫描证件识别身份证
     */
    private fun requestCameraPermission() {
        // Requests camera and storage permissions together, and startCamera runs only from the
        // onGranted callback.
        PermissionManage.instance.requestForActivity(this, object : PermissionCallback() {
            override fun onGranted(permissions: List<String>) {
                ToastUtils.debugMessage(APP.context, "获取权限成功")
                startCamera()
            }
        }, null, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * 启动扫描证件相机
     */
    private fun startCamera() {
        // On API 23 and above, if any of MainActivity.PERMISSION is still denied, the SDK's
        // PermissionActivity is launched with the same nMainId (default 2), devcode and crop flag
        // (1 in debug mode) that openCameraActivity uses. Below API 23 the camera opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            // 检查该权限是否已经获取
                val i = PermissionChecker(this)
                // 权限是否已经 授权 GRANTED---授权  DENIED---拒绝
                if (i.hasDeniedPermission(*MainActivity.PERMISSION)) {
                    // 如果没有授予该权限，就去提示用户请求
                    PermissionActivity.start(this, null, 0, PreferencesHelper.getInt(APP.context, "nMainId", 2), DeviceCodeHolder.devcode, 0, 0, if (FeatureFlags.debugMode) 1 else 0, *MainActivity.PERMISSION)
                } else {
                    openCameraActivity()
                }
        } else {
            openCameraActivity()
        }
    }

    private fun openCameraActivity() {
        val intent = Intent(this, CameraActivity::class.java)
        // These extras repeat the values passed to PermissionActivity.start, so both ways of launching
        // the scanner get the same configuration.
        intent.putExtra("nMainId", PreferencesHelper.getInt(APP.context, "nMainId", 2))
        intent.putExtra("devcode", DeviceCodeHolder.devcode)
        intent.putExtra("flag", 0)
        intent.putExtra("nCropType", if (FeatureFlags.debugMode) 1 else 0)
        // The result comes back to onActivityResult under cameraRequestCode.
        startActivityForResult(intent, cameraRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only scanner results are handled here; every other request code goes no further than the
        // super call.
        if (requestCode == cameraRequestCode) {
            if (data != null) {
                //获取拍摄错误信息
                val exception = data.getStringExtra("exception")
                //获取拍摄的全照证件图片
                val fullPagePath = data.getStringExtra("fullPagePath")
                // A non-empty exception string is logged and shown, and processing stops there.
                if (!TextUtils.isEmpty(exception)) {
                    AppLog.error(exception!!)
                    showHint(exception)
                    return
                }
                // The full-page image file is deleted when it exists; only the recognised fields
                // are used.
                if (!TextUtils.isEmpty(fullPagePath)) {
                    val file = File(fullPagePath)
                    if (file.exists() && file.isFile) {
                        FileUtils.deleteFile(file)
                    }
                } else {
                    AppLog.verbose("TextUtils.isEmpty(fullPagePath) true")
                }
                //获取身份证号等信息
                val hashMap = data.getSerializableExtra("resultHashMap") as? HashMap<*, *>
                        ?: run { showHint("识别失败，请重试"); return }
                // Logs every recognised key and value before the ID number is read.
                for ((key, value) in hashMap) {
                    AppLog.verbose("key=$key value=$value")
                }
                // Reads the ID number from the idCard key and passes it with type 1, so the search
                // sends it as idCard.
                val idNumber = hashMap["idCard"]?.toString()
                if (!TextUtils.isEmpty(idNumber)) {
                    OnSearchClick(idNumber, 1) // 发起搜索
                } else {
                    showHint("识别失败，请重试")
                }
            } else {
                showHint("识别失败，请重试")
            }
        }
    }
}
