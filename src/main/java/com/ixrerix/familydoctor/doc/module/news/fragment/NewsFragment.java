/*
 * Shows a paged list of News in a ListView wrapped by a custom RefreshLayout, and picks one of
 * three loaders by the tab name passed in the arguments. Pull-to-refresh calls onRefresh, which
 * resets startIndex to 0 and asks for 15 items with a "refresh" request code. Reaching the end
 * calls onLoad, which uses the current list size as the offset and a "load more" code. Each
 * callback checks that code to decide whether to clear the shared newsList before appending, stops
 * the matching spinner, and notifies the adapter that holds the same list instance. initView
 * relies on the views found in createView, and it starts the first refresh.
 */
package com.ixrerix.familydoctor.doc.module.news.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.News;
import com.ixrerix.familydoctor.doc.module.base.fragment.LazyBaseFragment;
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
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;
import unnamed.JsonArrayWrapper;
import unnamed.JsonWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class NewsFragment extends LazyBaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    /**
     * Used as the cancel sign on every request built here, so all of this fragment's requests
     * share one sign.
     */
    private static final String TAG = "NewsFragment";
    /**
     * Argument keys read in onCreate; a caller must put all three into the fragment's arguments
     * bundle.
     */
    public static final String ID_KEY = "id";
    public static final String TYPE_KEY = "type";
    public static final String NAME = "name";

    RefreshLayout swipeLayout;

    ListView newsListView;
    private RecyclerView recyclerView;

    /**
     * The adapter receives this same instance, and the loaders change it in place, so it must not
     * be reassigned; the adapter sees the changes after notifyDataSetChanged.
     */
    private List<News> newsList = new ArrayList<>();
    private String newsId;
    private String type;
    private String name;
    private boolean flag = false;
    /**
     * A Glide RequestManager tied to the hosting activity, handed to the adapter.
     */
    private RequestManager requestQueue;
    private NewsAdapter2 newsAdapter;
    /**
     * Offset of the first item requested: 0 on refresh, the current list size on load more.
     */
    private int startIndex = 0;
    private boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. A missing NAME leaves name null, which sends
        // onRefresh and onLoad to the by-id branch because the literal is on the left of equals.
        newsId = getArguments().getString(ID_KEY);
        type = getArguments().getString(TYPE_KEY);
        name = getArguments().getString(NAME);
        requestQueue = Glide.with(getActivity());
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the root element of fragment_news to be a RelativeLayout.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_news, null);
        swipeLayout =  layout.findViewById(R.id.swipe_container);
        newsListView = layout.findViewById(R.id.lv_news);
        return layout;
    }

    /**
     * types picks the notice category (0 or 1 from the callers), num is the page size, start the
     * offset, and what the request code: 4 for refresh, 5 for load more.
     */
    private void loadNoticeList(final int types,int num,int start, final int what) {

        final String url = ApiConfig.NOTIFY_URL;
        final JsonRequest<String> request = new JsonRequest<>(url, RequestMethod.GET, String.class);
        // The cache key holds every query parameter, so each page is cached on its own.
        // REQUEST_NETWORK_FAILED_READ_CACHE serves that cached page only when the network request
        // fails.
        request.setCacheKey(url + "?type=" + types + "&start=" + start + "&length=" + num);
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request.setCancelSign(TAG);
        request.add("type", types);
        request.add("start", start);
        request.add("length", num);
        CallServer.INSTANCE.add(what, request, new HttpCallback<String>() {

            @Override
            public void onFailed(int discern) {
                super.onFailed(discern);
                // Any exception is swallowed, so a failure only resets both spinners and leaves
                // the list unchanged.
                try {
                    swipeLayout.setLoading(false);
                    swipeLayout.setRefreshing(false);
                }catch (Exception e){
                }
            }

            @Override
            public void onSucceed(int discern, HttpResponse<String> response) {
                try {
                    String data = response.getResult();
                    // Code 4 comes from onRefresh, so the old items are dropped before the new
                    // page is appended. Any other code is treated as load more, which keeps the
                    // items and stops the bottom spinner.
                    if(discern==4){
                        newsList.clear();
                        swipeLayout.setRefreshing(false);
                    }else{
                        swipeLayout.setLoading(false);
                    }
                    JsonWrapper jsonObject = new JsonWrapper(data);
                    // Status 0 means success: "data" is parsed by fastjson into News objects. An
                    // empty page shows the "all loaded" toast. A non-zero status shows the
                    // server's "message" instead.
                    if(jsonObject.getInt("status")==0){
                        List<News> n = JSON.parseArray(jsonObject.getString("data"),News.class);
                        if(n.size()>0) {
                            newsList.addAll(n);
                        }else {
                            ToastUtils.showToastMessage(getActivity(),"数据已加载全部");
                        }
                    }else{
                        ToastUtils.showToastMessage(getActivity(),jsonObject.getString("message"));
                    }

                    newsAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    // The adapter is also notified on a parse failure, because the list may
                    // already have been cleared by a refresh.
                    newsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Request code flag is 0 for refresh and 1 for load more. The response is a bare JSON array
     * mapped field by field.
     */
    private void loadNewsList(final String url, boolean isLoadMore, int start, int num,final int flag) {
        final JsonRequest request = new JsonRequest<>(url, RequestMethod.GET, String.class);
        request.setCacheKey(url + "?start=" + start + "&num=" + num);
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request.setCancelSign(TAG);
        request.add("start", start);
        request.add("num", num);
        request.add("source", "familyDoctor");
        request.add("isHttps",1);
        CallServer.INSTANCE.add(flag, request, new HttpCallback<String>() {
            @Override
            public void onFailed(int what) {
                super.onFailed(what);
                try {
                    swipeLayout.setLoading(false);
                    swipeLayout.setRefreshing(false);
                }catch (Exception e){
                }
            }

            @Override
            public void onSucceed(int what, HttpResponse<String> response) {
                try {
                    String jsonString = response.getResult();
                    // Code 0 comes from onRefresh. Code 1, from onLoad, only stops the load-more
                    // spinner.
                    if (what == 0) {
                        swipeLayout.setRefreshing(false);
                        newsList.clear();
                    }else{
                        swipeLayout.setLoading(false);
                    }
                    JsonArrayWrapper jsonArray = new JsonArrayWrapper(jsonString);
                    // Server fields map as newsTitle→title, informationUrl→messageUrl and
                    // image→imgUrl. One object per array element is appended in server order.
                    for (int i =0;i<jsonArray.length();i++){
                        News news =  new News();
                        JsonWrapper jsonObject = jsonArray.getWrapper(i);
                        news.setTitle(jsonObject.getString("newsTitle"));
                        news.setDescription(jsonObject.getString("description"));
                        news.setPublishTime(jsonObject.getString("publishTime"));
                        news.setMessageUrl(jsonObject.getString("informationUrl"));
                        news.setImgUrl(jsonObject.getString("image"));
                        newsList.add(news);
                    }
                    newsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    newsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Uses the same endpoint as the latest-news loader but filters by category id and the type
     * argument. The request codes are 2 for refresh and 3 for load more.
     */
    private void loadNewsListById(final String url, String newId, int start, int num,final int flag) {
        final JsonRequest request = new JsonRequest<>(url, RequestMethod.GET, String.class);
        // id and type are part of the cache key, so different categories never share a cached
        // page.
        request.setCacheKey(url + "?id=" + newId + "&type=" + type + "&start=" + start + "&num=" + num);
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request.setCancelSign(TAG);
        request.add("id", newId);
        request.add("start", start);
        request.add("num", num);
        request.add("type", type);
        request.add("source", "familyDoctor");
        CallServer.INSTANCE.add(flag, request, new HttpCallback<String>() {
            @Override
            public void onFailed(int what) {
                super.onFailed(what);
                try {
                    swipeLayout.setLoading(false);
                    swipeLayout.setRefreshing(false);
                }catch (Exception e){
                }
            }

            @Override
            public void onSucceed(int what, HttpResponse<String> response) {
                try {
                String jsonString = response.getResult();
                // Code 2 is the refresh path from onRefresh; code 3 appends.
                if (what == 2) {
                    swipeLayout.setRefreshing(false);
                    newsList.clear();
                }else{
                    swipeLayout.setLoading(false);
                }
                JsonArrayWrapper jsonArray = new JsonArrayWrapper(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    News news =  new News();
                    JsonWrapper jsonObject = jsonArray.getWrapper(i);
                    news.setTitle(jsonObject.getString("newsTitle"));
                    news.setDescription(jsonObject.getString("description"));
                    news.setPublishTime(jsonObject.getString("publishTime"));
                    news.setMessageUrl(jsonObject.getString("informationUrl"));
                    news.setImgUrl(jsonObject.getString("image"));
                    newsList.add(news);
                }
                newsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    newsAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void initView() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        swipeLayout.setColorSchemeResources(R.color.black, R.color.black, R.color.black, R.color.black);

        // The adapter is built over newsList itself, so a list index equals an adapter position.
        newsAdapter = new NewsAdapter2(newsList,name, getActivity(), requestQueue);
        newsListView.setAdapter(newsAdapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // While a refresh is running, a tap only shows a "loading, please wait"
                    // snackbar. Otherwise the tapped item's url, title, description and image open
                    // NewsContentActivity.
                    if (!swipeLayout.isRefreshing()) {
                        News news = newsList.get(position);
                        NewsContentActivity.startWithDetails(getActivity(), news.getMessageUrl(), news.getTitle(), news.getDescription(), news.getImgUrl());
                    } else {
                        SnackbarUtils.showLongSnackbar(swipeLayout, "正在加载数据，请稍后");
                    }
                }catch (Exception e){

                }
            }
        });

        // Setting the spinner by hand is needed because setRefreshing does not call the listener;
        // onRefresh is then invoked directly to fetch the first page.
        swipeLayout.setRefreshing(true);
        flag = true;
        onRefresh();
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {

    }

    /**
     * The tab name selects the loader and its refresh code. For example, "通知公告" becomes
     * loadNoticeList(0, 15, 0, 4), "活动通知" uses category 1, and any other name loads by newsId with
     * code 2.
     */
    @Override
    public void onRefresh() {
        if ("最新资讯".equals(name)) {
            startIndex = 0;
            loadNewsList(ApiConfig.GET_INFORMATION_BY_CLASS_URL, false, startIndex, 15,0);
        } else if("通知公告".equals(name)){
            startIndex = 0;
            loadNoticeList(0,15, startIndex, 4);
        }else if("活动通知".equals(name)){
            startIndex = 0;
            loadNoticeList(1,15, startIndex, 4);
        }else{
            startIndex = 0;
            loadNewsListById(ApiConfig.GET_INFORMATION_BY_CLASS_URL, newsId, startIndex, 15,2);
        }
    }

    /**
     * The offset is the number of items already shown. After one full page of 15, the next request
     * asks for start=15 with the load-more code of the same loader (1, 5 or 3).
     */
    @Override
    public void onLoad() {
        if ("最新资讯".equals(name)) {
            startIndex = newsList.size();
            loadNewsList(ApiConfig.GET_INFORMATION_BY_CLASS_URL, false, startIndex, 15,1);
        } else if("通知公告".equals(name)){
            startIndex = newsList.size();
            loadNoticeList(0,15, startIndex, 5);
        }else if("活动通知".equals(name)){
            startIndex = newsList.size();
            loadNoticeList(1,15, startIndex, 5);
        }else{
            startIndex = newsList.size();
            loadNewsListById(ApiConfig.GET_INFORMATION_BY_CLASS_URL, newsId, startIndex, 15,3);
        }

    }
}
