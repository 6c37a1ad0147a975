/*
 * Hosts a WebView for a form page opened by a URL. start() passes only the URL; startWithVisit()
 * also passes visit details, which initData copies into fields. Script in the page reaches this
 * activity through the interface named "function". It can close the page with a success event, act
 * like the back key, or, after the user confirms, save a VisitRecord built from those fields to
 * the local database. The custom client records the first URL without its query as the entry
 * origin. It loads every navigation itself and adds a Bearer Authorization header only when
 * scheme, host and port match that origin.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.pubhealth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.VisitRecord;
import com.ixrerix.familydoctor.doc.dao.VisitRecordDao;
import com.ixrerix.familydoctor.doc.dao.impl.MySQLiteDatabase;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;

import java.util.HashMap;

import unnamed.UserSession;
import unnamed.BeanFactory;
import unnamed.AppLog;
import unnamed.ToastUtils;
import org.greenrobot.eventbus.EventBus;

public class ExeWebViewActivity extends BaseActivity {
    public static final String URL_KEY = "url";//入口url

    WebView webView;
    ProgressBar progressBar;

    /**
     * Visit details stay at these defaults until initData runs. After a plain start() the string
     * fields become null, because getStringExtra returns null for an absent key.
     */
    private String recordName = "";
    private String caseNumber = "";
    private String area =   "";
    private int position = 0;

    private String target = "";
    private int params = 0;
    protected Context context;
    protected SQLiteDatabase database;//数据库
    private MySQLiteDatabase dbHelper;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on top of the task instead of stacking
     * a new one, and removes any activities above an existing instance.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ExeWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(URL_KEY, url);
        context.startActivity(intent);
    }

    /**
     * The extra keys written here are the ones initData reads back; position is stored plus one in
     * the saved record.
     */
    public static void startWithVisit(Context context, String rname, String caseNo, String cityCode, String target,int params, int position, String url) {
        Intent intent = new Intent(context, ExeWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(URL_KEY, url);
        intent.putExtra("rname", rname);
        intent.putExtra("cno", caseNo);
        intent.putExtra("area", cityCode);
        intent.putExtra("target", target);
        intent.putExtra("params", params);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        webView = this.findViewById(R.id.web);
        progressBar = this.findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        // getExtras() must be non-null, which holds for both starters because each puts URL_KEY.
        setupWebView(getIntent().getExtras().getString(URL_KEY));
    }

    @Override
    public void initTitleBar() {
        setStateColor();
    }

    private void setupWebView(String url) {
        WebSettings webSettings = webView.getSettings();
        webView.requestFocus();
        webSettings.setJavaScriptEnabled(true);// 设置支持js
        webSettings.setSupportZoom(true); // 设置可以支持缩放
        webSettings.setBuiltInZoomControls(true); // 设置出现缩放工具
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        // Each load goes to the network, not the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            // 不允许https和http混合
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= 21) {
            webView.setNestedScrollingEnabled(false);
        }

        ExeWebViewClient webViewClient = new ExeWebViewClient();
        ExeChromeClient webChromeClient = new ExeChromeClient();
        webViewClient.shouldOverrideUrlLoading(webView, url);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setDownloadListener(new ExeDownloadListener());
        // Page script calls methods such as window.function.finishAndRefresh(); only methods
        // marked @JavascriptInterface are reachable. These calls arrive off the main thread, which
        // is why each one posts its UI work with runOnUiThread.
        webView.addJavascriptInterface(this,"function");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. At the first page it asks for confirmation in a
        // non-cancelable dialog. Returning true consumes the key in both cases.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
            } else {
                // 实例化Builder
                new AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.hint_title)).setMessage("确定要关闭此界面？").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("取消", null).show();// 设置按钮
            }
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initData() {
        recordName = getIntent().getStringExtra("rname");
        caseNumber = getIntent().getStringExtra("cno");
        area = getIntent().getStringExtra("area");
        target = getIntent().getStringExtra("target");
        params = getIntent().getIntExtra("params",0);
        position = getIntent().getIntExtra("position",0);

    }

    /**
     * 提示提交成功并结束activity
     */
    @JavascriptInterface
    public void finishAndRefresh() {
        // Posts the commit_success string on EventBus for subscribers elsewhere before closing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(getResources().getString(R.string.commit_success));
                finish();
            }
        });
    }

    /**
     * 返回按钮
     */
    @JavascriptInterface
    public void onBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sends a synthetic back key-down, so the page's back button behaves exactly like
                // the hardware key.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
    }

    @JavascriptInterface
    public void finishAndStartExeActivity(String name) {
        // The user id and time are taken when the script calls, not when the user confirms. The
        // record combines the page-supplied name with the visit fields from initData.
        String uid = UserSession.uid;
        String time = String.valueOf(TimeUtil.getNowDatetime());
        final VisitRecord visitRecord = new VisitRecord(null, uid, name, recordName, caseNumber, area, 0, time,target, params,position+1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 实例化Builder
                new AlertDialog.Builder(ExeWebViewActivity.this).setCancelable(false).setTitle(getString(R.string.hint_title)).setMessage("确定保存数据到数据库？").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // insert reports success as a boolean. On success the activity posts
                        // "提交成功" and closes; on failure it shows a hint and stays open so the user
                        // can retry.
                        VisitRecordDao visitRecordDao = BeanFactory.createInstanceWithContext(VisitRecordDao.class, APP.context);
                        if (visitRecordDao.insert(visitRecord)) {
                            EventBus.getDefault().post("提交成功");
                            ToastUtils.debugToastNoContext("数据存储成功！");
                            finish();
                        } else {
                            showHint("数据存储失败！");
                        }
                    }
                }).setNegativeButton("取消", null).show();// 设置按钮
            }
        });
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_execution_webview;
    }

    @Override
    public void setListener() {
    }

    class ExeWebViewClient extends WebViewClient {
        /**
         * Entry URL without its query, set only on the first call; later navigations never replace
         * it.
         */
        private String url;

        private boolean historyClearPending = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (TextUtils.isEmpty(this.url)) {
                String[] urls = url.split("\\?");
                if (urls.length > 0) {
                    this.url = urls[0];
                } else {
                    this.url = url;
                }
            }

            HashMap<String, String> additionalHttpHeaders = new HashMap<>();
            // The token goes only to the entry origin. Returning true stops the WebView's own
            // load, so every link in the page passes through here and is reloaded with these
            // headers.
            if (isEntryOrigin(url)) {
                String accessToken = "Bearer "+UserSession.token;
                additionalHttpHeaders.put("Authorization", accessToken );
            }

            AppLog.verbose("url："+url);

            webView.loadUrl(url, additionalHttpHeaders);
            return true;
        }

        private boolean isEntryOrigin(String target) {
            if (TextUtils.isEmpty(this.url) || TextUtils.isEmpty(target)) {
                return false;
            }
            Uri entry = Uri.parse(this.url);
            Uri uri = Uri.parse(target);
            return entry.getHost() != null && entry.getScheme() != null
                    && entry.getHost().equalsIgnoreCase(uri.getHost())
                    && entry.getScheme().equalsIgnoreCase(uri.getScheme())
                    && entry.getPort() == uri.getPort();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            if (historyClearPending) {
                historyClearPending = false;

                if (view != null) {
                    view.clearHistory();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    class ExeChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar is hidden once a load reaches 100 percent.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // A title containing either of these error-page phrases hides the WebView; any other
            // title shows it again.
            if (title.contains("找不到网页") || title.contains("找不到文件或目录")) {
                webView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    class ExeDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the WebView; the URL is handed to whatever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
