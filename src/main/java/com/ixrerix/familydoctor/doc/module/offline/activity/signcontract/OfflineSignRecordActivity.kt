/*
 * Lists signing records stored locally through SignContractInfoDao. They are filtered by the
 * session uid, an upload status chosen in a dropdown, an inclusive date range set with two date
 * pickers, and optionally a resident name or ID card number. Changing the status, a date or the
 * search calls onRefresh, and childOnRefresh then loads a fresh first page through getData.
 * Load-more requests go to showMore, which repeats the condition getData saved in pageKeyword and
 * pageType, starting at the running start offset. The scanner menu item asks for camera and
 * storage permissions, opens the card-reading camera, and turns a recognised idCard value into an
 * ID-card search. Queries run in background work started by doAsync, and listData and the adapter
 * are only touched back on the UI thread.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.signcontract

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import unnamed.DatePickDialog
import com.kernal.passport.sdk.utils.PermissionActivity
import com.kernal.passportreader.sdk.CameraActivity
import com.kernal.passportreader.sdk.MainActivity
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.SignContractInfoBean
import com.ixrerix.familydoctor.doc.dao.SignContractInfoDao
import com.ixrerix.familydoctor.doc.dropdown.DropdownMenu
import com.ixrerix.familydoctor.doc.module.base.activity.BaseLoadMoreListActivity
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder
import com.ixrerix.familydoctor.doc.widget.searchview.transfer.SearchResidentFragment
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find
import org.jetbrains.anko.uiThread
import unnamed.AppLog
import unnamed.BeanFactory
import unnamed.DateUtils
import unnamed.DatePickType
import unnamed.DeviceCodeHolder
import unnamed.FileUtils
import unnamed.OnDropdownItemClickListener
import unnamed.OnItemClickListener
import unnamed.OnSearchClickListener2
import unnamed.OnSureListener
import unnamed.PermissionCallback
import unnamed.PermissionChecker
import unnamed.PermissionManage
import unnamed.PreferencesHelper
import unnamed.SnackbarUtils
import org.greenrobot.eventbus.Subscribe
import unnamed.ToastUtils
import unnamed.UserSession
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * @description 签约记录
 */

class OfflineSignRecordActivity : BaseLoadMoreListActivity<SignContractInfoBean>(), Toolbar.OnMenuItemClickListener, View.OnClickListener, OnSearchClickListener2 {

    /**
     * Lower and upper date bounds as yyyy-MM-dd text. setDropDown seeds them and the pickers
     * replace them. Every query compares the first ten characters of signTime against both bounds.
     */
    private var startTimeDate: String? = null
    private var endTimeDate: String? = null
    /**
     * thisYear and account both come from DateUtils.getCurrentYearInfo in childInitView. thisYear
     * builds the default end date, and account is passed to setYearRange when a picker is first
     * built.
     */
    private var thisYear: Int? = null
    private var searchView: SearchResidentFragment? = null
    private var searchKeyword: String? = null
    private var account: Int = 0
    /**
     * Time of the last accepted toolbar click, in milliseconds, used by onMenuItemClick to ignore
     * quick repeats.
     */
    private var clickTime = 0L
    /**
     * Each picker is built on its first use and kept for reuse, so its start date stays the one
     * its bound held when it was first opened.
     */
    var pickTimeDialogStart: DatePickDialog? = null
    var pickTimeDialogEnd: DatePickDialog? = null
    private var status = 0//上传状态
    /**
     * Search mode set by OnSearchClick. 0 queries residentName and 1 queries residentIdCard; any
     * other value leaves the first page empty.
     */
    private var type = 0
    /**
     * Keyword and mode of the page getData last loaded. showMore pages with these rather than
     * searchKeyword, because getData clears searchKeyword after use.
     */
    private var pageKeyword: String? = null
    private var pageType = 0
    companion object {
        private val TAG = "OfflineSignRecordActivity"

        @JvmStatic
        fun start(context: Context) {
            OfflineSignRecordActivity.startWithExtras(context, null)
        }

        @JvmStatic
        fun startWithExtras(context: Context, intent: Intent?) {
            val starter = Intent(context, OfflineSignRecordActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent?.let {
                starter.putExtras(intent)
            }
            context.startActivity(starter)
        }

        //请求打开设置
        private val requestCodeSetting = 101
        /**
         * 调用相机
         */
        private val requestCodeCamera = 0x111
    }

    /**
     * setDropDown runs after thisYear is assigned because it builds the default end date from it.
     */
    override fun childInitView() {
        val yearInfo = DateUtils.getCurrentYearInfo()
        thisYear = yearInfo[0]
        account = yearInfo[1]
        searchView = SearchResidentFragment.newInstance(true)
        setDropDown()
    }

    /**
     * The header is inflated without a parent, so it is given match-parent width and wrap-content
     * height (-1, -2) explicitly. Tapping ll_add_resident reaches onClick.
     */
    override fun getHeaderView(): View {
        val headerView = LayoutInflater.from(this)
            .inflate(R.layout.header_add_resident, null, false)
        headerView.layoutParams = LinearLayout.LayoutParams(-1, -2)
        headerView.findViewById<View>(R.id.ll_add_resident).setOnClickListener(this)
        val tv_action_add = headerView.findViewById<View>(R.id.tv_action_add) as TextView
        val paint = tv_action_add.paint
        paint.isFakeBoldText = true // 设置粗体
        return headerView
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_sign_resident
    }

    override fun getChildLayoutResID(): Int {
        return R.layout.activity_offline_sign_record
    }

    override fun childSetListener() {
        find<Toolbar>(R.id.common_toolbar).setOnMenuItemClickListener(this)
        searchView?.apply {
            setOnSearchClickListener(this@OfflineSignRecordActivity)
        }

        // Each label opens its picker, seeded with the date currently held for that bound.
        find<TextView>(R.id.start_time).setOnClickListener {
            showSelectDate(R.id.start_time, startTimeDate)
        }
        find<TextView>(R.id.end_time).setOnClickListener {
            showSelectDate(R.id.end_time, endTimeDate)
        }

        setAdapterListener(object : OnItemClickListener<SignContractInfoBean> {
            override fun childOnItemClick(view: View, viewHolder: RecyclerView.ViewHolder, position: Int, data: SignContractInfoBean) {
                PeoPleInfoActivity.start(this@OfflineSignRecordActivity,data)
            }

            // Returning true marks the long press as handled without any action.
            override fun childOnItemLongClick(view: View, viewHolder: RecyclerView.ViewHolder, position: Int, data: SignContractInfoBean): Boolean {
                return true
            }

        })
    }

    /**
     * Row backgrounds alternate by position: 0, 2 and 4 get the cae6fe drawable, and 1, 3 and 5
     * get the e9e9e9 one. Both branches set the background because RecyclerView reuses holders
     * across positions. Every row shows the session's team name, and the doctor-name and state
     * views are hidden.
     */
    override fun childConvert(holder: ViewHolder, data: SignContractInfoBean, position: Int) {
        if (position % 2 != 0) {
            val cv_bg = holder.getView<View>(R.id.ll_bg)
            cv_bg.background = getDrawableR(R.drawable.sign_list_view_touch_bg_e9e9e9)
        } else {
            val cv_bg = holder.getView<View>(R.id.ll_bg)
            cv_bg.background = getDrawableR(R.drawable.sign_list_view_touch_bg_cae6fe)
        }

        holder.setText(R.id.tv_record_name, data.residentName)
        holder.setText(R.id.tv_record_qyfwb,data.servicePackage)
        holder.setText(R.id.tv_record_qytd, UserSession.teamName)
        holder.setText(R.id.tv_record_sign_time, data.signTime)
        val ll_doc_name = holder.getView<View>(R.id.ll_doc_name) as LinearLayout
        ll_doc_name.visibility = View.GONE
        val ll_cv_state = holder.getView<View>(R.id.cv_state) as CardView
        ll_cv_state.visibility = View.GONE
    }

    /**
     * Every refresh reloads the first page from scratch rather than appending.
     */
    override fun childOnRefresh() {
        getData()
    }

    override fun registEventBus(): Boolean {
        return true
    }

    /**
     * Paging continues through showMore, which depends on start and on the page fields set by the
     * last getData.
     */
    override fun childOnLoadMoreRequested() {
        showMore()
    }

    /**
     * Only the header's add-resident row is handled here. v must not be null, since !! throws
     * otherwise.
     */
    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.ll_add_resident -> {
                ToastUtils.debugToastNoContext("打开添加居民")
                AddCheckPeopleActivity.Companion.start(this)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (null != menu) {
            // Existing items are cleared before inflating, so repeated calls do not add the
            // sign_file_main entries twice.
            menu.clear()
        }
        menuInflater.inflate(R.menu.sign_file_main, menu)
        return true
    }

    /**
     * Clicks within 1000 ms of the last accepted one are ignored and do not move clickTime. For
     * example, after a click accepted at t, a tap at t+600 is dropped and one at t+1100 goes
     * through. The method always returns true, so the event counts as consumed.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        val minClickDelayTime = 1000
        val thisClickTime = System.currentTimeMillis()
        if (thisClickTime - clickTime > minClickDelayTime) {
            when (item!!.itemId) {
                R.id.action_scanner -> {
                    requestBasicPermission()
                }
                R.id.action_search -> {
                    searchView!!.show(supportFragmentManager, "SearchResidentFragment")
                    ToastUtils.debugToastNoContext("点击搜索")
                }
                R.id.action_add -> {
                    (OfflineDataActivity.Companion).start(this)
                }
            }
            clickTime = thisClickTime
        }
        return true
    }

    /**
     * Loads the first page, at most 50 rows, newest signTime first. Both date bounds are inclusive,
     * compared with the date part of signTime. Rows are always limited to the session uid and the
     * current upload status.
     */
    private fun getData() {
        // keyword and type are copied before the background work starts, so pageKeyword and
        // pageType record the search this page was loaded with, even though searchKeyword is
        // cleared below.
        val keyword = searchKeyword
        val keywordType = type

        doAsync {
            var listSignData: List<SignContractInfoBean> = emptyList()
            // The uid, date bounds and status are bound as arguments. substr(signTime,1,10) takes
            // the first ten characters, so when signTime starts with a yyyy-MM-dd date only that
            // part is compared. Comparing zero-padded dates as text orders them the same way as
            // the dates.
            if (searchKeyword == null) {//默认查找
                listSignData = BeanFactory.createInstanceWithContext(SignContractInfoDao::class.java, APP.context)
                        .findPart("uid=? and substr(signTime,1,10)>=? and substr(signTime,1,10)<=? and status=?  order by signTime desc limit 0,50", arrayOf(UserSession.uid, startTimeDate, endTimeDate, status.toString()))
            } else {
                if (type==0){//姓名查找
                    listSignData = BeanFactory.createInstanceWithContext(SignContractInfoDao::class.java, APP.context)
                            .findPart("uid=? and residentName=? and substr(signTime,1,10)>=? and substr(signTime,1,10)<=? and status=?  order by signTime desc limit 0,50", arrayOf(UserSession.uid,searchKeyword.toString(), startTimeDate, endTimeDate, status.toString()))
                    // An empty name result leaves listData untouched, shows a hint and sets the
                    // no-more-data state. start, pageKeyword and pageType keep their previous
                    // values in that case. searchKeyword is cleared on both paths, so the next
                    // refresh falls back to the plain query.
                    if (listSignData.isEmpty()) {
                        val hint = "未查找到该人员信息：${searchKeyword!!}"
                        searchKeyword = null
                        runOnUiThread {
                            showHint(hint)
                            setNoMoreData(R.string.no_more_data)
                        }
                        return@doAsync
                    }
                    searchKeyword = null
                }else if (type==1){//身份证查询
                    listSignData = BeanFactory.createInstanceWithContext(SignContractInfoDao::class.java, APP.context)
                            .findPart("uid=? and residentIdCard=? and substr(signTime,1,10)>=? and substr(signTime,1,10)<=? and status=?  order by signTime desc limit 0,50", arrayOf(UserSession.uid,searchKeyword.toString(), startTimeDate, endTimeDate, status.toString()))
                    // Same handling as the name search, applied to an ID card number, which is
                    // also how a scanned card arrives.
                    if (listSignData.isEmpty()) {
                        val hint = "未查找到该人员信息：${searchKeyword!!}"
                        searchKeyword = null
                        runOnUiThread {
                            showHint(hint)
                            setNoMoreData(R.string.no_more_data)
                        }
                        return@doAsync
                    }
                    searchKeyword = null
                }
            }

            // start becomes the row count of this page, which is the offset showMore continues
            // from; for example, 50 rows give start 50.
            start = listSignData.size
            pageKeyword = keyword
            pageType = keywordType

            // On the UI thread the list is replaced rather than appended, and the no-more-data
            // state is set even after a full page. The loading state is then ended and the adapter
            // is notified.
            uiThread {
                listData.clear()
                listData.addAll(listSignData)

                setNoMoreData(R.string.no_more_data)
                loadMoreWrapper!!.setLoading(false)
                loadMoreWrapper!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Called by the search fragment, and by onActivityResult with mode 1 for a scanned ID card.
     * The next getData consumes the keyword.
     */
    override fun OnSearchClick(keyword: String?, type: Int) {
        searchKeyword = keyword
        this.type = type
        onRefresh()
    }

    /**
     * Appends the next page of up to 50 rows, starting at offset start. This query uses the same
     * condition as the first page it continues.
     */
    private fun showMore() {
        // The when picks the query from pageKeyword and pageType. A keyword with a pageType other
        // than 0 or 1 appends nothing. start is passed as text for the LIMIT offset.
        doAsync {
            val listSignData = when {
                pageKeyword == null -> BeanFactory.createInstanceWithContext(SignContractInfoDao::class.java, APP.context)
                    .findPart("uid=? and substr(signTime,1,10)>=? and substr(signTime,1,10)<=? and status=?  order by signTime desc limit ?,50", arrayOf(UserSession.uid, startTimeDate, endTimeDate, status.toString(), start.toString()))
                pageType == 0 -> BeanFactory.createInstanceWithContext(SignContractInfoDao::class.java, APP.context)
                    .findPart("uid=? and residentName=? and substr(signTime,1,10)>=? and substr(signTime,1,10)<=? and status=?  order by signTime desc limit ?,50", arrayOf(UserSession.uid, pageKeyword.toString(), startTimeDate, endTimeDate, status.toString(), start.toString()))
                pageType == 1 -> BeanFactory.createInstanceWithContext(SignContractInfoDao::class.java, APP.context)
                    .findPart("uid=? and residentIdCard=? and substr(signTime,1,10)>=? and substr(signTime,1,10)<=? and status=?  order by signTime desc limit ?,50", arrayOf(UserSession.uid, pageKeyword.toString(), startTimeDate, endTimeDate, status.toString(), start.toString()))
                else -> emptyList<SignContractInfoBean>()
            }



            // Rows are appended and start advances by their count, for example from 50 to 70 after
            // 20 rows. An empty page only sets the no-more-data state, without calling
            // setLoading(false) or notifying the adapter.
            uiThread {
                if (!listSignData.isEmpty()) {
                    listData.addAll(listSignData)

                    setNoMoreData(R.string.no_more_data)
                    loadMoreWrapper!!.setLoading(false)
                    loadMoreWrapper!!.notifyDataSetChanged()

                    start += listSignData.size
                } else {
                    setNoMoreData(R.string.no_more_data)
                }
            }
        }
    }

    /**
     * Dropdown position 0 sets status 0 and position 1 sets status 1, and each choice reloads the
     * first page. The date bounds default to 2017-01-01 through the last day of thisYear, so a
     * thisYear of N gives N-12-31.
     */
    private fun setDropDown() {

        val dropdownMenu = find<DropdownMenu>(R.id.select_state)
        setDropDown(dropdownMenu, listOf("未上传", "已上传"), 0, object : OnDropdownItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {// 未上传
                        status = 0
                        onRefresh()
                    }
                    1 -> {// 已上传
                        status = 1
                        onRefresh()
                    }
                }
            }
        })

        startTimeDate = "2017-01-01"
        val tv_start_time = find<TextView>(R.id.start_time)
        tv_start_time.text = startTimeDate
        endTimeDate = thisYear.toString() + "-12-31"
        val tv_end_time = find<TextView>(R.id.end_time)
        tv_end_time.text = endTimeDate
    }

    /**
     * An empty or unparsable time shows an error snackbar and opens no picker. Otherwise the
     * parsed date goes to the overload with the cached dialog and the title for that bound. View
     * ids other than the two date labels are ignored.
     */
    private fun showSelectDate(textViewID: Int, time: String?) {
        var timeDate: Date
        if (TextUtils.isEmpty(time)) {
            SnackbarUtils.showLongSnackbar(srlRefresh, "数据错误")
            return
        } else {
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            try {
                timeDate = formatter.parse(time)
            } catch (e: ParseException) {
                e.printStackTrace()
                SnackbarUtils.showLongSnackbar(srlRefresh, "数据错误")
                return
            }
        }

        when (textViewID) {
            R.id.start_time -> showSelectDate(
                pickTimeDialogStart,
                textViewID,
                timeDate,
                getString(R.string.start_time)
            )
            R.id.end_time -> showSelectDate(
                pickTimeDialogEnd,
                textViewID,
                timeDate,
                getString(R.string.end_time)
            )
        }
    }

    private fun showSelectDate(
        tempPickTimeDialog: DatePickDialog?,
        textViewID: Int,
        time: Date,
        title: String
    ) {
        // The cached dialog arrives as a value, so a new one is stored back into
        // pickTimeDialogStart or pickTimeDialogEnd by view id. Later calls reuse it and only
        // update the title, leaving its start date as first set.
        var tempPickTimeDialog = tempPickTimeDialog

        if (tempPickTimeDialog == null) {
            tempPickTimeDialog = DatePickDialog(this)
            tempPickTimeDialog!!.setStartDate(time)// 初始时间
            tempPickTimeDialog!!.setYearRange(account, 3, true)// 起始结束时间
            tempPickTimeDialog!!.setType(DatePickType.TYPE_YMD)
            tempPickTimeDialog!!.setCancelable(false)
            // The picked date is checked against the other bound, with the earlier one passed
            // first in both branches. It is kept only when diffMillisByDay returns zero or less.
            // Otherwise the msg_start_time_greater_than_end snackbar is shown and the old bound
            // stays. onRefresh runs in both cases.
            tempPickTimeDialog!!.setOnSureListener(object : OnSureListener {
                override fun onSure(date: Date?) {
                    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val timeDate = formatter.format(date)

                    val diffine = if (textViewID == R.id.start_time)
                        DateUtils.diffMillisByDay(timeDate, endTimeDate)
                    else
                        DateUtils.diffMillisByDay(startTimeDate, timeDate)
                    if (diffine <= 0) {
                        when (textViewID) {
                            R.id.end_time -> {
                                endTimeDate = timeDate
                                val tv_end_time = find<TextView>(R.id.end_time)
                                tv_end_time.text = endTimeDate
                            }
                            R.id.start_time -> {
                                startTimeDate = timeDate
                                val tv_start_time = find<TextView>(R.id.start_time)
                                tv_start_time.text = startTimeDate
                            }
                        }
                    } else {
                        SnackbarUtils.showLongSnackbar(srlRefresh, getString(R.string.msg_start_time_greater_than_end))
                    }

                    onRefresh()
                }
            })
            if (textViewID == R.id.start_time) {
                pickTimeDialogStart = tempPickTimeDialog
            } else if (textViewID == R.id.end_time) {

                pickTimeDialogEnd = tempPickTimeDialog
            }
        }
        tempPickTimeDialog.setTitle(title)
        // show is skipped while the dialog is already visible, so a second tap does not open it
        // twice.
        if (!tempPickTimeDialog.isShowing) {
            tempPickTimeDialog.show()
        }

    }


    /**
     * The camera and both storage permissions are requested together, and startCamera only runs
     * from onGranted.
     */
    private fun requestBasicPermission() {
        PermissionManage.instance.requestForActivity(this, object : PermissionCallback() {
            //授权后会自动执行该方法
            override fun onGranted(permissions: List<String>) {
                ToastUtils.debugMessage(APP.context, "获取权限成功")
                startCamera()
            }

        },null, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun startCamera() {
        val intent = Intent(this, CameraActivity::class.java)
        // From Android M, permissions are checked at runtime. If any permission in
        // MainActivity.PERMISSION is denied, PermissionActivity.start takes over instead of the
        // camera. Below M they are granted at install, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionChecker = PermissionChecker(this)
            // 验证是否许可权限
            val isPermissions = permissionChecker.hasDeniedPermission(*MainActivity.PERMISSION)
            if (isPermissions) {
                // PermissionActivity receives the stored nMainId, read from
                // PreferencesHelper.getInt with 2 as the default argument, along with devcode and
                // the full MainActivity.PERMISSION list.
                PermissionActivity.start(
                    this,
                    null,
                    0,
                    PreferencesHelper.getInt(APP.context, "nMainId", 2),
                    DeviceCodeHolder.devcode,
                    0,
                    0,
                    0,
                    *MainActivity.PERMISSION
                )
            } else {
                // 如果全部授权了,才能打开
                intent.putExtra("nMainId", PreferencesHelper.getInt(APP.context, "nMainId", 2))
                intent.putExtra("devcode", DeviceCodeHolder.devcode)
                intent.putExtra("flag", 0)
                startActivityForResult(intent, requestCodeCamera)
            }
        } else {
            // Below M the camera gets the same extras as in the M branch: nMainId, devcode and
            // flag 0. It reports back through onActivityResult with requestCodeCamera.
            intent.putExtra("nMainId", PreferencesHelper.getInt(APP.context, "nMainId", 2))
            intent.putExtra("devcode", DeviceCodeHolder.devcode)
            intent.putExtra("flag", 0)
            startActivityForResult(intent, requestCodeCamera)
        }

    }

    /**
     * A camera result is handled in order. A non-empty exception is logged, shown, and ends the
     * handling. The full-page image file is then deleted if its path exists. Finally,
     * resultHashMap must be a HashMap with a non-empty idCard entry, which starts an ID-card
     * search through OnSearchClick with mode 1. A missing intent, a missing map or an empty idCard
     * each show the retry hint.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeSetting) {
            ToastUtils.debugMessage(APP.context, "用户从设置界面回来")
        } else if (requestCode == requestCodeCamera) {
            if (data != null) {
                val exception = data.getStringExtra("exception")// 错误异常信息
                val fullPagePath = data.getStringExtra("fullPagePath")
                if (!TextUtils.isEmpty(exception)) {
                    AppLog.error(exception)
                    showHint(exception)

                    return
                }
                if (!TextUtils.isEmpty(fullPagePath)) {//全页(全卡) 清晰的图片路径
                    val fullPagePhoto = File(fullPagePath)
                    if (fullPagePhoto.exists() && fullPagePhoto.isFile) {
                        FileUtils.deleteFile(fullPagePhoto)// 删除文件
                    }
                } else {
                    AppLog.verbose("TextUtils.isEmpty(fullPagePath)" + " true")
                }

                val map = data.getSerializableExtra("resultHashMap") as? HashMap<*, *>
                        ?: run { showHint("识别失败，请重试"); return }

                val string = map["idCard"]?.toString()
                val keys = map.keys
                if (!TextUtils.isEmpty(string)) {//获取信息
                    OnSearchClick(string, 1)
                } else {
                    showHint("识别失败，请重试")
                }
            } else {
                //头像识别，未识别到数据
                showHint("识别失败，请重试")
            }
        }
    }

    //接收完所有签约后刷新签约数据
    @Subscribe
    fun onEventMainThread(msg: String) {
        // Any String event containing the sign_success or affirm_success text turns on the refresh
        // indicator and reloads the first page. Other strings are ignored.
        if (!TextUtils.isEmpty(msg) && (msg.contains(resources.getString(R.string.sign_success))||msg.contains(resources.getString(R.string.affirm_success)))){
            srlRefresh?.isRefreshing = true
            onRefresh()
        }
    }

}
