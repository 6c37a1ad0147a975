/*
 * Shows a paged list of service execution plans from the server, filtered by doctor, time range,
 * time type, execution state and an optional keyword, and lets unexecuted plans be deleted,
 * updated or executed. Startup runs in two passes: initData calls onRefresh, which finds no
 * doctors yet and fetches them; that reply builds the doctor dropdown and calls onRefresh again,
 * which then loads the first page. The filter fields and the `start` offset are state shared by
 * every loader: the dropdown, the search dialog and a swipe refresh each set some of them and
 * reset `start` to 0 before calling loadExecutionPlans. A successful delete posts a string event
 * that this screen's own subscriber receives, which triggers a refresh. Every request is tagged
 * with TAG so that all pending ones are cancelled when the screen is destroyed.
 */
package com.ixrerix.familydoctor.doc.module.execution.executionplan.activity

import android.content.Context
import android.content.Intent
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.CommitDateBean
import com.ixrerix.familydoctor.doc.bean.DoctorListBean
import com.ixrerix.familydoctor.doc.bean.ExecutionPlanBean
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.module.execution.activity.ExeSerCommitActivity
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionWebViewActivity
import com.ixrerix.familydoctor.doc.module.main.activity.LoginActivity
import com.ixrerix.familydoctor.doc.module.main.activity.MainActivity
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.LoadMoreWrapper
import com.ixrerix.familydoctor.doc.service.UpdateJWTokenIntentService
import com.ixrerix.familydoctor.doc.widget.BorderTextView
import com.ixrerix.familydoctor.doc.widget.ExpandableTextView
import com.ixrerix.familydoctor.doc.widget.searchview.executionplan.SearchViewFragment

import kotlinx.android.synthetic.main.activity_execution_plan.*

import org.greenrobot.eventbus.ThreadMode

import unnamed.ApiConfig
import unnamed.CallServer
import unnamed.DateUtils
import unnamed.DropdownAdapter
import unnamed.DropdownGrouper
import org.greenrobot.eventbus.EventBus
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.JsonRequest
import unnamed.OnDropdownItemClickListener
import unnamed.OnSearchClickListener
import unnamed.AppLog
import unnamed.SnackbarUtils
import org.greenrobot.eventbus.Subscribe
import unnamed.ToastUtils
import unnamed.UrlBuilder
import unnamed.UserSession

class ExecutionPlanActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, Toolbar.OnMenuItemClickListener, OnSearchClickListener, LoadMoreWrapper.OnLoadMoreListener {

    /**
     * Footer text inside the load-more view, where loading, empty and error messages are shown.
     */
    private var loadingTextView: TextView? = null
    /**
     * Offset of the next page, sent as "start". After a non-empty reply it is set to the list
     * size, and it is reset to 0 before every fresh load.
     */
    private var start: Int = 0
    private var loadingProgressBar: ProgressBar? = null
    private var isLoading: Boolean = false
    private var mAdapter: CommonAdapter<ExecutionPlanBean.DataBean>? = null
    private var mLoadMoreWrapper: LoadMoreWrapper<ExecutionPlanBean.DataBean>? = null
    private var searchViewFragment: SearchViewFragment? = null
    /**
     * Backing list shared with mAdapter. A refresh clears it before adding rows, and a load-more
     * appends to it.
     */
    private var executionPlanList: MutableList<ExecutionPlanBean.DataBean>? = null
    /**
     * Index 0 is the "all" entry with an empty id, followed by the server's doctors in order, so a
     * dropdown position maps directly onto an index here.
     */
    private var doctorList: MutableList<DoctorListBean.DataBean>? = null
    /**
     * Display names in the same order as doctorList, built in requestDoctorList.
     */
    private var doctorNames: Array<String>? = null
    /**
     * Sent as selectDoctorId. It starts as the logged-in user's uid, and an empty string means no
     * doctor filter.
     */
    private var selectedDoctorId: String? = null
    /**
     * Time in milliseconds at which the search dialog was last opened, used for the one-second tap
     * debounce.
     */
    private var clickTime: Long = 0
    /**
     * True while the time range still comes from the launch extras. It is set false once defaults
     * are applied or once the first refresh has used the extras.
     */
    private var hasTime: Boolean = true
    private var searchKeyword: String? = null
    /**
     * Sent as isExe. onRefresh resets it to 1, and only the search dialog sets another value.
     */
    private var executionState = 0
    private var startTime: String? = null
    private var endTime: String? = null
    private var searchType = 1
    private var timeType = 2
    /**
     * First element of DateUtils.getCurrentYearInfo(), used to build the default end time.
     */
    private var thisYear: Int = 0
    private var account: Int = 0

    override fun initTitleBar() {
        super.initTitleBar()
        initToolbar()
    }

    override fun initView() {
        // Without an accid the user is logged out and sent to login. In that case none of the list
        // objects are created, and APP.logout finishes this screen, so setListener and initData
        // return at once.
        if (TextUtils.isEmpty(UserSession.accid)) {
            //重新登录
            APP.logout()
            LoginActivity.start(this@ExecutionPlanActivity, false)
        } else {
            // 初始化默认
            selectedDoctorId = UserSession.uid
            executionPlanList = mutableListOf()
            doctorList = mutableListOf()
            searchViewFragment = SearchViewFragment.newInstance()
            // Binds one plan per row. Odd positions get the grey background and even positions the
            // green one, so rows alternate starting with green at position 0.
            mAdapter = object : CommonAdapter<ExecutionPlanBean.DataBean>(this@ExecutionPlanActivity, R.layout.item_execution_team_plan, executionPlanList) {
                override fun convert(holder: ViewHolder, item: ExecutionPlanBean.DataBean, position: Int) {
                    holder.setBackgroundColor(R.id.rlItem, getColorR(if (position % 2 != 0) R.color.colorGrey_E9E9E9 else R.color.colorGreen_CAE6FE))
                    holder.setFakeBoldText(R.id.tv_cotains_name, item.cotainsName)
                    holder.setText(R.id.tv_package_name, item.packageName)
                    holder.setText(R.id.tv_resident_name, item.residentName)
                    holder.setText(R.id.tv_create_plan_name, item.planDoctorName)
                    holder.setText(R.id.tv_create_plan_time, item.createTime)
                    holder.setText(R.id.tv_execution_plan_time, item.planTime)
                    holder.getView<ExpandableTextView>(R.id.tv_remark).text = if (item.remark == null) "无" else item.remark
                    val llButton = holder.getView<LinearLayout>(R.id.ll_button)
                    val cvState = holder.getView<CardView>(R.id.cv_state)
                    // Rows are recycled, so each branch sets the visibility of the buttons and of
                    // the executor rows in both directions. Executed plans hide the actions and
                    // show who executed them and when.
                    if (item.isExe) {
                        llButton.visibility = View.GONE
                        holder.setFakeBoldText(R.id.tv_state, "已执行")
                        holder.setText(R.id.tv_execution_doc_name, item.exeDocName)
                        holder.setText(R.id.tv_execution_time, item.exeTime)
                        holder.getView<View>(R.id.ll_execution_doc_name).visibility = View.VISIBLE
                        holder.getView<View>(R.id.ll_execution_time).visibility = View.VISIBLE
                        cvState.background = getDrawableR(R.drawable.bg_item_tv_48bb45)
                        holder.setTextColor(R.id.tv_execution_plan_time, getColorR(R.color.app_text))
                    } else {
                        llButton.visibility = View.VISIBLE
                        holder.getView<BorderTextView>(R.id.btv_delete).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // The delete reason is capped at 100 characters and the dialog
                                // can't be cancelled. Confirm passes the trimmed text and this
                                // row's position to deletePlan, which rejects an empty reason.
                                val editText = EditText(this@ExecutionPlanActivity)
                                editText.hint = "100字以内"
                                editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                                AlertDialog.Builder(this@ExecutionPlanActivity).setCancelable(false)
                                        .setTitle("请输入删除原因：").setView(editText).setPositiveButton(R.string.button_positive, { dialog, which -> deletePlan(item, position, editText.text.toString().trim()) })
                                        .setNegativeButton(R.string.button_cancel, null).show()
                            }
                        })
                        holder.getView<BorderTextView>(R.id.btv_update).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // planId is turned into a string by appending an empty string.
                                AddExecutionPlanActivity.startUpdate(this@ExecutionPlanActivity, item.cotainsName, item.residentName, item.planId.toString() + "", item.planTime, item.remark)
                            }
                        })
                        holder.getView<BorderTextView>(R.id.btv_execution).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                startH5OrExeActivity(item)
                            }
                        })
                        holder.getView<View>(R.id.ll_execution_doc_name).visibility = View.GONE
                        holder.getView<View>(R.id.ll_execution_time).visibility = View.GONE
                        // When the plan time is not after UserSession.serverTime (format
                        // "yyyy-MM-dd HH:mm"), the plan is marked overdue with red time text.
                        if (!DateUtils.isAfterDate(item.planTime, UserSession.serverTime, "yyyy-MM-dd HH:mm")) {
                            holder.setFakeBoldText(R.id.tv_state, "已超时")
                            cvState.background = getDrawableR(R.drawable.bg_item_tv_d3c201)
                            holder.setTextColor(R.id.tv_execution_plan_time, getColorR(R.color.colorRedAlpha80))
                        } else {
                            holder.setFakeBoldText(R.id.tv_state, "未执行")
                            cvState.background = getDrawableR(R.drawable.bg_item_tv_red_fa3c55)
                            holder.setTextColor(R.id.tv_execution_plan_time, getColorR(R.color.app_text))
                        }
                    }
                }
            }
            mLoadMoreWrapper = LoadMoreWrapper<ExecutionPlanBean.DataBean>(mAdapter)
            // The footer is inflated against the content root for layout params but not attached
            // (attachToRoot false), because the wrapper adds it to the list itself.
            val loadMoreView = LayoutInflater.from(this@ExecutionPlanActivity).inflate(R.layout.default_loading, findViewById<ViewGroup>(android.R.id.content), false)
            this.loadingTextView = loadMoreView.findViewById<TextView>(R.id.loading_text)
            this.loadingProgressBar = loadMoreView.findViewById<ProgressBar>(R.id.progress_bar)
            mLoadMoreWrapper!!.setLoadMoreView(loadMoreView)
            mLoadMoreWrapper!!.setLoading(true)
            recyclerview.layoutManager = LinearLayoutManager(this@ExecutionPlanActivity)
            recyclerview.adapter = mLoadMoreWrapper
        }
    }

    /**
     * Returns early on the logged-out path, where searchViewFragment and mLoadMoreWrapper were
     * never created and the `!!` would throw.
     */
    override fun setListener() {
        if (isFinishing) return
        common_toolbar.setOnMenuItemClickListener(this)
        searchViewFragment!!.setOnSearchClickListener(this)
        srlRefresh.setOnRefreshListener(this)
        mLoadMoreWrapper!!.setOnLoadMoreListener(this)
    }

    override fun initData() {
        if (isFinishing) return
        // Turns on the swipe spinner before the first load. Each extra is null when the screen was
        // started without it.
        srlRefresh.isRefreshing = true
        srlRefresh.measure(0, 0)
        startTime = intent.getStringExtra(startTimeKey)
        endTime = intent.getStringExtra(endTimeKey)
        this.onRefresh()
    }

    /**
     * Fills the doctor dropdown and preselects `selected`. Picking position 0 clears the doctor
     * filter; any other position takes the docId at the same index of doctorList. Either choice
     * reloads from offset 0 with a dialog.
     */
    private fun setupDropDown(selected: Int) {
        selectDoc.setAdapter(DropdownAdapter(this, R.layout.dropdown_light_item_1line, doctorNames))
        selectDoc.listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        selectDoc.listView.divider = ContextCompat.getDrawable(this@ExecutionPlanActivity, R.drawable.inset_divider)
        selectDoc.listView.dividerHeight = 1
        // doctorNames must already be set. requestDoctorList builds it before calling here, and it
        // always holds at least the "all" entry.
        selectDoc.setTitle(doctorNames!![selected])
        selectDoc.setOnItemClickListener(object : OnDropdownItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0) {
                    selectedDoctorId = ""
                } else {
                    val dataBean = doctorList!![position]
                    selectedDoctorId = dataBean.docId
                }
                start = 0
                loadExecutionPlans(showDialog = true, isRefresh = true)
            }
        })
        DropdownGrouper.group(selectDoc)
        val currentYearInfo = DateUtils.getCurrentYearInfo()
        thisYear = currentYearInfo[0]
        account = currentYearInfo[1]
        // If either launch time is missing, the range becomes "2017-01-01 00:00" through "-12-31
        // 23:59" of thisYear, and hasTime is set false so later refreshes keep that default.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            startTime = "2017-01-01 00:00"
            endTime = thisYear.toString() + "-12-31 23:59"
            hasTime = false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.execution_plan_main, menu)
        return true
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            val currentTime = System.currentTimeMillis()
            // Opens the search only if more than 1000 ms have passed since the last opening. For
            // example, taps at 0 ms and 800 ms open it once, and a tap at 1200 ms opens it again.
            // clickTime changes only when it opens.
            if (currentTime - clickTime > 1000) {
                searchViewFragment!!.show(supportFragmentManager, "SearchViewFragment")
                clickTime = currentTime
            }
        }
        // Returns true for every menu item, marking the click as handled.
        return true
    }

    /**
     * The search result replaces every filter except the doctor, then reloads from offset 0 with a
     * blocking dialog.
     */
    override fun OnSearchClick(sv: String, svType: Int, startTime: String, endTime: String, timeType: Int, isExe: Int) {
        AppLog.verbose("搜索内容：" + sv +
                "\n搜索类型：" + svType +
                "\n开始时间：" + startTime +
                "\n结束时间：" + endTime +
                "\n时间类型：" + timeType +
                "\n执行类型：" + isExe)
        searchKeyword = sv
        searchType = svType
        this.startTime = startTime
        this.endTime = endTime
        this.timeType = timeType
        executionState = isExe
        start = 0
        loadExecutionPlans(showDialog = true, isRefresh = true)
    }

    // 下拉刷新
    override fun onRefresh() {
        loadingProgressBar!!.visibility = View.VISIBLE
        loadingTextView!!.setText(R.string.loading_text)
        // First pass (no doctors yet): fetches the doctor list, whose success handler calls back
        // here. Later passes reset the filters and load the first page.
        if (doctorList!!.isEmpty()) {
            requestDoctorList()
        } else {
            start = 0
            executionState = 1
            searchKeyword = ""
            // If the screen was launched with a time range, the first loading pass keeps it and
            // only clears hasTime. Every later refresh falls back to the default range from 2017
            // through the end of thisYear.
            if (!hasTime) {
                startTime = "2017-01-01 00:00"
                endTime = thisYear.toString() + "-12-31 23:59"
            } else {
                hasTime = false
            }
            // No dialog here, because the swipe spinner already shows progress.
            loadExecutionPlans(showDialog = false, isRefresh = true)
        }
    }

    // 加载更多
    override fun onLoadMoreRequested() {
        // While a refresh is running no page is requested: the refresh sets the offset, and its
        // reply rebinds the footer. If the list has rows and cannot scroll up, it already fits on
        // screen, so no request is made and no-more-data is shown.
        if (srlRefresh.isRefreshing) return
        if (executionPlanList != null) {
            if (!executionPlanList!!.isEmpty()) {
                // 是否还可以向上滑动
                if (!recyclerview.canScrollVertically(-1)) {
                    // 无更多数据
                    showLoadingMessageRes(R.string.no_more_data)
                    return
                }
            }
        }
        // Shows the spinner in the footer and appends the next page at the current `start` offset.
        loadingProgressBar!!.visibility = View.VISIBLE
        loadingTextView!!.setText(R.string.loading_text)
        loadExecutionPlans(showDialog = false, isRefresh = false)
    }

    /**
     * Fetches the team's doctors. On status 0 with data, it rebuilds doctorList as "all" followed
     * by the server list and preselects the entry whose docId equals UserSession.uid, or index 0
     * if none matches. For example, data [A(uid), B] gives [all, A, B] with selected 1. It then
     * sets up the dropdown and calls onRefresh, which now takes the loading branch.
     */
    private fun requestDoctorList() {
        val request = JsonRequest<DoctorListBean>(ApiConfig.GET_LIST_URL, DoctorListBean::class.java)
        request.setCancelSign(TAG)
        CallServer.INSTANCE.add(49, request, object : HttpCallback<DoctorListBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<DoctorListBean>) {
                val result = response.result
                if (result != null) {
                    val data = result.data
                    var selected = 0
                    if (data != null && result.status == 0) {
                        doctorList!!.clear()
                        doctorList!!.add(DoctorListBean.DataBean("全部", ""))
                        doctorList!!.addAll(result.data)
                        if (!doctorList!!.isEmpty()) {
                            val strings = mutableListOf<String>()
                            for (i in 0..doctorList!!.size - 1) {
                                val item = doctorList!![i]
                                strings.add(item.docName)
                                if (item.docId != null && item.docId == UserSession.uid) {
                                    selected = i
                                }
                            }
                            doctorNames = strings.toTypedArray()
                        } else {
                            SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.off_the_team))
                        }
                        setupDropDown(selected)
                        onRefresh()
                    } else {
                        // Server returned an error status: the spinner stops and the server's
                        // message is shown in the footer.
                        srlRefresh.isRefreshing = false
                        isLoading = false
                        showLoadingMessageText("请求数据失败：" + result.message)
                    }
                } else {
                    SnackbarUtils.showLongSnackbar(srlRefresh, "数据格式错误，请联系管理员！")
                }
            }

            override fun onFailed(what: Int) {
                super.onFailed(what)
                if (srlRefresh != null) {
                    srlRefresh.isRefreshing = false
                    isLoading = false
                    // The message depends on whether a login id is still present. An empty accid
                    // shows the login-failure text, and otherwise a general failure hint is shown.
                    if (TextUtils.isEmpty(UserSession.accid)) {
                        showLoadingMessageRes(R.string.login_info_failed)
                    } else {
                        showLoadingMessageRes(R.string.msg_hint_info3)
                    }
                }
            }
        })
    }

    /**
     * Footer end state: hides the progress bar, shows the given text and clears isLoading.
     * showLoadingMessageText does the same with a raw string.
     */
    private fun showLoadingMessageRes(@StringRes resId: Int) {
        loadingProgressBar!!.visibility = View.GONE
        loadingTextView!!.setText(resId)
        isLoading = false
    }

    private fun showLoadingMessageText(message: String?) {
        loadingProgressBar!!.visibility = View.GONE
        loadingTextView!!.text = message
        isLoading = false
    }

    // 获取计划列表
    fun loadExecutionPlans(showDialog: Boolean, isRefresh: Boolean) {
        val request = JsonRequest<ExecutionPlanBean>(ApiConfig.ALL_PLAN_URL, ExecutionPlanBean::class.java)
        request.setCancelSign(TAG)
        request.add("start", start)
        request.add("length", 15)
        request.add("startTime", startTime)
        request.add("endTime", endTime)
        request.add("timeType", timeType)
        request.add("isExe", executionState)
        request.add("selectDoctorId", selectedDoctorId)
        if (!TextUtils.isEmpty(searchKeyword)) {
            request.add("sv", searchKeyword)
            request.add("svType", searchType)
        }
        val httpCallback = object : HttpCallback<ExecutionPlanBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<ExecutionPlanBean>) {
                val result = response.result
                if (result != null) {
                    if (result.status == 0) {
                        val list = result.data
                        if (list != null) {
                            if (!list.isEmpty()) {
                                // A non-empty page is added to the list, after clearing it first
                                // on a refresh, and `start` becomes the new size. For example, a
                                // refresh returning 15 rows sets start to 15, and the next
                                // load-more returning 15 more makes the list 30 rows with start at
                                // 30.
                                if (isRefresh) {
                                    executionPlanList!!.clear()
                                }
                                executionPlanList!!.addAll(list)
                                start = executionPlanList!!.size
                                mLoadMoreWrapper!!.setLoading(false)
                                mLoadMoreWrapper!!.notifyDataSetChanged()
                            } else {
                                // An empty page on a refresh clears the old rows so they don't
                                // linger. An empty load-more keeps the rows, and either way the
                                // footer reads no-more-data.
                                if (isRefresh) {
                                    executionPlanList!!.clear()
                                    mLoadMoreWrapper!!.notifyDataSetChanged()
                                }
                                showLoadingMessageRes(R.string.no_more_data)
                            }
                        } else {
                            showLoadingMessageRes(R.string.msg_hint_info3)
                        }
                    } else {
                        showLoadingMessageText(getString(R.string.tv_data_error) + "：" + result.message)
                    }
                } else {
                    showLoadingMessageRes(R.string.msg_hint_info3)
                }
            }

            override fun onFailed(what: Int) {
                super.onFailed(what)
                showLoadingMessageRes(R.string.msg_hint_info3)
            }

            // Runs after success and failure alike, so the swipe spinner always stops, including
            // after load-more requests.
            override fun onFinish(what: Int) {
                super.onFinish(what)
                if (srlRefresh != null) {
                    srlRefresh.isRefreshing = false
                }
            }
        }
        // The blocking progress dialog is used only when requested, which the dropdown and the
        // search do. Swipe refresh and load-more use the quiet variant.
        if (showDialog) {
            CallServer.INSTANCE.add(this@ExecutionPlanActivity, "正在查询...", false, 54, request, httpCallback)
        } else {
            CallServer.INSTANCE.add(54, request, httpCallback)
        }
    }

    // 去填写H5或者服务执行界面
    private fun startH5OrExeActivity(item: ExecutionPlanBean.DataBean) {
        // Plans with phEnabled open in a web view. The token-refresh service is started first, and
        // the URL carries the optional paramsKey/paramsValue pair, residentId, signId, model 0 and
        // source 1. Other plans open the native service-commit screen.
        if (item.phEnabled) {
            startService(Intent(this@ExecutionPlanActivity, UpdateJWTokenIntentService::class.java))
            val builder = UrlBuilder.INSTANCE.setUrl(item.phlUrl)
            if (!TextUtils.isEmpty(item.paramsKey))
                builder.addInt(item.paramsKey, item.paramsValue)
            val url = builder
                    .addParams("residentId", item.residentId)
                    .addParams("signId", item.signId)
                    .addInt("model", 0)
                    .addInt("source", 1).build()
            AppLog.verbose(url)
            ExecutionWebViewActivity.startExecution(
                    this@ExecutionPlanActivity,
                    url, item.signId, item.itemItemContainsId, item.containsId, item.residentName, item.residentGender, item.residentAge, item.residentIdCard, item.residentTelephone, item.signTime, item.target, item.residentId, item.planId)
        } else {
            ExeSerCommitActivity.startWithPlan(this@ExecutionPlanActivity, item.signId, item.itemItemContainsId, item.containsId, item.residentName, item.residentGender, item.residentAge, item.residentIdCard, item.residentTelephone, item.signTime, false, item.planId)
        }
    }

    // 删除计划
    private fun deletePlan(item: ExecutionPlanBean.DataBean, position: Int, deleteReason: String) {
        // An empty reason only shows a hint, and no request is sent.
        if (TextUtils.isEmpty(deleteReason)) {
            showHint("请输入删除原因。")
        } else {
            val request = JsonRequest<CommitDateBean>(ApiConfig.DELETE_PLAN_URL, RequestMethod.POST, CommitDateBean::class.java)
            request.setCancelSign(TAG)
            request.add("planId", item.planId).add("deleteReason", deleteReason)
            CallServer.INSTANCE.add(this@ExecutionPlanActivity, "正在删除服务计划...", false, 97, request, object : HttpCallback<CommitDateBean>() {
                override fun onSucceed(what: Int, response: HttpResponse<CommitDateBean>) {
                    val result = response.result
                    if (result != null) {
                        if (result.status == 0) {
                            ToastUtils.showToastNoContext("删除服务计划成功！")
                            // Removes the row locally instead of reloading.
                            executionPlanList?.removeAt(position)
                            mLoadMoreWrapper?.notifyItemRemoved(position)
                            // The rows after the removed one are rebound so that they get new
                            // positions. Those positions drive the alternating colours and the
                            // positions their delete buttons capture. For example, deleting
                            // position 1 of 5 rebinds the range (1, 3).
                            if (position < (mLoadMoreWrapper?.itemCount ?: -1)) {
                                mLoadMoreWrapper?.notifyItemRangeChanged(position, executionPlanList!!.size - position)
                            }
                            // This string event is also received by onMessageEvent on this screen,
                            // which refreshes the list.
                            EventBus.getDefault().post(getString(R.string.commit_success))
                        } else {
                            showHint(result.message ?: "修改计划失败")
                        }
                    } else {
                        showHint("修改计划失败")
                    }
                }
            })
        }
    }

    // sticky 接收粘性事件，处理后用 removeStickyEvent() 移除
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(msg: String) {
        // Only the commit_success text triggers anything. Being sticky, it also arrives when
        // posted before this screen registered, and removing it stops it from being delivered
        // again. Any other string is ignored.
        if (!TextUtils.isEmpty(msg) && msg == getString(R.string.commit_success)) {
            EventBus.getDefault().removeStickyEvent(msg)
            this.onRefresh()
        }
    }

    // 返回处理
    override fun onBackPressed() {
        // If the tracked activities include no MainActivity and the user is still logged in, the
        // main screen is started before this one closes.
        if (APP.getActivityOfClass(MainActivity::class.java) == null && !TextUtils.isEmpty(UserSession.accid)) {
            MainActivity.start(this@ExecutionPlanActivity)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every request still pending with this screen's sign, which all three request
        // types set.
        CallServer.INSTANCE.cancelBySign(TAG)
    }

    // 单例
    companion object {

        /**
         * Intent keys for the optional time range that initData reads.
         */
        val startTimeKey = "START_TIME"
        val endTimeKey = "END_TIME"

        /**
         * 启动方法
         *
         * @param context
         */
        fun start(context: Context) {
            val starter = Intent(context, ExecutionPlanActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this screen in the task and
            // removes the activities above it instead of stacking a second copy.
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(starter)
        }

        /**
         * 启动方法
         *
         * @param context
         */
        fun start(context: Context, startTime: String?, endTime: String?) {
            val starter = Intent(context, ExecutionPlanActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Null times are stored as null extras, which setupDropDown treats as missing and
            // replaces with the default range.
            starter.putExtra(startTimeKey, startTime)
            starter.putExtra(endTimeKey, endTime)
            context.startActivity(starter)
        }
    }

    override fun registEventBus(): Boolean {
        return true
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_execution_plan
    }

}
