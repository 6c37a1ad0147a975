/*
 * Lists the current user's locally saved visit records from the VisitRecord table and lets the
 * user select not-uploaded rows and post them to the server. Filters are upload state, form group,
 * a date range and an optional name or card-number search. onRefresh loads the first page on a
 * background thread and swaps it into visitRecords on the main thread, and loadMoreData appends
 * 50-row pages from the offset kept in start. Each refresh bumps loadGen, so a result from an
 * older query is dropped when it arrives. Selection lives in each record's isCheck and in count
 * and flag, which the menu, item clicks and refresh keep in step with the upload button bt_sc.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.pubhealth

import android.content.Intent
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import unnamed.DatePickDialog
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.ExeSerParBean
import com.ixrerix.familydoctor.doc.bean.VisitRecord
import com.ixrerix.familydoctor.doc.dao.VisitRecordDao
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.LoadMoreWrapper
import com.ixrerix.familydoctor.doc.widget.searchview.transfer.SearchResidentFragment
import kotlinx.android.synthetic.main.activity_view_data.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import unnamed.AppLog
import unnamed.BeanFactory
import unnamed.CallServer
import unnamed.DateUtils
import unnamed.DropdownAdapter
import unnamed.ApiConfig
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.JsonRequest
import unnamed.OnDropdownItemClickListener
import unnamed.OnSearchClickListener2
import unnamed.SnackbarUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.OnSureListener
import unnamed.DatePickType

/**
 * The activity is its own refresh, toolbar-menu, search and load-more listener, and setListener
 * registers it for each of these.
 */
class ViewDataActivity : BaseActivity(),
        SwipeRefreshLayout.OnRefreshListener,
        Toolbar.OnMenuItemClickListener,
        OnSearchClickListener2,
        LoadMoreWrapper.OnLoadMoreListener {

    /**
     * loadMoreView is the footer given to mLoadMoreWrapper. loadingText and progressBar are its
     * children, switched between the loading state and the no-more-data text by
     * onLoadMoreRequested and showLoadingStatus.
     */
    private var loadingText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var loadMoreView: View? = null
    /**
     * Both dates are yyyy-MM-dd strings bound into every query. startTimeDate is a strict lower
     * bound on commitTime, and endTimeDate is compared with the first ten characters of
     * commitTime, so the whole end day is included. initDropdownMenus sets their defaults and the
     * date dialogs change them.
     */
    private var startTimeDate: String? = null
    private var endTimeDate: String? = null
    /**
     * thisYear and account are elements 0 and 1 of DateUtils.getCurrentYearInfo(). thisYear builds
     * the default end date, and account is passed to the dialog's setYearRange.
     */
    private var thisYear: Int? = null
    private var account: Int = 0
    /**
     * Set by OnSearchClick. For search types 0 and 1, the background part of onRefresh sets it
     * back to null after both a hit and a miss, so the next refresh lists all records again.
     */
    private var searchKey: String? = null
    /**
     * Search type from the search fragment: 0 matches residentName with LIKE '%key%', and 1
     * matches cardNo exactly.
     */
    private var type: Int = 0
    /**
     * Time in milliseconds when the search dialog was last opened, used by the one-second guard in
     * onMenuItemClick.
     */
    private var clickTime: Long = 0
    /**
     * Rows shown by mAdapter. After initView the list is never reassigned; refresh clears and
     * refills it, and load-more appends to it.
     */
    private var visitRecords: ArrayList<VisitRecord> ?= null

    /**
     * 0 未上传
     * 1 已上传
     */
    private var isUpload = 0
    /**
     * 起始位置
     */
    private var start: Int = 0
    /**
     * Number of selected records, shown as the numerator on bt_sc.
     */
    private var count = 0
    /**
     * True when all loaded records are selected. The select-all menu item checks it to decide
     * whether to select or clear everything.
     */
    private var flag = false
    /**
     * Index picked in the group dropdown. 0 means every group; any other value is matched against
     * the position column.
     */
    private var pos: Int = 0
    /**
     * Denominator on bt_sc. A plain listing counts the user's rows, or the user's rows in group
     * pos. A successful search uses the number of matches.
     */
    private var allCount: String ?= null
    /**
     * True from a load-more request until its page is handled or no more data is shown. While it
     * is set, item clicks only show a wait hint.
     */
    private var isLoading = false
    /**
     * Whether the shown list came from a search. Search results arrive unpaged, so load-more stops
     * at once while this is set.
     */
    private var searchLoaded = false
    /**
     * Generation counter. Example: a load-more starts while loadGen is 2, then a refresh raises it
     * to 3; when the page returns, 2 ≠ 3, so the page is dropped.
     */
    private var loadGen = 0
    /**
     * Dropdown labels. A label's index is the value stored in pos and compared with the position
     * column.
     */
    private var groupNames: ArrayList<String>? = null

    /**
     * mAdapter binds rows and gets the item listeners. mLoadMoreWrapper wraps it with the footer,
     * is the RecyclerView's adapter, and receives every notifyDataSetChanged.
     */
    private var mAdapter: CommonAdapter<VisitRecord>? = null
    private var mLoadMoreWrapper: LoadMoreWrapper<VisitRecord>? = null
    private var searchView: SearchResidentFragment? = null


    override fun getLayoutResID(): Int {
        return R.layout.activity_view_data
    }

    /**
     * setListener and onRefresh use searchView, mAdapter and mLoadMoreWrapper with !!, so these
     * objects must be built here first.
     */
    override fun initView() {
        val yearInfo = DateUtils.getCurrentYearInfo()
        thisYear = yearInfo[0]
        account = yearInfo[1]
        // Created once and reused each time the search menu item opens it.
        searchView = SearchResidentFragment.newInstance(true)
        //初始化筛选控件
        initDropdownMenus()
        visitRecords = ArrayList<VisitRecord>()
        mAdapter = object : CommonAdapter<VisitRecord>(this,R.layout.item_view_data,visitRecords){
            override fun convert(holder: ViewHolder, t: VisitRecord, position: Int) {
                bindRecord(holder,t,position)
            }

            // Checkbox state is read from visitRecords at position, while the text fields come
            // from t.
            protected fun bindRecord(holder: ViewHolder, t: VisitRecord, position: Int) {
                val record = visitRecords!![position]
                val llViewItem = holder.getView<LinearLayout>(R.id.ll_view_item)
                // Rows alternate two backgrounds by parity: positions 0 and 2 get the first, and 1
                // and 3 get the second.
                if (position % 2 == 0) {
                    llViewItem.background = getDrawableR(R.drawable.sign_list_view_touch_bg_e9e9e9)
                } else {//设置隔行变色
                    llViewItem.background = getDrawableR(R.drawable.sign_list_view_touch_bg_cae6fe)
                }
                // The checkbox text is a single space, and the box is shown only for checked
                // records, so unchecked rows show no box.
                holder.setText(R.id.ck_box," ")
                holder.setVisible(R.id.ck_box,record.isCheck)
                holder.setChecked(R.id.ck_box,record.isCheck)
                var name = t.residentName
                name = checkString(name)
                holder.setText(R.id.tv_resident_name,name)
                var commitTime = t.commitTime
                commitTime = checkString(commitTime)
                holder.setText(R.id.tv_commit_time,commitTime)
                val cardNo = t.cardNo
                // The card number is written when present and cleared otherwise. Name, time and
                // address fall back to the error text when empty.
                if(cardNo!=null){
                    holder.setText(R.id.tv_cardNo,checkString(cardNo))
                }else{
                    holder.setText(R.id.tv_cardNo,"")
                }
                var area = t.addr
                area = checkString(area)
                holder.setText(R.id.tv_area,area)
            }
            // Returns s unchanged unless TextUtils reports it empty, in which case it returns the
            // error text.
            private fun checkString(s: String): String{
                return if (!TextUtils.isEmpty(s)) s
                else "数据错误"
            }
        }
        mLoadMoreWrapper = LoadMoreWrapper<VisitRecord>(mAdapter)
        // Inflated with the content view as parent so layout params resolve, but not attached to
        // it; the wrapper places it as the footer.
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.default_loading,
                findViewById(android.R.id.content) as ViewGroup, false)
        loadingText = loadMoreView!!.findViewById(R.id.loading_text) as TextView
        progressBar = loadMoreView!!.findViewById(R.id.progress_bar) as ProgressBar
        mLoadMoreWrapper!!.setLoadMoreView(loadMoreView)
        // Set to true here, and set to false after each refresh and after each non-empty page.
        mLoadMoreWrapper!!.setLoading(true)

        mRecyclerview.layoutManager = LinearLayoutManager(this)
        mRecyclerview.adapter = mLoadMoreWrapper
    }

    override fun initTitleBar() {
        super.initToolbar()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.view_data_main, menu)
        return true
    }

    /**
     * Returns true for every item id, including ids no branch handles.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.action_search -> {
                //过滤连续点击
                val currentTime = System.currentTimeMillis()
                // Example: taps at 0 ms and 600 ms open the dialog once, since 600 is not over
                // 1000. A tap at 1200 ms opens it again.
                if (currentTime - clickTime > 1000) {
                    searchView!!.show(supportFragmentManager, "SearchResidentFragment")
                    clickTime = currentTime
                }
            }
            R.id.it_add -> {
                // Retargets the activity's own launch intent, with any extras it carries, to
                // HtmlListActivity instead of building a new one.
                intent.setClass(this@ViewDataActivity,HtmlListActivity::class.java)
                startActivity(intent)
            }
            R.id.it_qx -> {
                count = visitRecords!!.size
                // Select-all does nothing when no rows are loaded or when uploaded records are
                // shown.
                if (count == 0 || isUpload != 0) {

                } else {
                    // The first press checks every loaded row and shows, for example, "50/120" on
                    // bt_sc. The next press unchecks them, zeroes count and hides the button.
                    if (!flag) {
                        for(record:VisitRecord in visitRecords!!){
                            record.isCheck = true
                        }
                        mLoadMoreWrapper!!.notifyDataSetChanged()
                        bt_sc.visibility = View.VISIBLE
                        bt_sc.text = getString(R.string.select_up, count.toString() + "/" + allCount)
                        flag = true
                    } else {
                        count = 0
                        for(record:VisitRecord in visitRecords!!){
                            record.isCheck = false
                        }
                        bt_sc.visibility = View.GONE
                        mLoadMoreWrapper!!.notifyDataSetChanged()
                        flag = false
                    }
                }
            }
        }
        return true
    }

    /**
     * Wires every view and adapter callback. It relies on objects created in initView.
     */
    override fun setListener() {
        common_toolbar.setOnMenuItemClickListener(this)
        if (searchView != null){
            searchView!!.setOnSearchClickListener(this)
        }
        start_time.setOnClickListener {
            showSelectDate(R.id.start_time,startTimeDate)
        }
        end_time.setOnClickListener {
            showSelectDate(R.id.end_time,endTimeDate)
        }
        //上报
        bt_sc.setOnClickListener {
            val request = JsonRequest(ApiConfig.ERROR_COMMIT_URL,
                    RequestMethod.POST, ExeSerParBean::class.java)
            request.cancelSign = TAG
            request.connectTimeout = 10000

            // Keeps the checked records themselves, so the callback updates exactly these objects
            // even if visitRecords is refilled before the reply.
            val uploaded = ArrayList<VisitRecord>()
            // Each checked record adds its own type, uid, data and url values to the same request,
            // so two checked rows put each key in the request twice.
            for(record:VisitRecord in visitRecords!!){
                if (record.isCheck){
                    uploaded.add(record)
                    request.add("type",0)
                    request.add("uid", UserSession.uid)
                    request.add("data", record.data)
                    request.add("url",ApiConfig.ERROR_COMMIT_URL)
                }
            }
            // The records are marked uploaded only when the server reports a status of 0, which
            // is the only status reported as success.
            CallServer.INSTANCE.add(87, request, object : HttpCallback<ExeSerParBean>() {
                override fun onSucceed(what: Int, response: HttpResponse<ExeSerParBean>) {
                    val parBean = response.result
                    when (parBean!!.status) {
                        0 -> {
                            for (record: VisitRecord in uploaded) {
                                // The record is marked uploaded in memory and in the table, keyed by _id.
                                record.isUpload = 1
                                // A copy carrying isUpload = 1 is written over the row with the
                                // same _id.
                                val visitRecord = VisitRecord(record._id, record.uid, record.data, record.residentName,
                                        record.cardNo, record.addr, record.isUpload, record.commitTime, record.target, record.params, record.position)
                                var isOk = false
                                // The callback runs on the main thread, so runOnUiThread
                                // executes this update at once, and isOk is set before it is read below.
                                runOnUiThread {
                                    if (BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).update(visitRecord, "_id", record._id)){
                                        isOk = true
                                    }
                                }
                                // One toast per uploaded record, then a single hint after the
                                // loop.
                                if (isOk) {
                                    ToastUtils.showToastNoContext("已上传！")
                                    mLoadMoreWrapper!!.notifyDataSetChanged()
                                } else {
                                    ToastUtils.showToastNoContext("未上传！")
                                }
                            }
                            showHint("上传成功!")
                        }
                        else -> showHint("上传失败!")
                    }
                }
            })
        }
        mAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{

            // The tap toggles the row's checkbox based on its current state, and keeps
            // record.isCheck and count in step with it.
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val record = visitRecords!![position]
                if (!isLoading) {
                    // Selection is allowed only while not-uploaded records are listed; taps on
                    // uploaded rows do nothing.
                    if (isUpload == 0) {
                        val cb = holder!!.itemView.findViewById(R.id.ck_box) as CheckBox
                        if (!cb.isChecked) {
                            holder.itemView.findViewById<View>(R.id.ck_box).visibility = View.VISIBLE
                            record.isCheck = true
                            (holder.itemView.findViewById(R.id.ck_box) as CheckBox).isChecked = record.isCheck
                            bt_sc.visibility = View.VISIBLE
                            count += 1
                        } else {
                            holder.itemView.findViewById<View>(R.id.ck_box).visibility = View.GONE
                            record.isCheck = false
                            (holder.itemView.findViewById(R.id.ck_box) as CheckBox).isChecked = record.isCheck
                            count -= 1
                        }
                        // Example with 50 rows loaded: count 50 sets flag and shows "50/allCount".
                        // At count 49 the text is "49/allCount" in the all-groups view, or "49/50"
                        // when a group is picked.
                        if (count == 0) {
                            flag = false
                            bt_sc.visibility = View.GONE
                        } else if (count == visitRecords!!.size) {
                            flag = true
                            bt_sc.text = getString(R.string.select_up, count.toString() + "/" + allCount)
                        } else {
                            flag = false
                            bt_sc.visibility = View.VISIBLE
                            // With all groups the denominator is allCount; with one group it is
                            // the number of rows loaded.
                            if (pos==0) {
                                bt_sc.text = getString(R.string.select_up, count.toString() + "/" + allCount)
                            }else{
                                bt_sc.text = getString(R.string.select_up, count.toString() + "/" + visitRecords!!.size)
                            }
                        }
                    }
                } else {
                    showHint("正在加载数据，请稍后")
                }
            }

            // For not-uploaded rows only, offers delete, which needs a second confirmation, or
            // edit in UpdateInfoActivity. The long press is always consumed.
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                val visitRecord = visitRecords!![position]
                if (isUpload == 0) {
                    AlertDialog.Builder(this@ViewDataActivity)
                            .setMessage("请选择要执行的操作！")
                            .setPositiveButton("删除") { _, _ ->

                                AlertDialog.Builder(this@ViewDataActivity)
                                        .setTitle("提醒！")
                                        .setMessage("确认删除此条记录？")
                                        .setPositiveButton("确定") { _, _ ->
                                            runOnUiThread { BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).deleteById(visitRecord._id, "_id") }
                                            // Dialog button callbacks run on the main thread, so
                                            // the delete above has already run when the toast
                                            // shows and onRefresh reloads without the row.
                                            ToastUtils.debugMessage(APP.context, "删除成功！")
                                            onRefresh()
                                        }.setNegativeButton("取消", null).show()
                            }
                            .setNegativeButton("修改") { _, _ ->
                                val intent = Intent(this@ViewDataActivity, UpdateInfoActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                intent.putExtra("bean", visitRecord)
                                // UpdateInfoActivity receives the record as "bean".
                                // onActivityResult reloads when that activity returns result code
                                // 1.
                                startActivityForResult(intent, 1)
                            }.show()
                }
                return true
            }

        })
        srl_refresh.setOnRefreshListener(this)
        mLoadMoreWrapper!!.setOnLoadMoreListener(this)
        // When scrolling stops, the back-to-top button shows once the last visible position passes
        // 10 (for example 11) and hides again at 10 or below.
        mRecyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager){
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    if (lastVisibleItem>10){
                        if (faButton.visibility==View.INVISIBLE){//上滑，显示按钮
                            faButton.visibility = View.VISIBLE
                        }
                    }else{
                        if (faButton.visibility==View.VISIBLE){//在最上面，隐藏按钮
                            faButton.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        })
        // Jumps to the top and hides the button until a later scroll passes position 10 again.
        faButton.setOnClickListener {
            mRecyclerview.scrollToPosition(0)
            faButton.visibility = View.INVISIBLE
        }
    }
    //初始时段
    var pickTimeDialogStart: DatePickDialog? = null
    //结束时段
    var pickTimeDialogEnd: DatePickDialog? = null
    /**
     * 显示时段选择对话框
     */
    private fun showSelectDate(viewId: Int, time: String?) {
        // Parses the field's current date. An empty or unparsable value shows the error snackbar
        // and opens no dialog.
        if (TextUtils.isEmpty(time)) {
            SnackbarUtils.showLongSnackbar(srl_refresh, "数据错误")
            return
        }
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date: Date
        try {
            date = format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            SnackbarUtils.showLongSnackbar(srl_refresh, "数据错误")
            return
        }

        // Each field keeps its own dialog in the matching property, so reopening a field shows the
        // same dialog again.
        when (viewId) {
            R.id.start_time -> {
                val startDialog = showSelectDate(pickTimeDialogStart, viewId, date, getString(R.string.start_time))
                this.pickTimeDialogStart = startDialog
            }
            R.id.end_time -> {
                val endDialog = showSelectDate(pickTimeDialogEnd, viewId, date, getString(R.string.end_time))
                this.pickTimeDialogEnd = endDialog
            }
        }
    }

    /**
     * 显示时段选择对话框
     */
    private fun showSelectDate(pickTimeDialog: DatePickDialog?, viewId: Int, date: Date, title: String): DatePickDialog? {
        // The dialog is built only on the first call for a field. Later calls only set the title
        // and show it, so the start date and the captured viewId stay as they were first set.
        var dialog = pickTimeDialog
        if (dialog == null) {
            dialog = DatePickDialog(this)
            //设置上下年分限制
            dialog!!.setStartDate(date)
            dialog.setYearRange(account, 3, true)
            //设置类型
            dialog.setType(DatePickType.TYPE_YMD)
            dialog.setCancelable(false)
            //设置选择回调
            dialog.setOnSureListener(object : OnSureListener {
                override fun onSure(date: Date) {
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val time = format.format(date)
                    // The picked date is paired with the other bound in start-then-end order and
                    // passed to DateUtils.diffMillisByDay. A result of 0 or less is accepted; any
                    // other result keeps the old date and shows the start-after-end message.
                    val tempTime = if (viewId == R.id.start_time)
                        DateUtils.diffMillisByDay(time, endTimeDate)
                    else
                        DateUtils.diffMillisByDay(startTimeDate, time)
                    if (tempTime <= 0) {
                        when (viewId) {
                            R.id.start_time -> {
                                startTimeDate = time
                                start_time.text = startTimeDate
                            }
                            R.id.end_time -> {
                                endTimeDate = time
                                end_time.text = endTimeDate
                            }
                        }
                    } else {
                        val message = getString(R.string.msg_start_time_greater_than_end)
                        SnackbarUtils.showLongSnackbar(srl_refresh, message)
                    }
                    // Runs whether or not the date was accepted, so a rejected pick still reloads
                    // with the unchanged range.
                    onRefresh()
                }
            })
        }
        dialog.setTitle(title)
        if (!dialog.isShowing) {
            dialog.show()
        }
        return dialog
    }

    /**
     * The first load uses the default dates, not-uploaded state and all groups.
     */
    override fun initData() {
        onRefresh()
    }
    /**
     * Any request whose result code is 1 triggers a reload, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode==1) onRefresh()
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * 搜索
     */
    override fun OnSearchClick(keyword: String?, type: Int) {
        this.searchKey = keyword
        this.type = type
        AppLog.verbose("$keyword-->$type")
        onRefresh()
    }
    /**
     * Reloads only for the one message text compared below. Every delivery then removes any sticky
     * event equal to that text, so a repost is needed to trigger it again.
     */
    @Subscribe
    fun onMessageEvent(msg: String){
        if (!TextUtils.isEmpty(msg) && msg=="提交成功"){
            onRefresh()
        }
        EventBus.getDefault().removeStickyEvent("提交成功")
    }
    /**
     * Replaces the list with the first page, or with all matches when a search is pending. It also
     * clears the selection state and hides bt_sc.
     */
    override fun onRefresh() {
        srl_refresh.isRefreshing = true
        srl_refresh.measure(0, 0)
        flag = false
        bt_sc.visibility = View.GONE
        var list_temp : List<VisitRecord> = emptyList()
        // gen tags this load. searching is read here on the main thread because the background
        // block sets searchKey back to null.
        val gen = ++loadGen
        val searching = searchKey != null
        //后台操作数据库
        doAsync {

            //根据按姓名或身份证查询或查询全部
            if (searchKey == null) {
                // A listing returns at most 50 rows, newest commitTime first. allCount counts all
                // of the user's rows, or those in group pos, with no upload-state or date filter.
                if (pos == 0) {
                    // The first page holds at most 50 rows, newest commitTime first. The start
                    // bound is strict, and the end bound takes in the whole end day.
                    list_temp = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).findPart1("select * from VisitRecord where uid=? and isUpload=? and commitTime >? and substr(commitTime,1,10) <=? order by commitTime desc limit 0,50", arrayOf(UserSession.uid, isUpload.toString(), startTimeDate, endTimeDate))
                    allCount = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).getCount("select count(*) from VisitRecord where uid=?", arrayOf(UserSession.uid)).toString()
                } else {
                    list_temp = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).findPart1("select * from VisitRecord where uid=? and isUpload=? and position=? and commitTime >? and substr(commitTime,1,10) <=? order by commitTime desc limit 0,50", arrayOf(UserSession.uid, isUpload.toString(), pos.toString() + "", startTimeDate, endTimeDate))
                    allCount = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).getCount("select count(*) from VisitRecord where uid=? and position=?", arrayOf(UserSession.uid, pos.toString() + "")).toString()
                }
            } else {
                //根据搜索
                var foundCount: String? = null
                // Search queries have no LIMIT or ORDER BY, so all matches arrive at once. The
                // count query uses the same filters, so allCount equals the number of rows shown.
                when {
                    type == 0 -> {
                        if (pos == 0) {
                            list_temp = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).findPart1("select * from VisitRecord where uid=? and isUpload=? and residentName like ? and commitTime >? and substr(commitTime,1,10) <=?", arrayOf(UserSession.uid, isUpload.toString(), "%$searchKey%", startTimeDate, endTimeDate))
                            foundCount = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).getCount("select count(*) from VisitRecord where uid=? and isUpload=? and residentName like ? and commitTime >? and substr(commitTime,1,10) <=?", arrayOf(UserSession.uid, isUpload.toString(), "%$searchKey%", startTimeDate, endTimeDate)).toString()
                        } else {
                            list_temp = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).findPart1("select * from VisitRecord where uid=? and isUpload=? and residentName like ? and position=? and commitTime >? and substr(commitTime,1,10) <=?", arrayOf(UserSession.uid, isUpload.toString(), "%$searchKey%", pos.toString() + "", startTimeDate, endTimeDate))
                            foundCount = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).getCount("select count(*) from VisitRecord where uid=? and isUpload=? and residentName like ? and position=? and commitTime >? and substr(commitTime,1,10) <=?", arrayOf(UserSession.uid, isUpload.toString(), "%$searchKey%", pos.toString() + "", startTimeDate, endTimeDate)).toString()
                        }
                        // On a miss, the hint is shown and the method returns before the list is
                        // touched, so the previous rows stay visible. searchKey is still cleared.
                        if (list_temp.isEmpty()) {
                            val hint = "未查找到该人员信息：${searchKey!!}"
                            uiThread {
                                showHint(hint)
                                srl_refresh.isRefreshing = false
                            }
                            searchKey = null
                            return@doAsync
                        } else {
                            allCount = foundCount
                            searchKey = null
                        }
                    }
                    type == 1 -> {
                        if (pos == 0) {
                            list_temp = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).findPart1("select * from VisitRecord where uid=? and isUpload=? and cardNo=? and commitTime >? and substr(commitTime,1,10) <=?", arrayOf(UserSession.uid, isUpload.toString(), searchKey, startTimeDate, endTimeDate))
                            foundCount = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).getCount("select count(*) from VisitRecord where uid=? and isUpload=? and cardNo=? and commitTime >? and substr(commitTime,1,10) <=?", arrayOf(UserSession.uid, isUpload.toString(), searchKey, startTimeDate, endTimeDate)).toString()
                        } else {
                            list_temp = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).findPart1("select * from VisitRecord where uid=? and isUpload=? and cardNo=? and position=? and commitTime >? and substr(commitTime,1,10) <=?", arrayOf(UserSession.uid, isUpload.toString(), searchKey, pos.toString() + "", startTimeDate, endTimeDate))
                            foundCount = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).getCount("select count(*) from VisitRecord where uid=? and isUpload=? and cardNo=? and position=? and commitTime >? and substr(commitTime,1,10) <=?", arrayOf(UserSession.uid, isUpload.toString(), searchKey, pos.toString() + "", startTimeDate, endTimeDate)).toString()
                        }
                        if (list_temp.isEmpty()) {
                            val hint = "未查找到该人员信息：${searchKey!!}"
                            uiThread {
                                showHint(hint)
                                srl_refresh.isRefreshing = false
                            }
                            searchKey = null
                            return@doAsync
                        } else {
                            allCount = foundCount
                            searchKey = null
                        }
                    }
                }

            }
            val finalTemp = list_temp
            // check stays 0, so every successful refresh resets count to zero and unchecks all
            // rows.
            var check = 0
            //在主线程中更新UI
            uiThread {
                val records = visitRecords
                // Only the most recent refresh is applied; an older one that finishes late is
                // ignored.
                if (records != null && gen == loadGen) {
                    // The next page starts after the rows loaded here. Example: 50 rows set start
                    // to 50, so load-more asks for LIMIT 50,50.
                    start = finalTemp.size
                    searchLoaded = searching
                    records.clear()
                    records.addAll(finalTemp)

                    count = check
                    for(record:VisitRecord in records){
                        record.isCheck = false
                    }
                    srl_refresh.isRefreshing = false
                    mLoadMoreWrapper!!.setLoading(false)
                    mLoadMoreWrapper!!.notifyDataSetChanged()
                }
            }
        }
    }
    /**
     * When no refresh is running, rows exist and the list cannot scroll up, the footer shows no
     * more data and nothing is queried. Example: a short list that fits the screen and sits at its
     * top.
     */
    override fun onLoadMoreRequested() {
        if (!srl_refresh.isRefreshing && visitRecords!=null
                && visitRecords!!.isNotEmpty()
                && !mRecyclerview.canScrollVertically(-1)) {
            showLoadingStatus(R.string.no_more_data)
            return
        }
        isLoading = true
        progressBar!!.visibility = View.VISIBLE
        loadingText!!.setText(R.string.loading_text)
        loadMoreData()
    }
    /**
     * 加载更多数据
     */
    private fun loadMoreData() {
        // Later pages filter only by upload state, group and date range. Search results are
        // loaded whole on refresh, so no further page follows them.
        if (searchLoaded) {
            showLoadingStatus(R.string.no_more_data)
            return
        }
        // offset and gen are read here on the main thread, before the background query starts.
        val offset = start
        val gen = loadGen
        doAsync {
            var temp : List<VisitRecord> =ArrayList()
            if (pos == 0) {
                // Same filters and order as the first page. Example: offset 50 returns rows 51 to
                // 100.
                temp = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).findPart1("select * from VisitRecord where uid=? and isUpload=? and commitTime >? and substr(commitTime,1,10) <=? order by commitTime desc limit ?,50", arrayOf(UserSession.uid, isUpload.toString(), startTimeDate, endTimeDate, offset.toString() + ""))
            } else {
                temp = BeanFactory.getInstance(VisitRecordDao::class.java, APP.context).findPart1("select * from VisitRecord where uid=? and isUpload=? and position=? and commitTime >? and substr(commitTime,1,10) <=? order by commitTime desc limit ?,50", arrayOf(UserSession.uid, isUpload.toString(), pos.toString(), startTimeDate, endTimeDate, offset.toString() + ""))
            }
            val finalTemp = temp
            uiThread {
                val records = visitRecords
                // A page from a query made before the latest refresh is dropped, and only
                // isLoading is cleared.
                if (gen != loadGen) {
                    isLoading = false
                } else if (records != null) {
                    if (!finalTemp.isEmpty()) {
                        records.addAll(finalTemp)
                        isLoading = false
                        srl_refresh.isRefreshing = false
                        flag = false
                        mLoadMoreWrapper!!.setLoading(false)
                        mLoadMoreWrapper!!.notifyDataSetChanged()
                        // Advances the offset. Example: 50 plus a page of 30 gives 80.
                        start += finalTemp.size
                    } else {
                        // An empty page ends paging and shows the no-more-data footer.
                        showLoadingStatus(R.string.no_more_data)
                    }
                }
            }
        }
    }
    /**
     * 初始化下拉菜单
     */
    private fun initDropdownMenus() {
        // The order matters: the index of each label becomes pos and is compared with the position
        // column. Index 0 means no group filter.
        groupNames = ArrayList()
        (groupNames as ArrayList<String>).add("全部")
        (groupNames as ArrayList<String>).add("第1次产前检查服务记录表")
        (groupNames as ArrayList<String>).add("第2次产前随访服务记录表")
        (groupNames as ArrayList<String>).add("第3次产前随访服务记录表")
        (groupNames as ArrayList<String>).add("第4次产前随访服务记录表")
        (groupNames as ArrayList<String>).add("第5次产前随访服务记录表")
        (groupNames as ArrayList<String>).add("1月龄儿童健康检查记录表")
        (groupNames as ArrayList<String>).add("3月龄儿童健康检查记录表")
        (groupNames as ArrayList<String>).add("6月龄儿童健康检查记录表")
        (groupNames as ArrayList<String>).add("8月龄儿童健康检查记录表")
        (groupNames as ArrayList<String>).add("12月龄儿童健康检查记录表")
        (groupNames as ArrayList<String>).add("18月龄儿童健康检查记录表")
        (groupNames as ArrayList<String>).add("24月龄儿童健康检查记录表")
        (groupNames as ArrayList<String>).add("30月龄儿童健康检查记录表")
        (groupNames as ArrayList<String>).add("3岁儿童健康检查记录表")
        (groupNames as ArrayList<String>).add("4岁儿童健康检查记录表")
        (groupNames as ArrayList<String>).add("5岁儿童健康检查记录表")
        (groupNames as ArrayList<String>).add("6岁儿童健康检查记录表")
        (groupNames as ArrayList<String>).add("6~36月龄儿童中医药健康管理服务")
        (groupNames as ArrayList<String>).add("2型糖尿病患者健康管理服务规范")
        (groupNames as ArrayList<String>).add("老年人中医药健康管理服务记录表")
        (groupNames as ArrayList<String>).add("健康教育活动记录表")
        (groupNames as ArrayList<String>).add("高血压患者随访服务记录表")
        (groupNames as ArrayList<String>).add("严重精神障碍患者随访服务记录表")
        (groupNames as ArrayList<String>).add("严重精神障碍患者个人信息补充表")
        (groupNames as ArrayList<String>).add("新生儿家庭访视记录表")
        (groupNames as ArrayList<String>).add("产后42天健康检查记录表")
        (groupNames as ArrayList<String>).add("产后访视记录表")
        (groupNames as ArrayList<String>).add("老年人生活自理能力评估表")
        (groupNames as ArrayList<String>).add("肺结核患者第一次入户随访记录表")
        (groupNames as ArrayList<String>).add("肺结核患者随访服务记录表")
        // The upload dropdown has two entries. Index 0 sets isUpload to 0 and index 1 sets it to
        // 1; this value is bound into every query.
        selectItem.setAdapter(DropdownAdapter(this@ViewDataActivity,
                R.layout.dropdown_light_item_1line, arrayOf("未上传","已上传")))
        selectGroups.setAdapter(DropdownAdapter(this,
                R.layout.dropdown_light_item_1line, groupNames))
        selectItem.listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        selectGroups.listView.choiceMode = ListView.CHOICE_MODE_SINGLE

        selectItem.listView.divider = ContextCompat.getDrawable(this, R.drawable.inset_divider)
        selectItem.listView.dividerHeight = 1
        selectItem.setTitle(getString(R.string.select_noupload))

        selectGroups.listView.divider = ContextCompat.getDrawable(this, R.drawable.inset_divider)
        selectGroups.listView.dividerHeight = 1
        selectGroups.setTitle("全部")

        selectItem.setOnItemClickListener(object : OnDropdownItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                if (position == 0) {
                    isUpload = 0
                    onRefresh()
                } else {
                    isUpload = 1
                    onRefresh()
                }
            }
        })
        selectGroups.setOnItemClickListener(object : OnDropdownItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Stores the group index and reloads. Load-more reads the same pos, so later pages
                // keep the filter.
                pos = position
                onRefresh()
            }
        })

        // Default range: a fixed start date, through the last day of the current year.
        startTimeDate = "2017-01-01"
        start_time.text = startTimeDate
        endTimeDate = "$thisYear-12-31"
        end_time.text = endTimeDate
    }
    /**
     * 显示加载状态
     *
     * @param stringId 状态信息id
     */
    private fun showLoadingStatus(@StringRes stringId: Int) {
        progressBar!!.visibility = View.GONE
        loadingText!!.setText(stringId)
        isLoading = false
        if (srl_refresh != null) {
            srl_refresh.isRefreshing = false
        }
    }
    /**
     * 显示加载状态
     *
     * @param message 状态信息
     */
    private fun showLoadingMessage(message: String) {
        progressBar!!.visibility = View.GONE
        loadingText!!.text = message
        isLoading = false
        if (srl_refresh != null) {
            srl_refresh.isRefreshing = false
        }
    }

    override fun registEventBus(): Boolean {
        return true
    }
}
