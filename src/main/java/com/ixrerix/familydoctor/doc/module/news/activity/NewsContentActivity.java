/*
 * Displays a web page in a `WebView` with a toolbar title and a load progress bar. The static
 * starters put the URL and title, and optionally a summary and an image, into extras. `initView`
 * copies these into fields, and `initTitleBar` and `initData` read them from there. Both the first
 * page and every link tapped inside it go through `loadPage`. `loadPage` adds a bearer-token
 * header when the host matches one of the app's API URLs. Back steps through web history before
 * leaving the screen.
 */
package com.ixrerix.familydoctor.doc.module.news.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.AppLog;
import unnamed.UserSession;

/**
 * 资讯、公告、服务包、协议、转诊单等网页的阅读页
 */
public class NewsContentActivity extends BaseActivity {
    public static final String urlKey = "url";
    public static final String titleKey = "title";
    public static final String descKey = "desc";
    public static final String imgKey = "img";

    private WebView mWebView;
    private ProgressBar progressBar;
    private String url;
    private String title;
    private String desc;
    private String img;

    public static void start(Context context, String url, String title) {
        Intent starter = new Intent(context, NewsContentActivity.class);
        starter.putExtra(urlKey, url);
        starter.putExtra(titleKey, title);
        // A non-Activity context has no task to join, so `FLAG_ACTIVITY_NEW_TASK` is required
        // there.
        if (!(context instanceof android.app.Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    /**
     * 带摘要和配图的资讯（资讯列表、健康指导）
     */
    public static void startWithDetails(Context context, String url, String title, String desc, String img) {
        Intent starter = new Intent(context, NewsContentActivity.class);
        starter.putExtra(urlKey, url);
        starter.putExtra(titleKey, title);
        starter.putExtra(descKey, desc);
        starter.putExtra(imgKey, img);
        if (!(context instanceof android.app.Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_news_content;
    }

    @Override
    protected void initView() {
        url = getIntent().getStringExtra(urlKey);
        title = getIntent().getStringExtra(titleKey);
        desc = getIntent().getStringExtra(descKey);
        img = getIntent().getStringExtra(imgKey);
        mWebView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_view);
        // `WebChromeClient` reports progress from 0 to 100, so a max of 100 maps it directly.
        progressBar.setMax(100);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Wide viewport plus overview mode scales wide pages to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // `setMixedContentMode` only exists from API 21; older versions keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Taking over every link routes it through `loadPage`, so followed links also get
                // the token header. Returning true stops the `WebView` from loading the link
                // itself.
                loadPage(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and reappears when a new load reports
                // less.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void initTitleBar() {
        // A null or empty title falls back to the app name.
        initToolbar(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
        if (TextUtils.isEmpty(url)) {
            // 没有地址的条目只给出提示，不打开空白页
            mWebView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_news_no_url)).setVisibility(View.VISIBLE);
            return;
        }
        loadPage(url);
    }

    private void loadPage(String pageUrl) {
        AppLog.verbose("url：" + pageUrl);
        // The token is sent only when the host matches an app URL and the user holds a non-empty
        // token. Any other page loads without headers.
        if (isAppHost(pageUrl) && !TextUtils.isEmpty(UserSession.token)) {
            // 本应用服务器上的页面需要登录凭证
            Map<String, String> header = new HashMap<>();
            header.put("Authorization", "Bearer " + UserSession.token);
            mWebView.loadUrl(pageUrl, header);
        } else {
            mWebView.loadUrl(pageUrl);
        }
    }

    private static boolean isAppHost(String pageUrl) {
        // Relative or malformed URLs have no host and are never treated as app pages.
        String host = Uri.parse(pageUrl).getHost();
        if (host == null) {
            return false;
        }
        // Only the host is compared, ignoring case, so a page on the same host as `NEWS_URL`
        // counts as an app page whatever its path or scheme.
        for (String appUrl : new String[]{ApiConfig.NEWS_URL, ApiConfig.VISIT_RECORD_LIST_URL, ApiConfig.GET_INFORMATION_BY_CLASS_URL}) {
            if (host.equalsIgnoreCase(Uri.parse(appUrl).getHost())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 网页内有历史时先返回上一页
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // Destroyed before `super.onDestroy()`, so the `WebView` is released while the
            // activity's views are still attached.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
