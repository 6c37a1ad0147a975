/*
 * Shows a paged list of the execution plans for one resident's signed service item, loaded from
 * the plan endpoint and drawn through a CommonAdapter wrapped in a LoadMoreWrapper. The static
 * start method packs the resident and item context into intent extras, and initData reads them
 * back and runs the first refresh. onRefresh, onLoadMoreRequested and OnSearchClick all lead into
 * getData, and they share the start offset and the date, time-type and execution-state filters.
 * Rows that are not yet executed offer delete, edit and execute actions. A sticky EventBus string
 * equal to commit_success triggers a reload, and requests tagged with TAG are cancelled in
 * onDestroy.
 */
package com.ixrerix.familydoctor.doc.module.execution.executionplan.activity

import android.content.Context
import android.content.Intent
import android.support.annotation.StringRes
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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.CommitDateBean
import com.ixrerix.familydoctor.doc.bean.ExecutionProjectPlanBean
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.module.execution.activity.ExeSerCommitActivity
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionWebViewActivity
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.LoadMoreWrapper
import com.ixrerix.familydoctor.doc.service.UpdateJWTokenIntentService
import com.ixrerix.familydoctor.doc.widget.BorderTextView
import com.ixrerix.familydoctor.doc.widget.ExpandableTextView
import com.ixrerix.familydoctor.doc.widget.searchview.executionplan.SearchViewPlanFragment
import unnamed.OnSearchClickListener

import kotlinx.android.synthetic.main.activity_execution_project_plan.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AppLog
import unnamed.CallServer
import unnamed.DateUtils
import unnamed.ApiConfig
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.JsonRequest
import unnamed.ToastUtils
import unnamed.UrlBuilder
import unnamed.UserSession

/**
 * 执行项目计划
 */

class ExecutionProjectPlanActivity : BaseActivity(),

        SwipeRefreshLayout.OnRefreshListener,
        Toolbar.OnMenuItemClickListener,
        OnSearchClickListener,
        LoadMoreWrapper.OnLoadMoreListener {


    /**
     * Intent extra keys shared by start, which writes them, and initData, which reads them. A key
     * or value type changed on one side only makes initData get null or the default value.
     */
    companion object {

        val COTAINS_NAME = "COTAINS_NAME"

        val SIGN_ID = "SIGN_ID"

        val RESIDENT_ID = "RESIDENT_ID"

        val ITEM_ID = "ITEM_ID"

        val CONTAINS_ID = "CONTAINS_ID"

        val PACKAGE_ID = "PACKAGE_ID"
        /**
         * 电子健康档案页面的地址
         */
        val PHL_URL = "PHL_URL"
        /**
         * PHL页面的关键参数
         */
        val PARAMS_KEY = "PARAMS_KEY"

        val PARAMS_VALUE = "PARAMS_VALUE"
        /**
         * 是否是PHL页面，还是手输执行项目

         */
        val IS_PHL = "IS_PHL"
        val ITEM_ITEM_CONTAINS_ID = "ITEM_ITEM_CONTAINS_ID"
        /**
         * 居民姓名
         */
        val NAME = "NAME"
        /**
         * 居民性别
         */
        val SEX = "SEX"
        /**
         * 居民年龄
         */
        val AGE = "AGE"
        /**
         * 居民身份证ID

         */
        val IDCARD = "IDCARD"
        /**
         * 居民电话号码

         */
        val TELEPHONE = "TELEPHONE"
        /**
         * 签约时间
         */
        val SIGN_TIME = "SIGN_TIME"
        /**
         * 签约目标
         */
        val TARGET = "TARGET"

        /**
         * 打开执行项目计划页面

         * @param context
         * @param cotainsName       执行项目名称（糖尿病、高血压、康复...）
         * @param packageId         服务包ID
         * @param signId            签约ID
         * @param residentId        居民ID
         * @param itemId            执行签约项目的项目ID
         * @param containsId        执行项目ID
         * @param phlUrl            电子健康档案页面的地址
         * @param paramsKey         PHL页面的关键参数
         * @param paramsValue       PHL页面的关键参数值
         * @param isPhl             是否是PHL页面，还是手输执行项目
         * @param itemItemContainsId 执行签约项目的执行项目ID
         * @param name              居民姓名
         * @param sex               居民性别
         * @param age               居民年龄
         * @param idCard            居民身份证ID
         * @param telephone         居民电话号码
         * @param signTime          签约时间
         */
        fun start(context: Context, cotainsName: String, packageId: String, signId: String,
                  residentId: String?, itemId: String?, containsId: Long, phlUrl: String?,
                  paramsKey: String?, paramsValue: String?, isPhl: Boolean,
                  itemItemContainsId: Long, name: String?, sex: Int, age: String,
                  idCard: String?, telephone: String?, signTime: String?, target: String?) {
            val intent = Intent(context, ExecutionProjectPlanActivity::class.java)
            // With CLEAR_TOP plus SINGLE_TOP, if this screen is already in the task, the screens
            // above it are finished and the existing instance gets the intent instead of a second
            // copy being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(COTAINS_NAME, cotainsName)
            intent.putExtra(PACKAGE_ID, packageId)
            intent.putExtra(SIGN_ID, signId)
            intent.putExtra(RESIDENT_ID, residentId)
            intent.putExtra(ITEM_ID, itemId)
            // Stored as a Long because initData reads it with getLongExtra. A different type here
            // would make initData fall back to 0.
            intent.putExtra(CONTAINS_ID, containsId)
            intent.putExtra(PHL_URL, phlUrl)
            intent.putExtra(PARAMS_KEY, paramsKey)
            intent.putExtra(PARAMS_VALUE, paramsValue)
            intent.putExtra(IS_PHL, isPhl)
            intent.putExtra(ITEM_ITEM_CONTAINS_ID, itemItemContainsId)
            intent.putExtra(NAME, name)
            // Read back with getIntExtra and default 0, so this must stay an Int.
            intent.putExtra(SEX, sex)
            intent.putExtra(AGE, age)
            intent.putExtra(IDCARD, idCard)
            intent.putExtra(TELEPHONE, telephone)
            intent.putExtra(SIGN_TIME, signTime)
            intent.putExtra(TARGET, target)
            context.startActivity(intent)
        }
    }


    override fun getLayoutResID(): Int {
        return R.layout.activity_execution_project_plan
    }

    private var tvLoadingText: TextView? = null
    private var progressBbar: ProgressBar? = null
    private var cotainsName: String? = null
    private var signId: String? = null
    private var residentId: String? = null
    private var itemId: String? = null
    /**
     * Zero until initData runs. getData and the execute screens send whatever value is held here.
     */
    private var containsId: Long = 0
    private var packageId: String? = null
    private var phlUrl: String? = null
    private var paramsKey: String? = null
    private var paramsValue: String? = null
    private var isPhl: Boolean = false
    private var itemItemContainsId: Long = 0
    private var name: String? = null
    private  var sex: Int = 0
    /**
     * Empty rather than null, so age can be passed on without a null check. initData keeps it
     * non-null with an elvis fallback.
     */
    private var age = ""
    private var idCard: String? = null
    private var telephone: String? = null
    private var signTime: String? = null
    private var target: String? = null
    override fun initTitleBar() {
        super.initTitleBar()
        initToolbar()
    }

    /**
     * The same list object is handed to the adapter in initView. getData and deletePlan change it
     * in place and then call a notify method, so it is never reassigned.
     */
    private var executionPlanList: MutableList<ExecutionProjectPlanBean.DataBean>? = null
    private var mLoadMoreWrapper: LoadMoreWrapper<ExecutionProjectPlanBean.DataBean>? = null
    private var searchViewFragment: SearchViewPlanFragment? = null
    /**
     * Year taken in initData and used by onRefresh to build the default end of the date range.
     */
    private var thisYear: Int = 0
    /**
     * onMessageEvent is an EventBus subscriber and receives events only while this screen is
     * registered.
     */
    override fun registEventBus(): Boolean {
        return true
    }

    /**
     * Uses searchViewFragment and mLoadMoreWrapper with !!, so this must run after initView has
     * created them.
     */
    override fun setListener() {
        common_toolbar.setOnMenuItemClickListener(this)
        searchViewFragment!!.setOnSearchClickListener(this)
        srlRefresh.setOnRefreshListener(this)
        mLoadMoreWrapper!!.setOnLoadMoreListener(this)
    }

    override fun initView() {
        super.initView()
        // Default time type sent with every request until a search supplies another value.
        timeType = 1
        executionPlanList = ArrayList<ExecutionProjectPlanBean.DataBean>()
        searchViewFragment = SearchViewPlanFragment.newInstance()
        val mAdapter = object : CommonAdapter<ExecutionProjectPlanBean.DataBean>(this,
                R.layout.item_execution_project_plan, executionPlanList) {
            override fun convert(holder: ViewHolder, t: ExecutionProjectPlanBean.DataBean, position: Int) {

                // Alternating row backgrounds: even positions (0, 2, …) are green and odd
                // positions (1, 3, …) are grey.
                holder.setBackgroundColor(R.id.rlItem, getColorR(if (position % 2 != 0)
                    R.color.colorGrey_E9E9E9
                    else
                    R.color.colorGreen_CAE6FE))
                // Item name and resident name come from the intent, so they are the same on every
                // row.
                holder.setFakeBoldText(R.id.tv_cotains_name, cotainsName)
                holder.setText(R.id.tv_resident_name, name)
                //创建计划
                holder.setText(R.id.tv_create_plan_name, t.planDoctorName)
                holder.setText(R.id.tv_create_plan_time, t.createTime)
                //计划执行时间
                holder.setText(R.id.tv_execution_plan_time, t.planTime)
                //说明
                holder.getView<ExpandableTextView>(R.id.tv_remark).text = if (t.remark != null) t.remark else "无"
                //删除、修改、执行
                val llButton = holder.getView<LinearLayout>(R.id.ll_button)
                //执行状态
                val stateCardView = holder.getView<CardView>(R.id.cv_state)
                //已执行
                if (t.isExe) {
                    //按钮区域
                    llButton.visibility = View.GONE
                    //状态(已执行,已执行非按时执行过期, 未执行过期、未执行未过期)
                    holder.setFakeBoldText(R.id.tv_state, "已执行")
                    //执行服务医生
                    holder.setText(R.id.tv_execution_doc_name, t.exeDocName)
                    //执行时间
                    holder.setText(R.id.tv_execution_time, t.exeTime)
                    //执行服务医生姓名区域
                    val llExecutionDocName = holder.getView<View>(R.id.ll_execution_doc_name)
                    // Rows are recycled, so each branch sets every visibility and colour itself.
                    // Otherwise an executed row could inherit buttons or hidden sections from an
                    // unexecuted one.
                    llExecutionDocName.visibility = View.VISIBLE
                    //执行时间区域
                    val llExecutionTime = holder.getView<View>(R.id.ll_execution_time)
                    llExecutionTime.visibility = View.VISIBLE

                    // The badge background and the plan-time colour are also reset in each branch
                    // for the same recycling reason.
                    stateCardView.background = getDrawableR(R.drawable.bg_item_tv_48bb45)
                    holder.setTextColor(R.id.tv_execution_plan_time, getColorR(R.color.app_text))
                } else {
                    //按钮区域
                    llButton.visibility = View.VISIBLE
                    //删除
                    holder.getView<BorderTextView>(R.id.btv_delete).setOnClickListener(View.OnClickListener {
                        //手输删除原因
                        val input = EditText(this@ExecutionProjectPlanActivity)
                        input.hint = "100字以内"
                        // LengthFilter stops typing after 100 characters, which matches the hint.
                        input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                        // The dialog cannot be dismissed by back or an outside tap. Confirm passes
                        // the trimmed text and the position captured at bind time to deletePlan,
                        // which rejects an empty reason.
                        AlertDialog.Builder(this@ExecutionProjectPlanActivity).setCancelable(false)
                                .setTitle("请输入删除原因：").setView(input)
                                .setPositiveButton(R.string.button_positive
                                ) { di, i -> deletePlan(t, position, input.text.toString().trim()) }
                                .setNegativeButton(R.string.button_cancel, null).show()
                    })
                    //更新
                    holder.getView<BorderTextView>(R.id.btv_update).setOnClickListener(View.OnClickListener {
                        // Opens the edit screen for this plan. The !! calls throw if the name
                        // extras were missing, and the plan id is passed as a string built by
                        // concatenation.
                        AddExecutionPlanActivity.startEdit(this@ExecutionProjectPlanActivity, cotainsName!!, name!!,
                                "" + t.planId, t.planTime, t.remark)
                    })
                    //执行
                    holder.getView<BorderTextView>(R.id.btv_execution).setOnClickListener(View.OnClickListener {
                        // Execution is linked to this plan by its id, also passed as a string.
                        startH5OrExeActivity("" + t.planId)
                    })
                    //执行服务医生姓名区域
                    val llExecutionDocName = holder.getView<View>(R.id.ll_execution_doc_name)
                    // Executed-only sections are hidden for pending rows.
                    llExecutionDocName.visibility = View.GONE
                    //执行时间区域
                    val llExecutionTime = holder.getView<View>(R.id.ll_execution_time)
                    llExecutionTime.visibility = View.GONE

                    //过期
                    if (!DateUtils.isAfterDate(t.planTime, UserSession.serverTime, "yyyy-MM-dd HH:mm")) {//过期了
                        //状态(已执行,已执行非按时执行, 未执行过期、未执行未过期)
                        holder.setFakeBoldText(R.id.tv_state, "已超时")

                        stateCardView.background = getDrawableR(R.drawable.bg_item_tv_d3c201)
                        holder.setTextColor(R.id.tv_execution_plan_time, getColorR(R.color.colorRedAlpha80))
                    } else {
                        //状态(已执行,已执行非按时执行, 未执行过期、未执行未过期)
                        holder.setFakeBoldText(R.id.tv_state, "未执行")

                        stateCardView.background = getDrawableR(R.drawable.bg_item_tv_red_fa3c55)
                        holder.setTextColor(R.id.tv_execution_plan_time, getColorR(R.color.app_text))
                    }
                }
            }
        }
        // The wrapper adds a footer row under the plan rows, and the RecyclerView is given the
        // wrapper rather than the inner adapter.
        mLoadMoreWrapper = LoadMoreWrapper(mAdapter)
        // Inflated against the content root only for its layout params; false keeps it detached so
        // the wrapper can place it.
        val mLoadMoreView = LayoutInflater.from(this).inflate(
                R.layout.default_loading, findViewById<ViewGroup>(android.R.id.content), false)
        // The footer's text and spinner are kept so setNoMoreData, showHintText and the loaders
        // can switch between spinner and message.
        tvLoadingText = mLoadMoreView.findViewById<TextView>(R.id.loading_text)
        progressBbar = mLoadMoreView.findViewById<ProgressBar>(R.id.progress_bar)
        mLoadMoreWrapper!!.setLoadMoreView(mLoadMoreView)
        // Starts in the loading state. getData calls setLoading(false) after a page that contains
        // rows.
        mLoadMoreWrapper!!.setLoading(true)
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = mLoadMoreWrapper

    }

    override fun initData() {
        // Uses the first element of getCurrentYearInfo as the current year.
        thisYear = DateUtils.getCurrentYearInfo()[0]
        cotainsName = intent.getStringExtra(COTAINS_NAME)
        signId = intent.getStringExtra(SIGN_ID)
        residentId = intent.getStringExtra(RESIDENT_ID)
        itemId = intent.getStringExtra(ITEM_ID)
        containsId = intent.getLongExtra(CONTAINS_ID, 0L)
        packageId = intent.getStringExtra(PACKAGE_ID)
        phlUrl = intent.getStringExtra(PHL_URL)
        paramsKey = intent.getStringExtra(PARAMS_KEY)
        paramsValue = intent.getStringExtra(PARAMS_VALUE)
        // Defaults to true when the extra is absent, which selects the web page branch in
        // startH5OrExeActivity.
        isPhl = intent.getBooleanExtra(IS_PHL, true)
        itemItemContainsId = intent.getLongExtra(ITEM_ITEM_CONTAINS_ID,0)
        name = intent.getStringExtra(NAME)
        sex = intent.getIntExtra(SEX, 0)
        // Falls back to an empty string when no age extra was sent.
        age = intent.getStringExtra(AGE) ?: ""
        idCard = intent.getStringExtra(IDCARD)
        telephone = intent.getStringExtra(TELEPHONE)
        signTime = intent.getStringExtra(SIGN_TIME)
        target = intent.getStringExtra(TARGET)

        // Turns the refresh indicator on before the first load so it is visible. The onFinish
        // callback in getData turns it off.
        srlRefresh.isRefreshing = true
        srlRefresh.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        onRefresh()
    }

    /**
     * Time of the last accepted search tap, used to debounce the search menu item.
     */
    private var clickTime: Long = 0
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.execution_project_plan_main, menu)
        return true
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {

        when (item.itemId) {


            R.id.action_search// 搜索
            -> {
                val currentTimeMillis = System.currentTimeMillis()
                // Opens the search dialog only if more than 1000 ms have passed since the last
                // opening. For example, taps at t and t+600 ms open it once, and a tap at t+1200
                // ms opens it again. This avoids showing the fragment twice on a double tap.
                if (currentTimeMillis - clickTime > 1000) {
                    searchViewFragment!!.show(supportFragmentManager, "SearchViewFragment")
                    clickTime = currentTimeMillis
                }
            }
            // Every argument uses !!, so a missing intent extra throws here.
            R.id.action_add -> AddExecutionPlanActivity.start(this, cotainsName!!, packageId!!, signId!!, residentId!!,
                    itemId!!, containsId, name!!)
        }
        // Returns true for any item, so the click is always treated as handled.
        return true
    }

    private var startTime: String? = null
    private var endTime: String? = null
    private var timeType: Int = 0
    /**
     * Execution-state filter sent as isExe. It starts at 1 and only OnSearchClick changes it.
     */
    private var exeState = 1

    /**
     * Stores the search filters and reloads from offset 0 with a progress dialog. isRefresh is
     * true, so the result replaces the list instead of being appended.
     */
    override fun OnSearchClick(sv: String, svType: Int, startTime: String,
                               endTime: String, timeType: Int, exeState:Int) {

            AppLog.verbose("搜索内容：$sv" + "\n搜索类型：" + svType + "\n开始时间：" + startTime
                    + "\n结束时间：" + endTime + "\n时间类型：" + timeType+"\n执行类型："+exeState)
            this@ExecutionProjectPlanActivity.startTime = startTime
            this@ExecutionProjectPlanActivity.endTime = endTime
            this@ExecutionProjectPlanActivity.timeType = timeType
            this@ExecutionProjectPlanActivity.exeState = exeState
            start = 0
            getData(true, true)
    }

    private var start = 0
    private var isLoading = false

    /**
     * Pull-to-refresh resets the offset and restores the default range, from the fixed start value
     * to 23:59 on the last day of December of thisYear. timeType and exeState keep their last
     * searched values.
     */
    override fun onRefresh() {
        progressBbar!!.visibility = View.VISIBLE
        tvLoadingText!!.setText(R.string.loading_text)
        start = 0
        startTime = "2017-01-01 00:00"
        endTime = thisYear.toString() + "-12-31 23:59"
        getData(false, true)
    }

    override fun onLoadMoreRequested() {
        // Skipped while a refresh is running, so a page request never overlaps a reload that is
        // about to reset the offset.
        if (srlRefresh.isRefreshing) return
        // This branch covers a non-empty list that cannot scroll up. There it shows "no more
        // data" instead of requesting another page.
        if (executionPlanList != null && !executionPlanList!!.isEmpty() && !recyclerview.canScrollVertically(-1)) {
            setNoMoreData(R.string.no_more_data)
            return
        }
        // Requests the next page from the current offset without a dialog. isRefresh is false, so
        // rows are appended.
        progressBbar!!.visibility = View.VISIBLE
        tvLoadingText!!.setText(R.string.loading_text)
        getData(false, false)
    }

    /**
     * Swaps the footer spinner for a message from a string resource and clears isLoading.
     */
    private fun setNoMoreData(@StringRes resid: Int) {
        progressBbar!!.visibility = View.GONE
        tvLoadingText!!.setText(resid)
        isLoading = false
    }

    /**
     * Same as setNoMoreData but takes literal text, used for server error messages.
     */
    private fun showHintText(s: String) {
        progressBbar!!.visibility = View.GONE
        tvLoadingText!!.setText(s)
        isLoading = false
    }

    /**
     * 获取执行计划数据
     */
    fun getData(showDialog: Boolean, isRefresh: Boolean) {
        // Builds one page request with all current filters.
        val request = JsonRequest<ExecutionProjectPlanBean>(ApiConfig.CONTAINS_PLAN_URL, ExecutionProjectPlanBean::class.java)

        // Tagged with TAG so onDestroy can cancel it.
        request.setCancelSign(TAG)
        // The page size is 15 and start is the row offset. After a first page of 15 rows, start is
        // 15, so the next request asks for the rows that follow those.
        request.add("signId", signId).add("packageId", packageId).add("residentId", residentId)
                .add("itemId", itemId).add("containsId", containsId).add("start", start)
                .add("length", 15).add("startTime", startTime).add("endTime", endTime)
                .add("timeType", timeType).add("isExe", exeState)
        val watchedCall = object : HttpCallback<ExecutionProjectPlanBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<ExecutionProjectPlanBean>) {
                val result = response.result
                if (result != null) {
                    if (result.status == 0) {
                        val dataBeanList = result.data
                        if (dataBeanList != null) {

                            if (!dataBeanList.isEmpty()) {
                                // On refresh or search, the old rows are cleared only once a
                                // non-empty page has arrived.
                                if (isRefresh)
                                    executionPlanList!!.clear()
                                executionPlanList!!.addAll(dataBeanList)
                                // The offset tracks how many rows are held. For example, 15 rows
                                // plus a page of 7 gives start = 22.
                                start = executionPlanList!!.size
                                mLoadMoreWrapper!!.setLoading(false)
                                mLoadMoreWrapper!!.notifyDataSetChanged()
                            } else {
                                // An empty page on refresh empties the list so stale rows
                                // disappear. On load-more it only shows the no-more-data text.
                                if (isRefresh) {
                                    executionPlanList!!.clear()
                                    mLoadMoreWrapper!!.notifyDataSetChanged()
                                }
                                setNoMoreData(R.string.no_more_data)
                            }
                        } else {
                            // A success status with null data shows the generic hint message.
                            setNoMoreData(R.string.msg_hint_info3)
                        }
                    } else {
                        // A non-zero status shows the data-error text followed by the server
                        // message.
                        showHintText(getString(R.string.tv_data_error) + "：" + result.message)
                    }
                } else {
                    setNoMoreData(R.string.msg_hint_info3)
                }
            }

            override fun onFailed(what: Int) {
                super.onFailed(what)
                // A network failure shows the same hint as a null result.
                setNoMoreData(R.string.msg_hint_info3)
            }

            override fun onFinish(what: Int) {
                super.onFinish(what)
                // Clears the pull-to-refresh indicator started by initData or by the user's pull.
                srlRefresh.isRefreshing = false
            }
        }
        // Only the search path passes true, which shows a blocking progress dialog. The refresh
        // and load-more paths rely on the footer and the swipe indicator instead.
        if (showDialog)
            CallServer.INSTANCE.add(this, "正在查询...", false, 88, request, watchedCall)
        else
            CallServer.INSTANCE.add(88, request, watchedCall)
    }



    /**
     * 跳转H5页面或者手输执行页面
     *
     * @param planId 计划ID
     */
    private fun startH5OrExeActivity(planId: String) {
        // When isPhl is set, the web page path is taken. Otherwise the manual entry screen opens.
        if (isPhl) {
            //开启服务，定时更新JWToken
            startService(Intent(this, UpdateJWTokenIntentService::class.java))
            //打开PHL通用页面
            val url = UrlBuilder.INSTANCE.setUrl(phlUrl!!)
            // The extra key/value pair is added only when a key was supplied, and then its value
            // must be non-null.
            if (!TextUtils.isEmpty(paramsKey)) {
                url.addParams(paramsKey!!, paramsValue!!)
            }

            // residentId and signId are required here. The model and source values are fixed
            // integers sent on every call.
            url.addParams("residentId", residentId!!)
            url.addParams("signId", signId!!).addInt("model", 0).addInt("source", 1)
            val mUrl = url.build()
            AppLog.verbose(mUrl)
            // idCard and target use !!, so a null value for either throws before the page opens.
            ExecutionWebViewActivity.startExecution(this, mUrl, signId!!, itemItemContainsId, containsId, name!!,
                    sex, age, idCard!!, telephone, signTime, target!!, residentId, planId)
        } else {
            // The manual entry screen receives the same resident context plus the plan id. Its
            // nullable arguments are passed as they are.
            ExeSerCommitActivity.startWithPlan(this, signId, itemItemContainsId, containsId, name, sex, age,
                    idCard, telephone, signTime, false, planId)
        }
    }


    /**
     * 删除服务计划
     * @param dataBean       当前项
     * @param position  位置
     * @param reason    原因
     */
    private fun deletePlan(dataBean: ExecutionProjectPlanBean.DataBean,
                           position: Int, reason: String) {
        // A blank reason, after the trim done by the caller, shows a hint and sends nothing. The
        // dialog has already closed, so the user must tap delete again.
        if (TextUtils.isEmpty(reason)) {
            showHint("请输入删除原因。")
            return
        }
        // Unlike the list request, this one is sent with POST.
        val request = JsonRequest<CommitDateBean>(ApiConfig.DELETE_PLAN_URL, RequestMethod.POST, CommitDateBean::class.java)

        request.setCancelSign(TAG)
        request.add("planId", dataBean.planId)
                .add("deleteReason", reason)
        CallServer.INSTANCE.add(this, "正在删除服务计划...", false, 97, request, object : HttpCallback<CommitDateBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<CommitDateBean>) {
                val result = response.result
                if (result != null) {
                    if (result.status == 0) {
                        ToastUtils.showToastNoContext("删除服务计划成功！")
                        // Removes the row at the position captured when it was bound.
                        executionPlanList?.removeAt(position)
                        mLoadMoreWrapper?.notifyItemRemoved(position)
                        val max = mLoadMoreWrapper?.itemCount ?: -1
                        // Rows after the removed one are re-bound so their captured positions and
                        // alternating colours shift. For example, deleting position 1 of 5 leaves
                        // 4 rows and re-binds positions 1 to 3.
                        if (position < max) {
                            mLoadMoreWrapper?.notifyItemRangeChanged(position, executionPlanList!!.size - position)
                        }

                        // This screen's own subscriber receives the sticky commit_success event
                        // and reloads the list from the server.
                        EventBus.getDefault().postSticky(getString(R.string.commit_success))
                    } else {
                        showHint(if (!TextUtils.isEmpty(result.message))
                            "修改计划失败：" + result.message
                        else
                            "修改计划失败")
                    }
                } else {
                    showHint("修改计划失败")
                }
            }
        })
    }


    /**
     * Because it is sticky, a commit_success string posted while this screen is not registered is
     * still delivered once it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(msg: String) {
        // Only a string equal to commit_success causes a reload. Any other string is ignored.
        if (!TextUtils.isEmpty(msg)) {
            //当前信息
            if (msg == getString(R.string.commit_success)) {
                // Removing the sticky event stops it from being delivered again on the next
                // registration.
                EventBus.getDefault().removeStickyEvent(msg)
                onRefresh()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every request tagged with TAG, from getData or deletePlan, so their callbacks do
        // not run against destroyed views.
        CallServer.INSTANCE.cancelBySign(TAG)
    }
}
