/*
 * Runs the doctor sign-in screen. It builds a zoomable header form, fills in the account and
 * password from stored user rows, offers a filterable dropdown of saved accounts, and picks a
 * service region from a one-shot location fix or a manual choice. A login tap first validates the
 * fields, then asks for permissions, then POSTs for the user's teams. With several teams a team
 * picker hands back through onActivityResult; otherwise fetchUserInfo runs directly. saveLoginUser
 * then fills UserSession and rewrites the user and team tables on a background thread before
 * opening MainActivity. The button stays disabled while a login is pending, and requests tagged
 * TAG are cancelled on dialog cancel or destroy.
 */
package com.ixrerix.familydoctor.doc.module.main.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.DocTeamBean
import com.ixrerix.familydoctor.doc.bean.EventBean
import com.ixrerix.familydoctor.doc.bean.TeamInfoBean
import com.ixrerix.familydoctor.doc.bean.UserBean
import com.ixrerix.familydoctor.doc.dao.TeamInfoDao
import com.ixrerix.familydoctor.doc.dao.UserDao
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter
import com.ixrerix.familydoctor.doc.recyclerview.DividerItemDecoration
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder
import com.ixrerix.familydoctor.doc.service.ExecutionInfoIntentService
import com.ixrerix.familydoctor.doc.widget.edittext.CustomAutoCompleteTextView
import com.ixrerix.familydoctor.doc.widget.edittext.CustomEditText

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import unnamed.AppBuildFlags
import unnamed.ApiConfig
import unnamed.AppLog
import unnamed.AppUpdateChecker
import unnamed.BeanFactory
import unnamed.CallServer
import unnamed.DesUtils
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.IdCardValidator
import unnamed.JsonRequest
import unnamed.KeyboardUtils
import unnamed.LoadingDialog
import unnamed.LocationUtils
import unnamed.PermissionCallback
import unnamed.PermissionManage
import unnamed.AlwaysDeniedPermissionListener
import org.greenrobot.eventbus.EventBus
import unnamed.ToastUtils
import unnamed.UserSession

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set true only by the login button; the loading dialogs' cancel callbacks abort requests only
     * while it is true, and loginCancel resets it.
     */
    private var loginState: Boolean = false

    private var mEmailView: CustomAutoCompleteTextView? = null
    private var mPasswordView: CustomEditText? = null
    private var cbRememberPwd: CheckBox? = null
    private var tvFindPassword: TextView? = null
    private var btLogin: Button? = null

    /**
     * Rows loaded from UserDao in setListener; initData fills the form from them, and the
     * dropdown's delete action keeps this list in step with the database.
     */
    private var allUser: MutableList<UserBean.DataBean>? = null//所有的用户账户数据
    private var adapter: CommonAdapter<String>? = null
    /**
     * Every non-empty stored user name, the full source list that filterAccounts searches.
     */
    private var accounts: ArrayList<String>? = null
    /**
     * The filtered subset shown in the dropdown; the adapter was built on this same list object,
     * so clearing and refilling it changes what is displayed.
     */
    private var allAccounts: ArrayList<String>? = null
    private var tvSelectRegion: TextView? = null

    /**
     * Built once by ShowChoise and reused for every later region prompt.
     */
    private var exitBuilder: AlertDialog.Builder? = null
    private var exitDialog: AlertDialog? = null

    /**
     * Holds the account and password read by attemptLogin; the actual login runs later from the
     * permission callback, so these fields carry the values across that gap. The account watcher
     * also overwrites account as the user types.
     */
    private var account: String? = null
    private var password: String? = null

    private var recyclerView: RecyclerView? = null

    /**
     * Result code passed to setResult just before the activity finishes after a successful login.
     */
    private val LOGINACTIVITY_RESULT_CODE = 1

    override fun getLayoutResID(): Int {
        return R.layout.activity_login
    }

    //位置
    var locationListener: AMapLocationListener = object : AMapLocationListener {
        // Turns one location result into a region choice and always stops updates first. Index 0
        // is chosen when the province text contains the Guangdong name; index 1 is chosen for any
        // other province, an empty province, a non-zero error code or a null result. For example,
        // a successful fix whose province is Yunnan selects region 1.
        override fun onLocationChanged(location: AMapLocation?) {
            if (null != location) {
                //errCode等于0代表定位成功，其他的为定位失败
                if (location.errorCode == 0) {
                    AppLog.info(LocationUtils.formatLocation(location))
                    val province = location.province
                    stopLocation()
                    if (!TextUtils.isEmpty(province)) {
                        selectRegion(if (province.contains("广东")) 0 else 1)
                    } else {
                        selectRegion(1)
                    }
                } else {
                    //定位失败
                    stopLocation()
                    selectRegion(1)
                    AppLog.info(LocationUtils.formatLocation(location))
                }
            } else {
                stopLocation()
                selectRegion(1)
            }
        }
    }
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    /**
     * Order matters: selectRegion treats index 0 as Guangdong and index 1 as Yunnan, and the
     * region dialog passes the tapped index straight through.
     */
    private val cities = arrayOf("广东", "云南")
    /**
     * Remember per region whether an update check already ran, so switching back and forth
     * triggers at most one check for each region per activity instance.
     */
    private var yunNanUpdate = false
    private var guangDongUpdate = false
    /**
     * 默认的定位参数
     */
    private val defaultOption: AMapLocationClientOption
        get() {
            // A fresh option object is built on every read, so initData and startLocation each
            // apply their own copy. Later assignments override earlier ones, so isOnceLocation and
            // isOnceLocationLatest end up true. setLocationProtocol is a static call, so it
            // applies to the class as a whole rather than to this option object.
            val mOption = AMapLocationClientOption()
            mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//设置定位模式为高精度模式
            mOption.isGpsFirst = true//设置gps优先
            mOption.setHttpTimeOut(30000)//设置网络请求超时时间为30秒
            mOption.interval = 10000//设置定位间隔为10秒
            mOption.isNeedAddress = true//返回逆地理地址信息（省份决定地区）
            mOption.isOnceLocation = false//设置是否单次定位
            mOption.isOnceLocationLatest = false//设置是否等待wifi刷新
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)//设置网络请求的协议为HTTP
            mOption.isSensorEnable = false//不使用传感器
            mOption.isWifiScan = true//开启wifi扫描
            mOption.isLocationCacheEnable = false //不使用缓存定位
            mOption.setMockEnable(false)//不允许模拟定位
            mOption.isOnceLocation = true//单次定位
            mOption.isOnceLocationLatest = true//等待wifi扫描结果
            return mOption
        }

    @SuppressLint("InflateParams")
    override fun initView() {
        // Both lists start empty; setListener fills accounts, while allAccounts only fills when
        // the account field's text changes and filterAccounts runs.
        accounts = ArrayList<String>()
        allAccounts = ArrayList<String>()
        val loginHeadView = LayoutInflater.from(this).inflate(R.layout.login_head_view, null, false)
        val loginZoomView = LayoutInflater.from(this).inflate(R.layout.login_zoom_view, null, false)
        val loginContentView = LayoutInflater.from(this).inflate(R.layout.login_view, null, false)
        // These container views send taps to onClick, which matches none of their ids but always
        // hides the dropdown, so tapping blank areas closes the account list.
        loginHeadView.setOnClickListener(this)
        loginZoomView.setOnClickListener(this)
        loginContentView.setOnClickListener(this)
        login_scroll_view.setHeaderView(loginHeadView)
        login_scroll_view.setZoomView(loginZoomView)
        login_scroll_view.setScrollContentView(loginContentView)

        //设置头部宽高
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val mScreenWidth = dm.widthPixels
        // Keeps the header at a 720:468 ratio of the screen width; a 1080-pixel-wide screen gives
        // 1080 / 720 * 468 = 702 pixels of height.
        val mHeaderHeight = (mScreenWidth / 720.0F * 468.0F).toInt()
        val localObject2 = LinearLayout.LayoutParams(mScreenWidth, mHeaderHeight)
        login_scroll_view.setHeaderLayoutParams(localObject2)

        // The form views live inside the scroll view's pulled root rather than the activity
        // layout, so they are looked up there after the content view was attached above.
        this.btLogin = login_scroll_view.pullRootView.findViewById(R.id.bt_login) as Button
        this.mEmailView = login_scroll_view.pullRootView.findViewById(R.id.login_account) as CustomAutoCompleteTextView
        this.mPasswordView = login_scroll_view.pullRootView.findViewById(R.id.login_password) as CustomEditText
        this.cbRememberPwd = login_scroll_view.pullRootView.findViewById(R.id.cb_remember_pwd) as CheckBox
        this.tvSelectRegion = login_scroll_view.pullRootView.findViewById(R.id.tv_select_region) as TextView
        this.tvFindPassword = login_scroll_view.pullRootView.findViewById(R.id.tv_find_password) as TextView
        recyclerView = login_scroll_view.pullRootView.findViewById(R.id.rv_account) as RecyclerView
        //设置RecyclerView管理器
        val layoutManager = LinearLayoutManager(this)
        layoutManager.isSmoothScrollbarEnabled = true
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.setHasFixedSize(true)
        // Nested scrolling is off so the list scrolls by itself inside the outer scroll view; the
        // touch listener in setListener completes this.
        recyclerView?.isNestedScrollingEnabled = false
        recyclerView?.addItemDecoration(DividerItemDecoration(this, 1))

        // importantForAutofill exists only from API 26, hence the version guard; it keeps the
        // system autofill framework away from both fields and their children.
        if (Build.VERSION.SDK_INT >= 26) {
            mEmailView?.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS//不支持自动填充
            mPasswordView?.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        //版本号设置
        val tvVersionName = login_scroll_view.pullRootView.findViewById(R.id.tv_version_name) as TextView
        val packageManager = packageManager
        var packInfo: PackageInfo? = null
        // A null package info returns from initView at once, so the icons, length filters,
        // find-password span and dropdown adapter below are never set up. A NameNotFoundException
        // is only printed, and setup continues after the catch.
        try {
            packInfo = packageManager.getPackageInfo(packageName, 0)
            if (packInfo == null) return
            tvVersionName.text = "版本号：" + packInfo.versionName
            // Tapping the version label starts an update check through AppUpdateChecker.
            tvVersionName.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppUpdateChecker.checkUpdateWithToast(this@LoginActivity, true)
                }
            })
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        mEmailView?.setIconResource(R.mipmap.login_user_ico)
        mPasswordView?.setIconResource(R.mipmap.login_pwd_ico)
        // Both fields accept at most 30 characters.
        mEmailView?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        mPasswordView?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        val ss = SpannableStringBuilder(tvFindPassword!!.text.toString())
        // Colours the characters at indices 5 to 8 of the existing text blue; setSpan throws
        // IndexOutOfBoundsException if that text is shorter than 9 characters.
        ss.setSpan(ForegroundColorSpan(Color.BLUE), 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvFindPassword?.text = ss

        //创建适配器
        adapter = object : CommonAdapter<String>(this, R.layout.item_account_history, allAccounts) {
            // Binds one dropdown row. The delete icon asks for confirmation; once the UserDao row
            // with that user name is deleted, the name is removed from allUser, accounts and
            // allAccounts so the in-memory lists match the database.
            override fun convert(holder: ViewHolder, data: String, position: Int) {
                //填充对应的数据
                holder.setText(R.id.tv_item_search_history, data)
                val ivDelete = holder.getView<View>(R.id.iv_item_search_delete)
                ivDelete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        ToastUtils.debugMessage(APP.context, "点击删除：" + position)
                        val exitBuilder = AlertDialog.Builder(this@LoginActivity)
                                .setTitle("确定清除此账号信息？")
                                .setMessage(data)
                        exitBuilder.setPositiveButton(getString(R.string.button_positive), object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                val dao = BeanFactory.createInstanceWithContext(UserDao::class.java, APP.context)
                                // Nothing in memory changes when the delete returns false, so the
                                // row stays visible.
                                if (dao.delete("userName=?", data)) {
                                    if (!TextUtils.isEmpty(data)) {
                                        // Each of the two loops stops at the first matching entry.
                                        for (i in allUser!!.indices) {
                                            if (data == allUser!!.get(i).userName) {
                                                if (allUser != null) {
                                                    allUser!!.removeAt(i)
                                                }
                                                break
                                            }
                                        }
                                        for (i in accounts!!.indices) {
                                            if (data == accounts!!.get(i)) {
                                                if (accounts != null) {
                                                    accounts!!.removeAt(i)
                                                }
                                                break
                                            }
                                        }
                                        if (allAccounts != null) {
                                            // Removes by the position captured when this row was
                                            // bound, then tells the adapter which row went and
                                            // that the rows after it shifted.
                                            allAccounts!!.removeAt(position)
                                        }

                                        adapter?.notifyItemRemoved(position)
                                        adapter?.notifyItemRangeChanged(position, allAccounts!!.size)

                                    } else {
                                        ToastUtils.showMessage(APP.context, this@LoginActivity.getString(R.string.data_error_try_again))

                                    }
                                }
                            }
                        }).setNegativeButton(R.string.button_cancel, null).show()
                    }
                })
            }
        }
        recyclerView?.setAdapter(adapter)
    }

    /**
     * 监听器
     */
    override fun setListener() {
        (login_scroll_view.getPullRootView() as NestedScrollView).findViewById<View>(R.id.bt_login).setOnClickListener(this)
        tvFindPassword?.setOnClickListener(this)
        // Pressing Done, or an action whose id equals the password field's id, validates and logs
        // in; returning false lets the keyboard also do its default handling.
        mPasswordView?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, id: Int, keyEvent: KeyEvent?): Boolean {
                ToastUtils.debugMessage(APP.context, "按下回车")
                if (id == R.id.login_password || id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin()
                }
                return false
            }
        })


        // Loads every stored user once. The loop skips rows with empty names, and the account
        // watcher is attached only when this query returns a list.
        allUser = BeanFactory.createInstanceWithContext(UserDao::class.java, APP.context).findAll()
        if (allUser != null) {
            for (bean in allUser!!) {
                if (TextUtils.isEmpty(bean.userName)) {
                    continue
                }
                if (accounts != null) {
                    accounts!!.add(bean.userName)
                }
            }
            mEmailView?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                // The first change with two or more characters is swallowed in onInputChanged
                // through firstSetAccount, so the programmatic fill in initData does not open the
                // dropdown. An empty or one-character text clears the flag first and is always
                // filtered. Example: initData sets an 11-digit name while the flag is true, so the
                // flag only turns false; the next character the user types filters the list.
                override fun afterTextChanged(editable: Editable) {
                    val newString = editable.toString()
                    if (!TextUtils.isEmpty(newString) && editable.length != 1) {
                        onInputChanged(newString)
                    } else {
                        firstSetAccount = false
                        onInputChanged(newString)
                    }
                }

                private fun onInputChanged(newString: String) {
                    if (!firstSetAccount) {
                        account = newString
                        filterAccounts(newString)
                    } else {
                        firstSetAccount = false
                    }
                }
            })
        }
        // On focus the text is trimmed and set back, which fires the watcher and refilters. An
        // empty field therefore lists every saved account, because any name contains the empty
        // string. Losing focus hides the list.
        mEmailView?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    val temp = mEmailView?.text.toString()
                    val our = temp.trim { it <= ' ' }
                    if (TextUtils.isEmpty(our)) {
                        mEmailView?.setText("")
                    } else {
                        mEmailView?.setText(our)
                    }
                } else {
                    recyclerView?.visibility = View.INVISIBLE
                }
            }
        }
        // Picking a row fills the account field, then finds the user with that name and fills the
        // decrypted stored password (or an empty string). It also clears focus and hides the
        // keyboard.
        adapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                ToastUtils.debugMessage(APP.context, "点击条目：" + position)
                val account = allAccounts!!.get(position)
                if (!TextUtils.isEmpty(account)) {
                    mEmailView?.setText(account)
                    for (b in allUser!!) {
                        if (!TextUtils.isEmpty(b.userName)) {
                            if (account == b.userName) {
                                mPasswordView?.setText(if (TextUtils.isEmpty(b.pwd)) "" else DesUtils.decrypt(b.pwd))
                                mEmailView?.clearFocus()
                                KeyboardUtils.hideKeyboard(mEmailView, this@LoginActivity)//选了之后直接隐藏键盘
                            }
                        }
                    }
                }
                // Hiding comes last because the setText above refilters and may show the list
                // again.
                recyclerView?.visibility = View.INVISIBLE
            }

            // A long press is consumed and does nothing.
            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return true
            }
        })
        tvSelectRegion?.setOnClickListener(this)
        // Stops the outer scroll view from intercepting drags that start on the list; returning
        // false still lets the list handle the event itself.
        recyclerView?.setOnTouchListener { v, _ ->
            //让列表自己处理触摸滑动
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }
    }

    /**
     * A case-sensitive substring match that keeps the stored order: typing "138" keeps every saved
     * name containing "138".
     */
    private fun filterAccounts(newString: String) {
        allAccounts?.clear()
        for (account in accounts!!) {
            if (account.contains(newString)) {
                allAccounts?.add(account)
            }
        }
        adapter?.notifyDataSetChanged()
        updateRecyclerVisibility()
    }

    private fun updateRecyclerVisibility() {
        // An empty result removes the list from layout with GONE, while the other hiding paths use
        // INVISIBLE, which keeps its space.
        if (allAccounts!!.size < 1) {
            recyclerView?.visibility = View.GONE
        } else {
            recyclerView?.visibility = View.VISIBLE
        }
    }

    override fun initData() {
        // Closes a lingering splash screen, then handles any kick-out extras before the form is
        // filled.
        val splashActivity = APP.getActivityOfClass(SplashActivity::class.java)
        if (splashActivity != null) {
            splashActivity.finish()
        }
        onParseIntent()
        // Relies on allUser having been loaded in setListener; a null list skips filling the form
        // entirely.
        if (allUser != null) {
            val notHaveLoginUuid_isLastLogin = ArrayList<UserBean.DataBean>()
            var notCanAutoFill = true
            // Rows with a loginUuid count as still signed in and fill the form; when several
            // qualify, the last one in query order wins. Rows without one are kept aside only if
            // they carry the last-login flag.
            for (ib in allUser!!) {
                if (TextUtils.isEmpty(ib.loginUuid)) {
                    if (ib.isLastLogin == 1) {//是上次登录用户，拿出来备用
                        notHaveLoginUuid_isLastLogin.add(ib)
                    }
                    continue
                }
                if (!TextUtils.isEmpty(ib.userName)) {
                    notCanAutoFill = false
                    mEmailView?.setText(ib.userName)
                    mPasswordView?.setText(if (TextUtils.isEmpty(ib.pwd)) "" else DesUtils.decrypt(ib.pwd))
                }
            }
            // The fallback uses the last flagged row in query order and fills the password only if
            // one was stored.
            if (notCanAutoFill && !notHaveLoginUuid_isLastLogin.isEmpty()) {
                //没有可自动填充的登录记录时，显示上一次登录的用户（只是显示，不缓存）
                val lastLoginUser = notHaveLoginUuid_isLastLogin.last()
                if (!TextUtils.isEmpty(lastLoginUser.userName)) {
                    mEmailView?.setText(lastLoginUser.userName)
                    mPasswordView?.setText(if (TextUtils.isEmpty(lastLoginUser.pwd)) "" else DesUtils.decrypt(lastLoginUser.pwd))
                }
            }
        }
        //location
        locationOption = AMapLocationClientOption()
        // The client is configured here, but the fix starts only after the
        // BASIC_PERMISSION_REQUEST_CODE permissions are granted.
        locationClient = AMapLocationClient(applicationContext)
        locationClient?.setLocationOption(defaultOption)
        locationClient?.setLocationListener(locationListener)
        requestBasicPermission(BASIC_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid account, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private fun attemptLogin() {
        // Reset errors.
        mEmailView?.error = null
        mPasswordView?.error = null

        // Store values at the time of the login attempt.
        account = mEmailView?.text.toString()
        // Only the account is trimmed; the password is used exactly as typed.
        account = account!!.trim { it <= ' ' }
        password = mPasswordView?.text.toString()
        var cancel = false
        var focusView: View? = null

        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password!!)) {
            // A password needs at least six characters, as isPasswordValid requires.
            mPasswordView?.error = getString(R.string.error_invalid_password)
            focusView = mPasswordView
            cancel = true
        }

        // Check for a valid account address.
        if (TextUtils.isEmpty(account)) {
            // The account check runs after the password check, so when both fail, focus lands on
            // the account field.
            mEmailView?.error = getString(R.string.error_field_required)
            focusView = mEmailView
            cancel = true
        } else if (!isAccountValid(account!!)) {
            mEmailView?.error = getString(R.string.error_invalid_account)
            focusView = mEmailView
            cancel = true
        }

        // With valid fields the next step is a permission request; the login call itself happens
        // in its onGranted callback, and only when a region has been chosen.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView?.requestFocus()
            // Re-enables the button that onClick disabled before calling attemptLogin.
            btLogin?.isEnabled = true
        } else {
            //获取权限
            requestBasicPermission(REQUEST_CODE_PERMISSION_OTHER, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_PHONE_STATE)
        }
    }

    private fun login(account: String?, password: String?) {
        // First step of sign-in: posts the user name and password to the team endpoint and tags
        // the request with TAG so loginCancel and onDestroy can cancel it.
        val getUserInfoUrl = ApiConfig.teamInfoUrl
        val request = JsonRequest<DocTeamBean>(getUserInfoUrl, RequestMethod.POST, DocTeamBean::class.java)
        request.setCancelSign(TAG)

        //设置参数
        request.add("userName", account)
        request.add("password", password)

        //发起请求
        CallServer.INSTANCE.add(this@LoginActivity, "正在登录", false, 1, request, object : HttpCallback<DocTeamBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<DocTeamBean>) {
                val teamInfoBean = response.result
                if (teamInfoBean != null) {
                    if (teamInfoBean.status == 0) {
                        val data = teamInfoBean.data
                        if (data != null) {

                            // The returned loginUuid becomes both the session id and the token
                            // until saveLoginUser overwrites the token with the profile's own
                            // loginUuid.
                            UserSession.loginUuid = data.loginUuid
                            //token 暂时使用 loginUuid
                            UserSession.token = data.loginUuid

                            val teamInfo = data.teamInfo
                            if (teamInfo != null) {
                                // More than one team opens the team picker, and the flow resumes
                                // in onActivityResult. Zero teams or a missing list fetch the
                                // profile with no team, and exactly one team is used directly.
                                when {
                                    teamInfo.size > 1 -> {
                                        // The session team list is replaced only in this branch;
                                        // saveLoginUser writes teams to the database only when
                                        // this list holds more than one entry.
                                        UserSession.teamInfoBeanList.clear()
                                        UserSession.teamInfoBeanList.addAll(teamInfo)
                                        (SelectTeamActivity.Companion).startActivityForResult(this@LoginActivity, UserSession.teamInfoBeanList, cbRememberPwd?.isSaveEnabled, password, REQUEST_CODE_LOGIN)
                                    }
                                    teamInfo.isEmpty() -> fetchUserInfo(null)
                                    else -> fetchUserInfo(teamInfo[0])
                                }
                            } else {
                                fetchUserInfo(null)
                            }

                        } else {
                            // A missing data block or a non-zero status shows the server message,
                            // or the generic retry text when the message is null.
                            showHint(teamInfoBean.message ?: getString(R.string.data_error_try_again))
                        }
                    } else {
                        showHint(teamInfoBean.message ?: getString(R.string.data_error_try_again))
                    }
                } else {
                    showHint(getString(R.string.data_error_try_again))
                }
            }

            // Re-enables the login button when the request finishes.
            override fun onFinish(what: Int) {
                btLogin?.isEnabled = true
            }

            // Cancelling the loading dialog aborts the login only if the button started it.
            override fun onDialogCancel() {
                if (loginState) {
                    loginCancel()
                }
            }
        })
    }

    /**
     * Clears the pending flag, re-enables the button and cancels every request tagged TAG, which
     * covers both the team request and the profile request.
     */
    private fun loginCancel() {
        this.loginState = false
        btLogin?.isEnabled = true
        CallServer.INSTANCE.cancelBySign(TAG)
    }

    private fun fetchUserInfo(team: TeamInfoBean?) {

        // Second step: fetches the profile for a team, sending "-1" as teamID when no team is
        // given.
        val getUserInfoUrl = ApiConfig.personInfoUrl
        val request = JsonRequest<UserBean>(getUserInfoUrl, RequestMethod.POST, UserBean::class.java)
        request.setCancelSign(TAG)

        //设置参数
        request.add("teamID", team?.doctorTeamID ?: "-1")

        //发起请求
        CallServer.INSTANCE.add(this@LoginActivity, "正在登录", false, 1, request, object : HttpCallback<UserBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<UserBean>) {
                val personBean = response.result
                if (personBean != null) {
                    if (personBean.status == 0) {
                        val personBeanData = personBean.data
                        if (personBeanData != null) {

                            // The chosen team's fields overwrite the ones returned by the server,
                            // so the saved user reflects the selected team.
                            val selectedTeamInfoBean = team
                            if (selectedTeamInfoBean != null) {
                                personBeanData.teamLevel = selectedTeamInfoBean.teamLevel
                                personBeanData.doctorTeamID = selectedTeamInfoBean.doctorTeamID
                                personBeanData.unitAddress = selectedTeamInfoBean.unitAddress
                                personBeanData.teamName = selectedTeamInfoBean.teamName
                                personBeanData.unitName = selectedTeamInfoBean.unitName
                                personBeanData.unitID = selectedTeamInfoBean.unitID
                                personBeanData.teamLevelName = selectedTeamInfoBean.teamLevelName
                            }

                            // Passes the password field captured at attempt time, not anything
                            // from the response.
                            saveLoginUser(personBeanData, password)

                        } else {
                            showHint(personBean.message ?: getString(R.string.data_error_try_again))
                        }
                    } else {
                        showHint(personBean.message ?: getString(R.string.data_error_try_again))
                    }
                } else {
                    showHint(getString(R.string.data_error_try_again))
                }
            }

            override fun onFinish(what: Int) {
                btLogin?.isEnabled = true
            }

            override fun onDialogCancel() {
                if (loginState) {
                    loginCancel()
                }
            }
        })
    }

    /**
     * 持久化登录用户信息
     *
     * @param dataBean{UserBean-uid-用户id}被此id替换
     */
    private fun saveLoginUser(dataBean: UserBean.DataBean, password: String?) {
        // The dialog stays up while the database work runs inside doAsync and is dismissed in the
        // uiThread block.
        val progressDialog = LoadingDialog(this@LoginActivity)
        progressDialog.show()
        doAsync {
            // user is the same object as dataBean, so the encryption and blanking below change the
            // caller's object too.
            val user = dataBean

            // Session values are copied before the encryption below, so UserSession holds plain
            // accid, token, loginUuid and doctorTeamID while the database row gets encrypted ones.
            // Moving these lines after the encryption would put ciphertext into the session.
            UserSession.imToken = user.token
            UserSession.token = user.loginUuid
            UserSession.name = user.name
            UserSession.uid = user.uid
            UserSession.accid = user.accid
            UserSession.sex = user.sex
            UserSession.icon = user.icon
            UserSession.specialty = user.specialty
            UserSession.unitAddress = user.unitAddress
            UserSession.teamNo = user.teamNo
            UserSession.doctorTeamID = user.doctorTeamID
            UserSession.teamLevel = user.teamLevel
            UserSession.teamName = user.teamName
            UserSession.unitName = user.unitName
            UserSession.userName = user.userName
            UserSession.isLoggedIn = true
            UserSession.regionLabel = user.regionLabel
            UserSession.loginUuid = user.loginUuid
            UserSession.age = user.age
            UserSession.nation = user.nation
            UserSession.nationName = user.nationName
            UserSession.telephone = user.telephone
            UserSession.unitID = user.unitID
            UserSession.teamLevelName = user.teamLevelName
            UserSession.signatureId = user.signatureId
            UserSession.signatureUrl = user.signatureUrl
            // Any non-zero flag hides the matching entrance.
            UserSession.hidePhlEntrance = user.hidePhlEntrance != 0
            UserSession.hideNewPhlEntrance = user.hideNewPhlEntrance != 0
            UserSession.regionId = user.regionId

            //写入数据库
            try {
                val teamInfoDao = BeanFactory.createInstanceWithContext(TeamInfoDao::class.java, APP.context)
                // The team table is emptied on every login and refilled only when the session
                // lists more than one team.
                teamInfoDao.delete()//先清空团队信息
                if (UserSession.teamInfoBeanList.size > 1) {
                    for (teamInfo in UserSession.teamInfoBeanList) {//保存所有团队
                        val teamInfoDao1 = BeanFactory.createInstanceWithContext(TeamInfoDao::class.java, APP.context)
                        val teamInfoBean = TeamInfoBean()
                        teamInfoBean.uid = user.uid
                        teamInfoBean.doctorTeamID = teamInfo.doctorTeamID
                        teamInfoBean.teamLevel = teamInfo.teamLevel
                        teamInfoBean.teamLevelName = teamInfo.teamLevelName
                        teamInfoBean.teamName = teamInfo.teamName
                        teamInfoBean.unitID = teamInfo.unitID
                        teamInfoBean.unitName = teamInfo.unitName
                        teamInfoBean.unitAddress = teamInfo.unitAddress
                        teamInfoBean.unitTelephone = teamInfo.unitTelephone
                        teamInfoDao1.insert(teamInfoBean)//保存团队
                        AppLog.info(teamInfo.toString())
                    }
                }
                // Marks this user as the last login and stamps the region chosen before login.
                user.isLastLogin = 1
                user.region = UserSession.region
                // Empty values are stored as empty strings rather than encrypted, which keeps the
                // TextUtils.isEmpty checks in initData meaningful for stored rows.
                user.accid = if (TextUtils.isEmpty(user.accid)) "" else DesUtils.encrypt(user.accid)
                user.token = if (TextUtils.isEmpty(user.token)) "" else DesUtils.encrypt(user.token)
                user.loginUuid = if (TextUtils.isEmpty(user.loginUuid)) "" else DesUtils.encrypt(user.loginUuid)
                user.doctorTeamID = if (TextUtils.isEmpty(user.doctorTeamID)) "" else DesUtils.encrypt(user.doctorTeamID)
                //多账号-根据用户记住状态判断是否缓存用户名和密码
                if (cbRememberPwd!!.isChecked) {
                    user.pwd = if (password == null) DesUtils.encrypt("") else DesUtils.encrypt(password)
                } else {
                    user.userName = ""
                    user.pwd = ""
                }
                //查询数据库中是否已有此人
                var isUpdate = false
                // Every other row that still has a loginUuid or the last-login flag loses both, so
                // afterwards only rows with this uid keep them; rows already clear are skipped.
                val everyone = BeanFactory.createInstanceWithContext(UserDao::class.java, APP.context).findAll()
                for (ib in everyone) {//剔除登陆状态
                    if (ib.uid == user.uid) {//剔除自己
                        isUpdate = true
                        continue
                    }
                    if (TextUtils.isEmpty(ib.loginUuid) && ib.isLastLogin != 1) {
                        continue
                    }
                    ib.loginUuid = ""
                    ib.isLastLogin = 0
                    val updated = BeanFactory.createInstanceWithContext(UserDao::class.java, APP.context).update(ib, "uid", ib.uid)
                    AppLog.verbose("清空loginUuid=" + updated)
                }
                // A row with the same uid is updated in place; otherwise a new row is inserted.
                if (isUpdate) {
                    val updated = BeanFactory.createInstanceWithContext(UserDao::class.java, APP.context).update(user, "uid", user.uid)
                    AppLog.verbose("==========数据库中有用户信息${user.toString()} \n更新loginUuid：$updated")
                } else {
                    val userDao = BeanFactory.createInstanceWithContext(UserDao::class.java, APP.context)
                    val inserted = userDao.insert(user)
                    AppLog.verbose("==========数据库中无用户信息,写入：${user.toString()} \n----$inserted")
                }
            } catch (e: Exception) {
                // Any database exception is only printed; the UI step below still runs, so the
                // user reaches MainActivity even if nothing was saved.
                e.printStackTrace()
            }

            // Back on the main thread: posts a login event, opens MainActivity, sets the result
            // and finishes; beta builds also start ExecutionInfoIntentService.
            uiThread {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                ToastUtils.debugMessageRes(APP.context, R.string.login_success)
                EventBus.getDefault().post(EventBean(resources.getString(R.string.login_success)))
                MainActivity.start(this@LoginActivity)
                setResult(LOGINACTIVITY_RESULT_CODE)

                if (AppBuildFlags.IS_BETA) {
                    val intent = Intent(this@LoginActivity, ExecutionInfoIntentService::class.java)
                    startService(intent)
                }

                finish()
            }

        }
    }

    /**
     * Accepts an account that IdCardValidator treats either as a phone number or as a valid ID.
     */
    private fun isAccountValid(account: String): Boolean {
        return IdCardValidator.isValidPhone(account) || IdCardValidator.isValid(account)
    }

    /**
     * Six characters or more: "12345" is rejected and "123456" passes.
     */
    private fun isPasswordValid(password: String): Boolean {
        return password.length > 5
    }

    /**
     * The login button disables itself before validation. Every click ends by hiding the dropdown,
     * including clicks that match no branch here.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.bt_login -> {
                AppLog.info("登录按钮")
                loginState = true
                btLogin?.isEnabled = false
                attemptLogin()
            }
            R.id.tv_find_password -> {
                AppLog.info("找回密码")
                // Password recovery only shows a message here.
                showHint(R.string.message_develop)
                ToastUtils.debugMessage(APP.context, "打开找回密码界面")
            }
            R.id.tv_select_region -> {
                AppLog.info("选择地区")
                ShowChoise()
            }
        }
        recyclerView?.visibility = View.INVISIBLE
    }

    /**
     * Back first closes an open dropdown without calling super, so the activity stays open; a
     * press with the list hidden goes to super as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (recyclerView != null && recyclerView!!.visibility == View.VISIBLE) {
                recyclerView?.visibility = View.INVISIBLE
                return false
            } else {
                return super.onKeyDown(keyCode, event)
            }
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * One callback serves both request codes: REQUEST_CODE_PERMISSION_OTHER continues the login,
     * and BASIC_PERMISSION_REQUEST_CODE starts the location fix.
     */
    private fun requestBasicPermission(requestCode: Int, vararg permissions: String) {
        PermissionManage.instance.requestForActivity(this, object : PermissionCallback() {

            override fun onGranted(granted: List<String>) {
                ToastUtils.debugMessage(APP.context, "获取权限成功")
                when (requestCode) {
                    REQUEST_CODE_PERMISSION_OTHER -> {
                        ToastUtils.debugMessage(APP.context, "获取权限成功")
                        // Without a region the login stops here: the button is re-enabled and
                        // selectRegion(-1) only changes the region label to a prompt.
                        if (UserSession.region != null) {
                            login(account, password)
                        } else {
                            btLogin?.isEnabled = true
                            showHint("请选择省份")
                            selectRegion(-1)
                        }
                    }
                    BASIC_PERMISSION_REQUEST_CODE -> {
                        ToastUtils.debugMessage(APP.context, "获取权限成功")
                        startLocation()//位置权限
                    }
                }
            }

            // A denial only re-enables the button, so no login and no location fix follow.
            override fun onDenied(denied: List<String>) {
                ToastUtils.debugMessage(APP.context, "获取权限失败")
                if (btLogin != null) {
                    btLogin!!.isEnabled = true
                }
            }
        }, object : AlwaysDeniedPermissionListener {
            // A retry asks again with the same request code and a fixed permission list, whatever
            // was originally requested.
            override fun onRetry() {
                requestBasicPermission(requestCode, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
            }

            override fun onRejected(permission: List<String>) {

            }

        }, *permissions)

    }

    /**
     * 启动定位
     */
    private fun startLocation() {
        // Applies a freshly built default option before each start.
        locationClient?.setLocationOption(defaultOption)
        // 设置定位参数
        locationClient?.startLocation()
        // 启动定位
    }

    /**
     * 停止定位
     */
    private fun stopLocation() {
        // 停止定位
        if (locationClient != null) {
            locationClient?.stopLocation()
        }

    }

    /**
     * 销毁定位
     */
    private fun destroyLocation() {
        // Releases the client and clears both references, after which startLocation and
        // stopLocation do nothing.
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient?.onDestroy()
            locationClient = null
            locationOption = null
        }
    }

    /**
     * 处理Intent
     */
    private fun onParseIntent() {
        val intent = intent
        // Only a kick-out intent is handled; any other intent leaves this method without effect.
        if (intent.getBooleanExtra(KICK_OUT, false)) {
            // The uid is read before clearSession runs below, since the background thread that
            // uses it may run after the session is cleared.
            val kickedUid = UserSession.uid
            Thread(Runnable {
                val dao = BeanFactory.createInstanceWithContext(UserDao::class.java, this@LoginActivity)
                val userBean = dao.getById("uid", kickedUid)
                if (userBean != null) {
                    userBean.loginUuid = ""
                    AppLog.verbose(userBean.toString())
                    val isLoginUuidClear = BeanFactory.createInstanceWithContext(UserDao::class.java, this@LoginActivity).update(userBean, "uid", kickedUid)
                    AppLog.debug("退出登录，清空token：" + if (isLoginUuidClear) "成功" else "失败")
                }
            }).start()
            // An exit code of 0 builds the message from the kicked client type; any other code
            // shows the supplied info, or a default failure text when none was sent.
            val exitCode = intent.getIntExtra(LOGIN_OUT, 0)
            val exitInfo = intent.getStringExtra(LOGIN_OUT_INFO)
            if (exitCode == 0) {
                val service = NIMClient.getService(AuthService::class.java)
                val kickType = service.kickedClientType
                var tips = "移动端"
                // Types 4, 16 and 32 pick the computer, web and server labels; any other type
                // keeps the mobile label.
                when (kickType) {
                    4 -> {
                        tips = "电脑端"
                    }
                    16 -> {
                        tips = "网页端"
                    }
                    32 -> {
                        tips = "服务端"
                    }
                }
                val content = String.format(getString(R.string.kickout_content), tips)
                EasyAlertDialogHelper.showOneButtonDiolag(this, getString(R.string.kickout_notify),
                        content,
                        getString(R.string.ok), true, null)
            } else {
                EasyAlertDialogHelper.showOneButtonDiolag(this, getString(R.string.kickout_notify),
                        exitInfo
                                ?: getString(R.string.login_info_failed),
                        getString(R.string.ok), true, null)
            }
            // Clears the session and closes any running MainActivity so this screen is left on its
            // own.
            UserSession.clearSession()
            val mainActivity = APP.getActivityOfClass(MainActivity::class.java)
            if (mainActivity != null) {
                mainActivity.finish()
            }
        }
    }

    /**
     * Reuses one builder and shows a new dialog only when none is showing, so repeated taps do not
     * stack dialogs.
     */
    private fun ShowChoise() {
        if (exitBuilder == null) {
            exitBuilder = AlertDialog.Builder(this)
                    .setItems(cities, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            selectRegion(which)
                        }
                    })
        }
        if (exitDialog == null || !exitDialog!!.isShowing)
            exitDialog = exitBuilder?.show()
    }

    /**
     * Starts true so that the first programmatic fill of the account field neither filters nor
     * opens the dropdown.
     */
    private var firstSetAccount = true

    companion object {
        /**
         * Distinct request codes keep the two permission flows and the team picker apart in their
         * callbacks.
         */
        const val REQUEST_CODE_PERMISSION_OTHER = 110//其他权限
        const val BASIC_PERMISSION_REQUEST_CODE = 111
        const val REQUEST_CODE_LOGIN = 112
        //获取intent数据key常量
        const val KICK_OUT = "KICK_OUT"
        /**
         * Extras read by onParseIntent; a LOGIN_OUT of 0 or absent selects the kicked-client
         * message.
         */
        const val LOGIN_OUT = "LOGIN_OUT"
        const val LOGIN_OUT_INFO = "LOGIN_OUT_INFO"
        /**
         * @param context
         * @param kickOut true of kick out
         */
        @JvmOverloads
        fun start(context: Context, kickOut: Boolean= false) {
            // SINGLE_TOP with CLEAR_TOP reuses an existing LoginActivity and closes the activities
            // above it; @JvmOverloads adds a Java overload where kickOut defaults to false.
            val intent = Intent(context, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(KICK_OUT, kickOut)
            context.startActivity(intent)
        }
    }

    /**
     * Values 0 and 1 set the session region code, switch ApiConfig's URLs and check for updates at
     * most once per region. Any other value leaves the region as it was and only shows the prompt
     * text.
     */
    private fun selectRegion(choise: Int) {
        val region: String
        when (choise) {
            0 -> {
                UserSession.region = ApiConfig.CODE_PREFIX_44
                region = cities[0]
                ApiConfig.initGuangDongUrls()
                if (!guangDongUpdate) {
                    AppUpdateChecker.checkUpdate(this)
                    guangDongUpdate = true
                }
            }
            1 -> {
                UserSession.region = ApiConfig.CODE_PREFIX_53
                region = cities[1]
                ApiConfig.initYunNanUrls()
                if (!yunNanUpdate) {
                    AppUpdateChecker.checkUpdate(this)
                    yunNanUpdate = true
                }
            }
            else -> {
                region = "请选择省份"
            }
        }
        tvSelectRegion?.text = region
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_LOGIN) {
            val bundle = data?.extras
            // A picked team arrives as a parcelable under "SELECT_TEAM_ACTIVITY_BEAN" and resumes
            // the flow in fetchUserInfo; a missing intent, bundle or team shows a retry hint
            // instead.
            val selectedTeamInfoBean: TeamInfoBean? = if (data != null && bundle != null) {
                bundle.getParcelable<TeamInfoBean>("SELECT_TEAM_ACTIVITY_BEAN")
            } else {
                null
            }
            if (selectedTeamInfoBean != null) {
                fetchUserInfo(selectedTeamInfoBean)
            } else {
                showHint("获取团队失败，请重试")
            }
        }
    }

    /**
     * Cancels pending login requests and releases the location client.
     */
    override fun onDestroy() {
        super.onDestroy()
        CallServer.INSTANCE.cancelBySign(TAG)
        destroyLocation()
    }
}
