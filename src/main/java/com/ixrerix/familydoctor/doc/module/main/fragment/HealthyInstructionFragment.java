/*
 * Builds the health-guidance screen: a looping image carousel, a short health news list, a
 * three-column grid of public-health topics and a row of guidance entries, all filled from network
 * requests. After the view is created, initView sizes the carousel and sets up the topic adapter,
 * setListener wires clicks and swipe-to-refresh, and initData starts the news and topic loads and
 * installs the carousel and news adapters. Each adapter holds the same list object the load
 * callbacks clear and refill, so loaded data appears once the adapter is notified. Every request
 * carries the tag TAG, and onDestroy cancels them all by that tag.
 */
package com.ixrerix.familydoctor.doc.module.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.CommonHealthyBean;
import com.ixrerix.familydoctor.doc.bean.MainItemBean;
import com.ixrerix.familydoctor.doc.bean.News;
import com.ixrerix.familydoctor.doc.module.base.fragment.BaseFragment;
import com.ixrerix.familydoctor.doc.module.health.activity.ClassificationActivity;
import com.ixrerix.familydoctor.doc.module.health.activity.HealthyNewsActivity;
import com.ixrerix.familydoctor.doc.module.news.activity.NewsContentActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.UserSession;
import unnamed.ApiConfig;
import unnamed.NewsAdapter;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.SessionHelper;
import unnamed.GlideImageLoader;
import unnamed.AppLog;
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;
import org.jetbrains.annotations.NotNull;
import unnamed.JsonWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;

public class HealthyInstructionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "HealthyInstructionFragm";

    private SwipeRefreshLayout srlRefresh;
    private RollPagerView rollPager;
    private ListView newsListView;
    private RecyclerView topicRecyclerView;
    private RelativeLayout yyzdLayout;  //用药指导
    private RelativeLayout kfzdLayout;  //康复指导
    private RelativeLayout cjbcxLayout; //常见病查询
    private RelativeLayout jbcxLayout;
    private RelativeLayout ypcxLayout;
    private RelativeLayout loadTopicsLayout;

    private CarouselAdapter carouselAdapter;
    private NewsAdapter newsAdapter;
    private CommonAdapter<CommonHealthyBean.DataBean> mAdapter;

    /**
     * Shared with newsAdapter; loadNews clears and refills this list in place, so it must not be
     * reassigned.
     */
    private List<News> newsList = new ArrayList<>();
    private List<MainItemBean.DataBean> data;
    /**
     * Passed to CarouselAdapter by reference; initData seeds one entry and loadCarousel appends
     * server entries after it.
     */
    private List<MainItemBean.carouselBean> carouselList;
    private List<CommonHealthyBean.DataBean> topicList;

    /**
     * False until the first onActivityCreated call finishes; only later calls to that method may
     * reload empty lists.
     */
    private boolean firstLoad;
    /**
     * Placeholder images for the first six topic grid cells, indexed by adapter position 0 to 5;
     * set in initData.
     */
    private int[] topicIconIds;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_healthy_instruction, null);
        rollPager = (RollPagerView) root.findViewById(R.id.view_pager);
        newsListView = (ListView) root.findViewById(R.id.lv_jkzx);
        topicRecyclerView = (RecyclerView) root.findViewById(R.id.rv_ggwszt);   //公共卫生专题
        loadTopicsLayout = (RelativeLayout) root.findViewById(R.id.rl_load_jkts);
        yyzdLayout = (RelativeLayout) root.findViewById(R.id.rl_jkzd_yyzd);
        kfzdLayout = (RelativeLayout) root.findViewById(R.id.rl_jkzd_kfzd);
        cjbcxLayout = (RelativeLayout) root.findViewById(R.id.rl_cjbcx);
        jbcxLayout = (RelativeLayout) root.findViewById(R.id.rl_jbcx);
        ypcxLayout = (RelativeLayout) root.findViewById(R.id.rl_ypcx);
        srlRefresh = (SwipeRefreshLayout) root.findViewById(R.id.srl_refresh);

        return root;
    }

    @Override
    public void initView() {
        data = new ArrayList<>();
        carouselList = new ArrayList<>();
        topicList = new ArrayList<>();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        // Keeps a 720:344 aspect ratio for the carousel at full screen width, e.g. a
        // 1080-pixel-wide screen gives 1080 / 720 * 344 = 516 pixels of height.
        int height = (int) (widthPixels / 720.0f * 344.0f);
        ViewGroup.LayoutParams params = rollPager.getLayoutParams();
        params.height = height;
        rollPager.setLayoutParams(params);

        topicRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The adapter is built over topicList itself, so loadHealthyTopics fills it by clear and
        // addAll followed by notifyDataSetChanged.
        mAdapter = new CommonAdapter<CommonHealthyBean.DataBean>(APP.context, R.layout.ggwszt_item, topicList) {
            @Override
            public void convert(ViewHolder holder, CommonHealthyBean.DataBean dataBean, int position) {
                bindItem(holder, dataBean, position);
            }

            protected void bindItem(ViewHolder holder, CommonHealthyBean.DataBean dataBean, int position) {
                holder.setText(R.id.tv_ggwszt_title, dataBean.name);
                // Every image request sends the current session token as a bearer Authorization
                // header, read again for each bound cell.
                LazyHeaders headers = new LazyHeaders.Builder().addHeader("Authorization", "Bearer " + UserSession.token).build();
                // Positions 0 to 5 fit the six entries of topicIconIds; from position 6 on, the
                // launcher icon is the placeholder instead.
                if (position <= 5) {
                    Glide.with(HealthyInstructionFragment.this).load(new GlideUrl(dataBean.imgUrl, headers)).apply(new RequestOptions().fitCenter().placeholder(topicIconIds[position])).into((ImageView) holder.getView(R.id.iv_gw));
                } else {
                    Glide.with(HealthyInstructionFragment.this).load(new GlideUrl(dataBean.imgUrl, headers)).apply(new RequestOptions().fitCenter().placeholder(R.mipmap.ic_launcher)).into((ImageView) holder.getView(R.id.iv_gw));
                }
            }
        };
        topicRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    //因为的ListView添加了HeaderView
                    News news = newsList.get(position - 1/*-1是因为HeaderView的存在*/);
                    // Clicking the header gives position 0, so the index is -1 and get throws; the
                    // catch prints the trace and nothing opens.
                    NewsContentActivity.startWithDetails(getActivity(), news.getMessageUrl(), news.getTitle(), news.getDescription(), news.getImgUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        yyzdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TODO: 此功能正在开发中
                ToastUtils.showToastMessage(getActivity(), "功能正在开发，敬请期待！");
            }
        });
        kfzdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ClassificationActivity.class);
                // The extra named "code" tells ClassificationActivity which category to show, here
                // the recovery guidance.
                intent.putExtra("code", "Parameter.HealthGuidance.recovery");
                startActivity(intent);
            }
        });

        cjbcxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TODO: 此功能正在开发中
                ToastUtils.showToastMessage(getActivity(), "功能正在开发，敬请期待！");
            }
        });
        jbcxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TODO: 此功能正在开发中
                ToastUtils.showToastMessage(getActivity(), "功能正在开发，敬请期待！");
            }
        });

        ypcxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TODO: 此功能正在开发中
                ToastUtils.showToastMessage(getActivity(), "功能正在开发，敬请期待！");
            }
        });

        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                ToastUtils.debugMessage(APP.context, "Click pos = " + position);
                Intent intent = new Intent(getActivity(), HealthyNewsActivity.class);
                // The topic's systemCode is passed as the "code" extra, the same key the "more
                // news" header button uses for HealthyNewsActivity.
                String code = topicList.get(position).systemCode;
                intent.putExtra("code", code);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                ToastUtils.debugMessage(APP.context, "LongClick pos = " + position);
                // Returning true consumes the long click so it is not also handled as a normal
                // click.
                return true;
            }
        });

        // A swipe calls onRefresh, which reloads only the news list, not the topics or the
        // carousel.
        srlRefresh.setOnRefreshListener(this);
    }

    /**
     * Sets the list's height by hand from the measured height of its rows, so all loaded rows show
     * at once without the list scrolling; it is called after each successful news load.
     */
    public void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int size = listAdapter.getCount();
        // At most five rows are measured: the header plus the length of 4 requested in loadNews.
        if (size > 5) {
            size = 5;
        }
        for (int i = 0; i < size; i++) {
            // Because a header was added, getAdapter() returns the wrapping adapter: index 0 is
            // the header view and getCount() includes it. So the measured rows are the header
            // plus up to four news rows.
            View listItem = listAdapter.getView(i, null, listView);
            // Measuring with zero specs (unspecified) asks each row for its natural height before
            // it is laid out.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The divider term uses the adapter's full count, not the capped size: for example, 5 rows
        // with a 2-pixel divider add 4 * 2 = 8 pixels.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * @param nimId： 云信id
     * @param alias  ： 好友备注名
     * @Description: 跳转到对话界面, 如果没加为好友则添加好友
     */
    private void addFriendAndChat(String nimId, String alias) {
        // Only someone not yet a friend is added and renamed; an existing friend skips straight to
        // the chat.
        boolean friend = NIMClient.getService(FriendService.class).isMyFriend(nimId);
        if (!friend) {
            // 添加好友
            NIMClient.getService(FriendService.class).addFriend(new AddFriendData(nimId, VerifyType.DIRECT_ADD, alias)).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    DialogMaker.dismissProgressDialog();
                }

                @Override
                public void onFailed(int code) {
                    DialogMaker.dismissProgressDialog();
                    // Code 408 is reported as no network; any other failure code is shown in the
                    // message.
                    if (code == 408) {
                        Toast.makeText(APP.context, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(APP.context, "添加好友失败:" + code, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onException(Throwable exception) {
                    DialogMaker.dismissProgressDialog();
                }
            });

            // Handles the alias update result: 200 logs success and 408 logs failure, while other
            // codes only dismiss the progress dialog.
            RequestCallbackWrapper callback = new RequestCallbackWrapper() {
                @Override
                public void onResult(int code, Object result, Throwable exception) {
                    DialogMaker.dismissProgressDialog();
                    if (code == 200) {
                        ToastUtils.debugMessageRes(APP.context, R.string.user_info_update_success);
                        AppLog.info(getResources().getString(R.string.user_info_update_success));
                    } else if (code == 408) {
                        ToastUtils.debugMessageRes(APP.context, R.string.user_info_update_failed);
                        AppLog.info(getResources().getString(R.string.user_info_update_failed));
                    }
                }
            };

            // 修改好友的备注名(别名）
            Map<FriendFieldEnum, Object> map = new HashMap<>();
            map.put(FriendFieldEnum.ALIAS, alias); // alias 为修改的备注名
            // Sent right after the add request without waiting for its callback, so the two
            // requests may complete in either order.
            NIMClient.getService(FriendService.class).updateFriendFields(nimId, map).setCallback(callback);
        }

        AppLog.info(nimId + " --- " + friend + " -- " + alias);
        // Runs in both branches, so the chat opens whether or not the friend requests have
        // succeeded yet.
        SessionHelper.startP2PSession(getActivity(), nimId);
    }

    @Override
    public void initData() {
        // Measuring the refresh layout first lets the spinner appear before the layout's first
        // pass; onRefresh then starts the news request that will turn it off.
        srlRefresh.measure(0, 0);
        srlRefresh.setRefreshing(true);
        onRefresh();
        // Topics are requested with what = 0, the only value loadHealthyTopics handles on success.
        loadHealthyTopics(ApiConfig.CATEGORY_URL, 0, "Parameter.publicHealth.publicHealth");

        // Filled after the topic request starts; the grid reads this array only when the response
        // arrives and cells are bound.
        topicIconIds = new int[]{R.mipmap.ertong, R.mipmap.yunchanfu, R.mipmap.laonianren, R.mipmap.gaoxueya, R.mipmap.tangniaobing, R.mipmap.jingshenzhangai};
        carouselAdapter = new CarouselAdapter(rollPager);
        rollPager.setAdapter(carouselAdapter);
        // Gives the pager one entry to show before loadCarousel returns; server entries are
        // appended after it.
        carouselList.add(new MainItemBean.carouselBean("标题一", "http://203.0.113.29:8080/img1.jpg", ""));
        carouselAdapter.setCarousels(carouselList);
        loadCarousel();

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_jkzd__jk_news, null);
        ((ImageView) headerView.findViewById(R.id.iv_get_more)).setOnClickListener(view -> onMoreNewsClick(view));
        // The header takes list index 0, which is why the item click subtracts one and
        // setListViewHeight counts it as a row.
        newsListView.addHeaderView(headerView);

        newsAdapter = new NewsAdapter(getActivity(), newsList, 0);
        newsListView.setAdapter(newsAdapter);

        // Replaces the grid manager from initView with one that keeps three columns but refuses
        // vertical scrolling.
        setNonScrollableLayoutManager();
    }

    private void onMoreNewsClick(View view) {
        Intent intent = new Intent(getActivity(), HealthyNewsActivity.class);
        intent.putExtra("code", "Parameter.NewsType.notice");
        startActivity(intent);
    }

    private void loadCarousel() {
        JsonRequest<MainItemBean> request = new JsonRequest<>(ApiConfig.CAROUSEL_URL, MainItemBean.class);
        // The "type" parameter of 1 selects the carousel set; if the network fails, the cached
        // response is read instead.
        request.setCancelSign(TAG).setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE).add("type", 1);
        CallServer.INSTANCE.add(129, request, new HttpCallback<MainItemBean>() {
            @Override
            public void onSucceed(int what, @NotNull HttpResponse<MainItemBean> response) {
                MainItemBean mainItemBean = response.getResult();
                // An empty or missing carousel leaves the list as it was, so the first entry still
                // shows.
                if (mainItemBean != null && mainItemBean.carousel != null && !mainItemBean.carousel.isEmpty()) {
                    carouselList.addAll(mainItemBean.carousel);
                    carouselAdapter.setCarousels(carouselList);
                }
            }
        });
    }

    /**
     * Feeds the looping pager from the carousel list; the loop pager uses getRealCount to know
     * where to wrap.
     */
    class CarouselAdapter extends LoopPagerAdapter {
        List<MainItemBean.carouselBean> carousels = new ArrayList<>();

        public CarouselAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        public void setCarousels(List<MainItemBean.carouselBean> carousels) {
            // Keeps the given list object rather than copying it, so it shares carouselList with
            // the fragment.
            this.carousels = carousels;
            notifyDataSetChanged();
        }

        @Override
        public View getView(ViewGroup container, final int position) {
            // A new ImageView is created for each page; the click reads the entry at this position
            // when it happens.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainItemBean.carouselBean carousel = carousels.get(position);
                    // Entries with an empty messageUrl show their image but do nothing when
                    // clicked.
                    if (!TextUtils.isEmpty(carousel.messageUrl)) {
                        ToastUtils.debugMessage(APP.context, "打开：" + carousel.messageUrl);
                        NewsContentActivity.start(getActivity(), carousel.messageUrl, carousel.title);
                    }
                }
            });

            // Loads the entry's image, showing carousel_default until it arrives.
            GlideImageLoader.loadImage(HealthyInstructionFragment.this, carousels.get(position).imgUrl, R.mipmap.carousel_default, imageView);
            return imageView;
        }

        @Override
        public int getRealCount() {
            return carousels.size();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skipped on the first call because firstLoad is still false; on any later call, an empty
        // topic list is requested again.
        if (firstLoad && null != topicList && topicList.isEmpty()) {
            loadHealthyTopics(ApiConfig.CATEGORY_URL, 0, "Parameter.publicHealth.publicHealth");
        }

        // Likewise reloads the news when the list is still empty on a later call.
        if (firstLoad && null != newsList && newsList.isEmpty()) {
            onRefresh();
        }
        firstLoad = true;
    }

    private void setNonScrollableLayoutManager() {
        // The anonymous subclass only overrides canScrollVertically, so the grid keeps its
        // three-column layout but never scrolls by itself.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        topicRecyclerView.setLayoutManager(layoutManager);
    }

    // 加载健康资讯
    private void loadNews(String url) {
        // The body is taken as a raw string and parsed by hand below, rather than mapped to a bean
        // as the other two requests do.
        JsonRequest<String> request = new JsonRequest<>(url, RequestMethod.GET, String.class);
        // The URL is the cache key, so when the network fails the last cached page of news for
        // this URL is shown.
        request.setCacheKey(url);
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request.setCancelSign(TAG);
        request.add("systemCode", "Parameter.NewsType.notice");
        request.add("start", 0);
        // Asks for the first four notices, matching the four news rows plus header that
        // setListViewHeight measures.
        request.add("length", 4);

        CallServer.INSTANCE.add(0, request, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, HttpResponse<String> response) {
                try {
                    String responseStr = response.getResult();
                    // Cleared before parsing, so a non-zero status or a parse error leaves the
                    // list empty and the adapter notified.
                    newsList.clear();

                    JsonWrapper jsonWrapper = new JsonWrapper(responseStr);
                    int status = jsonWrapper.getInt("status");
                    // Status 0 means success; any other status shows the server's "message" text
                    // instead.
                    if (status == 0) {
                        String newsJson = jsonWrapper.getString("data");
                        List<News> list = JSON.parseArray(newsJson, News.class);
                        newsList.addAll(list);
                        newsAdapter.notifyDataSetChanged();
                        // Resized only after the adapter is notified, so the measured rows come
                        // from the new data.
                        setListViewHeight(newsListView);
                    } else {
                        String message = jsonWrapper.getString("message");
                        ToastUtils.showToastMessage(getActivity(), message);
                    }

                    newsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    newsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(int what) {
                super.onFinish(what);
                if (null != srlRefresh) {
                    srlRefresh.setRefreshing(false);
                }
            }
        });
    }

    // 加载健康专题
    private void loadHealthyTopics(String url, int what, String systemCode) {
        JsonRequest<CommonHealthyBean> request = new JsonRequest<>(url, CommonHealthyBean.class);
        request.setCacheKey(url);
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request.setCancelSign(TAG);
        request.add("systemCode", systemCode);

        CallServer.INSTANCE.add(what, request, new HttpCallback<CommonHealthyBean>() {
            @Override
            public void onFinish(int what) {
                super.onFinish(what);
                if (null != srlRefresh) {
                    srlRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onSucceed(int what, HttpResponse<CommonHealthyBean> response) {
                // Only what == 0 is handled; a response with any other request id is ignored.
                if (what == 0) {
                    try {
                        CommonHealthyBean result = response.getResult();
                        // A null result or a non-zero status keeps the previous topics and shows a
                        // long snackbar on the grid.
                        if (result != null && result.status == 0) {
                            // 解析成功
                            topicList.clear();
                            topicList.addAll(result.data);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // 结果为空或状态异常
                            SnackbarUtils.showLongSnackbar(topicRecyclerView, "获取公共卫生专题信息失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Requests the same URL used as the cache key in loadNews.
        loadNews(ApiConfig.NEWS_URL);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the spinner so it is not left running when the view is torn down before a request
        // finishes.
        srlRefresh.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the carousel, news and topic requests together, since all three use TAG as their
        // cancel sign.
        CallServer.INSTANCE.cancelBySign(TAG);
    }
}
