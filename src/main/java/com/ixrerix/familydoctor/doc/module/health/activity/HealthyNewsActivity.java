/*
 * Shows a paged list of health news items for one category code taken from the "code" extra.
 * Pull-to-refresh calls onRefresh, which asks for the first 15 items with request id 4. Scrolling
 * to the end calls onLoad, which asks for the next 15 after those already held, with id 5.
 * loadNews parses the raw JSON reply itself, and onSucceed uses the id to decide whether to
 * replace or extend newsList, which the adapter shares. A header row above the list shifts every
 * click position by one, and tapping an item opens NewsContentActivity with its url, title,
 * description and image.
 */
package com.ixrerix.familydoctor.doc.module.health.activity;

import android.os.Bundle;
import android.util.Log;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.News;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.news.activity.NewsContentActivity;
import com.ixrerix.familydoctor.doc.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.NewsAdapter2;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.ToastUtils;
import unnamed.JsonWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * 健康资讯列表页
 */

public class HealthyNewsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private static final String TAG = "HealthyNewsActivity";
    private List<News> newsList = new ArrayList<>();
    private NewsAdapter2 newsAdapter;
    RefreshLayout swipeLayout;
    ListView newsListView;
    private RelativeLayout noDataLayout;
    private RequestManager imageLoader;
    /**
     * Start index sent with the last request: 0 on refresh, and the current item count on
     * load-more.
     */
    private int pageOffset = 0;
    private String systemCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires the launching intent to carry extras, because getExtras returns null otherwise.
        systemCode = getIntent().getExtras().getString("code");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.register_toolbar);
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        toolbar.setTitleTextColor(getColorR(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * length is the page size and start the index of the first item. what tells onSucceed whether
     * this was a refresh (4) or a load-more (5).
     */
    private void loadNews(String systemCode, int length, int start, int what) {
        JsonRequest<String> request = new JsonRequest<>(ApiConfig.NEWS_URL, RequestMethod.GET, String.class);
        request.setCancelSign(TAG);
        request.add("systemCode", systemCode);
        request.add("start", start);
        request.add("length", length);

        CallServer.INSTANCE.add(what, request, new HttpCallback<String>() {
            @Override
            public void onFailed(int what) {
                super.onFailed(what);
                // Both indicators are reset whichever kind of request failed; any exception here
                // is ignored.
                try {
                    swipeLayout.setLoading(false);
                    swipeLayout.setRefreshing(false);
                } catch (Exception e) {

                }

            }

            @Override
            public void onSucceed(int what, HttpResponse<String> response) {
                try {
                    String result = response.getResult();
                    // A refresh clears the list before the reply's status is read, so an error
                    // status leaves the list empty.
                    if (what == 4) {
                        newsList.clear();
                        swipeLayout.setRefreshing(false);
                    } else {
                        swipeLayout.setLoading(false);
                    }
                    JsonWrapper newsJsonWrapper = new JsonWrapper(result);
                    if (newsJsonWrapper.getInt("status") == 0) {
                        String sDatas = newsJsonWrapper.getString("data");
                        List<News> news = JSON.parseArray(sDatas,News.class);
                        // For an empty page, a refresh shows the no-data layout and a load-more
                        // shows a toast saying everything is loaded.
                        if (news.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                            newsList.addAll(news);

                        } else if (what == 4) {
                            noDataLayout.setVisibility(View.VISIBLE);

                        } else {
                            ToastUtils.showToastMessage(getApplicationContext(), "数据已加载全部");
                        }

                    } else {
                        String message = newsJsonWrapper.getString("message");
                        ToastUtils.showToastMessage(getApplicationContext(), message);

                    }
                    // The adapter is notified after every parsed response, including error
                    // statuses. Parse exceptions are logged and the adapter is still notified.
                    newsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse news response", e);
                    // On a parse failure the no-data layout appears only if nothing is listed, so
                    // pages loaded earlier stay visible.
                    if (newsList.isEmpty()) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    newsAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {
        // Uses swipeLayout, newsListView and imageLoader, which initView assigns, so initView has
        // to run before this method.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        swipeLayout.setColorSchemeResources(R.color.black, R.color.black, R.color.black, R.color.black);
        View headView = LayoutInflater.from(this).inflate(R.layout.lv_news_head, null);
        // Added before setAdapter, which older Android versions require for header views.
        newsListView.addHeaderView(headView);
        newsAdapter = new NewsAdapter2(newsList, "", this, imageLoader);
        newsListView.setAdapter(this.newsAdapter);

        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // Subtracts one for the header, so position 1 maps to newsList index 0. A tap
                    // on the header gives index -1, and its exception is caught and ignored.
                    News model = newsList.get(position - 1);
                    NewsContentActivity.startWithDetails(HealthyNewsActivity.this, model.getMessageUrl(), model.getTitle(), model.getDescription(), model.getImgUrl());
                } catch (Exception e) {

                }

            }
        });
        // Posted so it runs on the UI thread after layout; run is called directly and no thread
        // starts. setRefreshing does not call the listener, so onRefresh is called by hand.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                onRefresh();
            }
        }));

    }

    @Override
    public void initView() {
        imageLoader = Glide.with(HealthyNewsActivity.this);
        swipeLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        newsListView = (ListView) findViewById(R.id.lv_healthy_news);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_no_data);

    }

    @Override
    public void onRefresh() {
        pageOffset = 0;
        loadNews(systemCode, 15, pageOffset, 4);
    }

    @Override
    public void onLoad() {
        // The next page starts after the items already held. For example, 30 loaded items give
        // start 30 and ask for items 30 to 44.
        pageOffset = newsList.size();
        loadNews(systemCode, 15, pageOffset, 5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request still pending under TAG.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_healthy_news;
    }
}
