package com.ixrerix.familydoctor.doc.module.execution.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.TransferWebViewBean
import com.ixrerix.familydoctor.doc.bluetooth.bmp.jiacom.JiacomBPMActivity
import com.ixrerix.familydoctor.doc.bluetooth.gls.BJYCGlucoseActivity
import com.ixrerix.familydoctor.doc.bluetooth.gls.BJYCGlucoseRealTimeActivity
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity

import java.util.HashMap

import unnamed.AppLog
import org.greenrobot.eventbus.EventBus
import unnamed.ToastUtils
import unnamed.UserSession

open class ExecutionWebViewActivity : BaseActivity() {


    /**
     * Assigned in initView before initWebView runs, so the later !! uses rely on initView having
     * run first.
     */
    private var mWebView: WebView? = null
    private var progressBar: ProgressBar? = null

    /**
     * These fields copy the launch extras and are only forwarded unchanged to the commit and
     * upload screens that the page script triggers.
     */
    private var signTime: String? = null
    private var signId: String? = null
    /**
     * Reads back as -1 when the extra was absent or null, because initView passes -1 as the
     * default to getLong.
     */
    private var itemItemContainsId: Long = 0L
    private var containsId: Long = 0L

    private var name: String? = null
    /**
     * Starts at 0, but initView overwrites it with -1 when the sex extra is absent or null.
     */
    private var sex: Int = 0
    private var age: String? = ""
    private var idCard: String? = null
    private var telephone: String? = null
    private var target: String? = null

    private var residentId: String? = null
    private var planId: String? = null

    /**
     * When true, finishAndStartExeActivity closes through finishAndRefresh and does not open the
     * commit screen.
     */
    private var isPhlModule = false


    /**
     * The starters and initView share these keys, so a renamed key must change on both sides.
     */
    companion object {

        val urlKey = "url"
        val isPhlModuleKey = "isPhlModule"
        val signTimeKey = "signTime"
        val signIdKey = "signId"
        val itemItemContainsIdKey = "itemItemContainsId"
        val containsIdKey = "containsId"
        val nameKey = "name"
        val sexKey = "sex"
        val ageKey = "age"
        val idCardKey = "idCard"
        val telephoneKey = "telephone"
        val targetKey = "target"

        val residentIdKey = "residentId"
        val planIdKey = "planId"

        /**
         * Request code for the image upload screen, which onActivityResult matches to route its
         * result to callBackForUpload.
         */
        val requestCode = 102


        /**
         * SINGLE_TOP with CLEAR_TOP makes an instance already in the task receive the new intent,
         * and the activities above it are cleared instead of a second copy being stacked.
         */
        fun start(context: Context, url: String?) {
            val starter = Intent(context, ExecutionWebViewActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            starter.putExtra(urlKey, url)
            context.startActivity(starter)
        }

        /**
         * Same as start(context, url), but also sets the flag that turns the JS finish call into a
         * plain refresh-and-close.
         */
        fun start(context: Context, url: String?, isPhlModule: Boolean) {
            val starter = Intent(context, ExecutionWebViewActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            starter.putExtra(urlKey, url)
            starter.putExtra(isPhlModuleKey, isPhlModule)
            context.startActivity(starter)
        }

        /**
         * The nullable Long and Int arguments are stored as boxed values, so a null containsId,
         * itemItemContainsId or sex is read back by initView as -1.
         */
        fun startExecution(context: Context,
                           url: String,
                           signId: String?,
                           itemItemContainsId: Long?,
                           containsId: Long?,
                           name: String?,
                           sex: Int?,
                           age: String?,
                           idCard: String,
                           telephone: String?,
                           signTime: String?,
                           target: String?,
                           residentId: String?,
                           planId: String) {
            val starter = Intent(context, ExecutionWebViewActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            starter.putExtra(urlKey, url)
            starter.putExtra(signIdKey, signId)
            starter.putExtra(itemItemContainsIdKey, itemItemContainsId)
            starter.putExtra(containsIdKey, containsId)
            starter.putExtra(nameKey, name)
            starter.putExtra(sexKey, sex)
            starter.putExtra(ageKey, age)
            starter.putExtra(idCardKey, idCard)
            starter.putExtra(telephoneKey, telephone)
            starter.putExtra(signTimeKey, signTime)
            starter.putExtra(targetKey, target)
            starter.putExtra(residentIdKey, residentId)
            starter.putExtra(planIdKey, planId)
            context.startActivity(starter)
        }

        /**
         * Identical to startExecution except that it also writes isPhlModule.
         */
        fun startExecutionWithModule(context: Context,
                                     url: String,
                                     signId: String?,
                                     itemItemContainsId: Long?,
                                     containsId: Long?,
                                     name: String?,
                                     sex: Int?,
                                     age: String?,
                                     idCard: String,
                                     telephone: String?,
                                     signTime: String?,
                                     target: String?,
                                     residentId: String?,
                                     planId: String,
                                     isPhlModule: Boolean) {
            val starter = Intent(context, ExecutionWebViewActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            starter.putExtra(urlKey, url)
            starter.putExtra(signIdKey, signId)
            starter.putExtra(itemItemContainsIdKey, itemItemContainsId)
            starter.putExtra(containsIdKey, containsId)
            starter.putExtra(nameKey, name)
            starter.putExtra(sexKey, sex)
            starter.putExtra(ageKey, age)
            starter.putExtra(idCardKey, idCard)
            starter.putExtra(telephoneKey, telephone)
            starter.putExtra(signTimeKey, signTime)
            starter.putExtra(targetKey, target)
            starter.putExtra(residentIdKey, residentId)
            starter.putExtra(planIdKey, planId)
            starter.putExtra(isPhlModuleKey, isPhlModule)
            context.startActivity(starter)
        }

        /**
         * Delegates to startExecution with an empty planId, so the commit screen later receives ""
         * rather than a real plan.
         */
        fun startExecutionSimple(context: Context,
                                 url: String,
                                 signId: String?,
                                 itemItemContainsId: Long?,
                                 containsId: Long?,
                                 name: String?,
                                 sex: Int?,
                                 age: String?,
                                 idCard: String,
                                 telephone: String?,
                                 signTime: String?,
                                 target: String?,
                                 residentId: String?) = startExecution(context,
                                                                       url,
                                                                       signId,
                                                                       itemItemContainsId,
                                                                       containsId,
                                                                       name,
                                                                       sex,
                                                                       age,
                                                                       idCard,
                                                                       telephone,
                                                                       signTime,
                                                                       target,
                                                                       residentId,
                                                                       "")

    }

    /**
     * Nothing is loaded here, because every extra is read in initView.
     */
    override fun initData() {

    }

    override fun getLayoutResID(): Int = R.layout.activity_execution_webview

    override fun setListener() {

    }

    /**
     * intent.extras!! throws if the activity is started without extras; every starter puts at
     * least the url, which prevents that.
     */
    override fun initView() {
        mWebView = findViewById<WebView>(R.id.web_view)
        progressBar = findViewById<View>(R.id.progress_bar_view) as ProgressBar
        // 100 matches the 0–100 range that WebChromeClient reports in onProgressChanged.
        progressBar!!.max = 100
        val url = intent.extras!!.getString(urlKey)
        signTime = intent.extras!!.getString(signTimeKey)
        signId = intent.extras!!.getString(signIdKey)
        itemItemContainsId = intent.extras!!.getLong(itemItemContainsIdKey, -1L)
        containsId = intent.extras!!.getLong(containsIdKey, -1L)
        name = intent.extras!!.getString(nameKey)
        sex = intent.extras!!.getInt(sexKey, -1)
        age = intent.extras!!.getString(ageKey)
        idCard = intent.extras!!.getString(idCardKey)
        telephone = intent.extras!!.getString(telephoneKey)
        target = intent.extras!!.getString(targetKey)

        residentId = intent.extras!!.getString(residentIdKey)
        planId = intent.extras!!.getString(planIdKey)
        isPhlModule = intent.extras!!.getBoolean(isPhlModuleKey, false)
        initWebView(url)
    }

    override fun initTitleBar() {
        setStateColor()
    }

    private fun initWebView(url: String?) {

        val webSettings = mWebView!!.settings

        mWebView!!.requestFocus()

        //如果访问的页面中有Javascript，则WebView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true)
        webSettings.setSupportZoom(true)
        webSettings.setBuiltInZoomControls(true)
        webSettings.setDisplayZoomControls(false)
        webSettings.setUseWideViewPort(true)
        // Skips the cache so each open fetches the form fresh from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21+ a secure page may not load insecure subresources.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // Single-column layout with overview mode makes wide pages fit the screen width.
        mWebView!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        mWebView!!.settings.loadWithOverviewMode = true

        if (Build.VERSION.SDK_INT >= 21) {
            // Turns off nested scrolling so the WebView does not hand scroll events to a parent
            // layout.
            mWebView!!.isNestedScrollingEnabled = false
        }

        val myWebViewClient = MWebViewClient()
        val myWebChromeClient = MyChromeClient()
        // Calling the client directly sends the first URL through the same host filter and auth
        // header as later navigations, and records the base URL before the client is attached; a
        // null url throws at url!! inside it.
        myWebViewClient.shouldOverrideUrlLoading(mWebView!!, url)
        mWebView!!.setWebViewClient(myWebViewClient)
        mWebView!!.setWebChromeClient(myWebChromeClient)
        //设置下载相关的监听器
        mWebView!!.setDownloadListener(MyWebViewDownLoadListener())
        //设置接口
        mWebView!!.addJavascriptInterface(this, "function")
    }

    /**
     * Back first walks the WebView history. With no history left, a non-cancelable dialog asks
     * before finishing. Returning true consumes the key in both branches, and onBack from script
     * reuses this path.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (mWebView != null && mWebView!!.canGoBack()) {
                mWebView!!.goBack()
            } else {
                AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.hint_title)).setMessage("确定要关闭此界面？").setPositiveButton(R.string.confirm) { dialog, which ->
                    dialog.dismiss()
                    this.finish()
                }.setNegativeButton("取消", null).show()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    private inner class MWebViewClient : WebViewClient() {

        /**
         * Set when a load targets the recorded base URL, and consumed once in
         * doUpdateVisitedHistory to wipe the back/forward list.
         */
        var isNeedClear = false
        /**
         * Base URL without its query, recorded once from the first allowed load and never
         * replaced.
         */
        var url: String? = null

        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            if (isAppHost(url!!) || url.startsWith("file:///")) {
                val header = HashMap<String, String>()
                val format = "Bearer %s".format(UserSession.token)
                header["Authorization"] = format
                AppLog.verbose("url：$url")
                view.loadUrl(url, header)
                if (TextUtils.isEmpty(this.url)) {

                    val split = url.split("?")
                    this.url = if (split.isNotEmpty()) split.first() else url
                }

                // Any later URL that contains the base string, including query variants of it,
                // marks history for clearing, so back from the form start shows the close dialog.
                if (url.contains(this.url ?: "")) {
                    isNeedClear = true
                }
            } else {
                // Blocked URLs are only logged and shown in a debug toast; the WebView stays on
                // its current page.
                AppLog.error("过滤url：$url")
                ToastUtils.debugToastNoContext("已拦截网页：$url")
            }
            return true
        }

        private fun isAppHost(url: String): Boolean {
            val uri = Uri.parse(url)
            val scheme = uri.scheme?.toLowerCase() ?: return false
            val host = uri.host?.toLowerCase() ?: return false
            return (scheme == "http" || scheme == "https") && host.endsWith(".clinic.example")
        }

        /**
         * Clearing happens after super records the new entry, so the back/forward list is wiped
         * for the page just reached from the base URL.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            if (isNeedClear) {
                isNeedClear = false

                view?.clearHistory()
            }
        }

        /**
         * Any certificate error cancels the load rather than proceeding.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
        }
    }

    inner class MyChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            progressBar!!.progress = newProgress
            // The bar is hidden once loading reports 100.
            if (newProgress == 100) {
                progressBar!!.visibility = View.GONE
            }

            super.onProgressChanged(view, newProgress)
        }

        /**
         * Hides the WebView when the page title contains one of the two not-found titles, and
         * shows it again for any other title.
         */
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            if (title.contains("找不到网页") || title.contains("找不到文件或目录")) {
                mWebView!!.visibility = View.GONE
            } else {
                mWebView!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Downloads are not handled in the WebView; the URL is handed to whatever app resolves
     * ACTION_VIEW for it.
     */
    private inner class MyWebViewDownLoadListener : DownloadListener {
        override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
    }

    /**
     * Posts the commit-success string on EventBus, which reaches subscribers that take a String
     * event. It is also reached from finishAndStartExeActivity when isPhlModule is set.
     */
    @JavascriptInterface
    fun finishAndRefresh() {
        runOnUiThread {
            ToastUtils.showToastResNoContext(R.string.commit_success)
            EventBus.getDefault().post(resources.getString(R.string.commit_success))

            finish()
        }
    }

    /**
     * Parses the page result as TransferWebViewBean. Status 0 with id > 0 opens the commit screen
     * with id and ts and closes this one. Status 0 with id ≤ 0 shows a commit error. Any other
     * status shows msg, or a generic retry hint when msg is empty.
     */
    @JavascriptInterface
    fun finish(json: String) {
        val transferWebViewBean = JSON.parseObject(json, TransferWebViewBean::class.java)
        if (transferWebViewBean != null) {
            if (transferWebViewBean.status == 0) {
                if (transferWebViewBean.id > 0) {
                    runOnUiThread {
                        ExeSerCommitActivity.startWithServiceAndPlan(this,
                                                                     "${transferWebViewBean.id}",
                                                                     transferWebViewBean.ts,
                                                                     signId,
                                                                     itemItemContainsId,
                                                                     containsId,
                                                                     name,
                                                                     sex,
                                                                     age,
                                                                     idCard,
                                                                     telephone,
                                                                     signTime,
                                                                     target,
                                                                     true,
                                                                     planId)
                        // Inside the lambda this resolves to the no-argument Activity.finish, not
                        // to this JSON overload.
                        finish()
                    }
                } else {
                    showHint(R.string.error_commit)
                }
            } else {
                if (TextUtils.isEmpty(transferWebViewBean.msg)) {
                    showHint(R.string.data_error_try_again)
                } else {
                    showHint(transferWebViewBean.msg)
                }
            }
        } else {
            showHint(R.string.data_error_try_again)
        }
    }

    /**
     * Routes a script-requested back through onKeyDown on the UI thread, so web history and the
     * close dialog behave as the hardware key does.
     */
    @JavascriptInterface
    fun onBack() {
        runOnUiThread {
            onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        }
    }

    /**
     * Opens the commit screen for a positive serviceExecutionId and closes; 0 or a negative ID
     * shows a failure hint instead. The service ID and time are logged first in every case.
     */
    @JavascriptInterface
    fun finishAndStartExeActivity(serviceExecutionId: Long, serviceTime: String) {
        val info = "服务ID：$serviceExecutionId，服务时间：$serviceTime"
        ToastUtils.debugMessage(APP.context, info)
        AppLog.info(info)
        if (this.isPhlModule) {
            finishAndRefresh()
            return
        }
        when {
            serviceExecutionId > 0L -> runOnUiThread {
                ExeSerCommitActivity.startWithServiceAndPlan(this,
                                                             "${serviceExecutionId}",
                                                             serviceTime,
                                                             signId,
                                                             itemItemContainsId,
                                                             containsId,
                                                             name,
                                                             sex,
                                                             age,
                                                             idCard,
                                                             telephone,
                                                             signTime,
                                                             target,
                                                             true,
                                                             planId)
                finish()
            }
            else -> {
                showHint("表单返回数据失败，请重试")
            }
        }
    }

    /**
     * Needs BLE, which means API 18 or later plus the system feature. The json "type" picks the
     * device: 0 opens glucose, 1 opens blood pressure, and anything else shows an error. A missing
     * type reads as 0 through getIntValue, and a null parse result ends in the caught
     * NullPointerException.
     */
    @JavascriptInterface
    fun startBluetoothActivityForResult(json: String?) {
        runOnUiThread {
            AppLog.verbose(json)
            val version = Build.VERSION.SDK_INT
            if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    showHint(R.string.no_ble)
                    return@runOnUiThread
                }
            } else {
                showHint("该蓝牙设备仅支持安卓4.3及以上系统")
                return@runOnUiThread
            }

            try {
                val jsonObject = JSON.parseObject(json)
                val type = jsonObject.getIntValue("type")
                when (type) {
                    0 -> BJYCGlucoseRealTimeActivity.startActivityForResult(this, residentId ?: "", BJYCGlucoseActivity.bjycResultCode)
                    1 -> JiacomBPMActivity.startActivityForResult(this, residentId ?: "", JiacomBPMActivity.resultCode)
                    else -> showHint(R.string.data_error_try_again)
                }
            } catch (npe: NullPointerException) {
                npe.printStackTrace()
                showHint(R.string.data_error_try_again)
            } catch (jsoe: JSONException) {
                jsoe.printStackTrace()
                showHint(R.string.data_error_try_again)
            }

        }
    }

    /**
     * The result comes back in onActivityResult under requestCode 102 and is forwarded to
     * callBackForUpload.
     */
    @JavascriptInterface
    fun startUploadImageForResult() {
        (ExeSerPhlCommitActivity.Companion).startActivityForResult(this, signId, containsId, name, sex, age, idCard, telephone, target, requestCode)
    }

    /**
     * ACTION_DIAL only fills the dialer with the number; the user still places the call. A null
     * telephone yields the literal text tel:null.
     */
    @JavascriptInterface
    fun startCallUpActivity(telephone: String?) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telephone"))
        startActivity(intent)
    }

    /**
     * Results are forwarded only when data is non-null. The Bluetooth screens are started with
     * their result-code constants as request codes, which is why those constants are matched here.
     * Each value is embedded inside single quotes as a JS string argument.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            when (requestCode) {
                JiacomBPMActivity.resultCode -> evaluateJs("callBackForbloodPressure('${data.getStringExtra(JiacomBPMActivity.resultDataKey)}')")
                BJYCGlucoseActivity.bjycResultCode -> evaluateJs("callBackForBloodSugar('${data.getStringExtra(BJYCGlucoseActivity.bjycGlucoseDataKey)}')")
                ExecutionWebViewActivity.requestCode -> evaluateJs("callBackForUpload('${data.getStringExtra((ExeSerPhlCommitActivity.Companion).getRESULT_CODE_UPLOAD_IMAGE_DATA())}')")
            }
        }
    }

    /**
     * Below API 19 the script runs as a javascript: URL, and otherwise through evaluateJavascript,
     * whose return value is logged. A null js throws at the !! in either branch.
     */
    fun evaluateJs(js: String?) {
        AppLog.verbose(js)
        if (Build.VERSION.SDK_INT < 19) {
            mWebView?.loadUrl("javascript:" + js!!)
        } else {
            mWebView?.evaluateJavascript(js!!, ValueCallback<String> { value -> AppLog.verbose(value) })
        }
    }


}
