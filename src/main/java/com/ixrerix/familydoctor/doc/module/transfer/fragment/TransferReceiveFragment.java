/*
 * Shows a paged, filterable list of transfer records in a pull-to-refresh RecyclerView and opens a
 * detail screen for a tapped row, with the server endpoints chosen by the transferType argument.
 * The first refresh fetches the list of states, fills the dropdown menu with their names, picks a
 * default state and then refreshes again to load the first page; later refreshes go straight to
 * the list. Paging and filter state (start, transferStateId, searchKeyword, startTime, endTime,
 * timeType) is shared by the refresh, load-more, dropdown and event paths, and loadList reads it
 * each time it builds a request. The isLoading flag keeps loads from overlapping and blocks row
 * taps while it is set, and every request carries the fragment's TAG so that its pending calls can
 * be cancelled together. EventBus delivers filter events, new-transfer notices and dialog
 * cancellation while the fragment is registered, which follows its visibility to the user.
 */
package com.ixrerix.familydoctor.doc.module.transfer.fragment;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.SignStateBean;
import com.ixrerix.familydoctor.doc.bean.TransferInfoBean;
import com.ixrerix.familydoctor.doc.bean.TransferListBean;
import com.ixrerix.familydoctor.doc.dropdown.DropdownMenu;
import com.ixrerix.familydoctor.doc.module.base.fragment.LazyBaseFragment;
import com.ixrerix.familydoctor.doc.module.transfer.activity.AddTransferActivity;
import com.ixrerix.familydoctor.doc.module.transfer.activity.BackTransferInfoActivity;
import com.ixrerix.familydoctor.doc.module.transfer.activity.TransferInfoActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ApiConfig;
import unnamed.DropdownAdapter;
import unnamed.DropdownGrouper;
import unnamed.OnDropdownItemClickListener;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.RequestDialogCancel;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.TransferFilterEvent;
import unnamed.DateUtils;
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TransferReceiveFragment extends LazyBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreWrapper.OnLoadMoreListener {
    /**
     * Adding hashCode gives each fragment instance its own cancel sign, so cancelBySign(TAG) drops
     * only this instance's requests and not those of other instances of the same class.
     */
    private final String TAG = "TransferReceiveFragment" + hashCode();

    /**
     * Rows shown by the list. loadList clears or appends to it and then notifies mLoadMoreWrapper,
     * and openDetail reads from it by adapter position.
     */
    private ArrayList<TransferListBean.DataBean> transferList;
    private RecyclerView mRecyclerView;
    private CommonAdapter<TransferListBean.DataBean> mAdapter;
    /**
     * Wraps mAdapter and adds a footer view; load-more requests reach onLoadMoreRequested through
     * this wrapper.
     */
    private LoadMoreWrapper<TransferListBean.DataBean> mLoadMoreWrapper;
    private SwipeRefreshLayout srlRefresh;

    private EditText searchInput;
    private DropdownMenu dropdownMenu;
    private View loadingView;
    private TextView loadingText;
    private ProgressBar progressBar;

    /**
     * Read from the arguments in initData. The values 1 to 4 select the endpoints in openDetail,
     * loadList and loadSignStates; any other value makes each of them skip its request.
     */
    private int transferType;
    /**
     * Offset of the next page. It is reset to 0 on refresh and on each filter change, and set to
     * transferList.size() after every non-empty page, so with full pages of 15 it goes 0, 15, 30.
     */
    private int start;
    /**
     * Id of the state chosen in the dropdown. It is sent with every list request and passed on to
     * the detail screens.
     */
    private int transferStateId;
    private String searchKeyword;
    /**
     * Date range sent as startTime and endTime. The defaults run from "2017-01-01" to the last day
     * of thisYear.
     */
    private String startTime;
    private String endTime;
    private int timeType;
    /**
     * Set when onRefresh, loadList or loadSignStates starts. It is cleared by loadList's onFinish,
     * by showStatus and by some of the loadSignStates outcomes.
     */
    private boolean isLoading; // 标记是否正在加载数据
    /**
     * Set in initDropdown. That runs before the first list load, so onRefresh and the filter
     * events already have a year when they build endTime.
     */
    private int thisYear;

    /**
     * Stays empty until the first state fetch succeeds. onRefresh uses that emptiness to decide
     * whether to fetch states first, and dropdown positions index into it in the same order as
     * stateNames.
     */
    private List<SignStateBean.DataBean> signStates;
    private String[] stateNames;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_transfer, null);
        return view;
    }

    @Override
    public void onViewReady(View rootView) {
        transferList = new ArrayList<>();
        signStates = new ArrayList<>();

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
        srlRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        dropdownMenu = (DropdownMenu) rootView.findViewById(R.id.dropdown_menu);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Binds each row by delegating to bindItem, which fills the text and shows or hides the
        // image and attachment icons.
        mAdapter = new CommonAdapter<TransferListBean.DataBean>(getActivity(), R.layout.item_transfer, transferList) {
            @Override
            public void convert(ViewHolder holder, TransferListBean.DataBean dataBean, int position) {
                bindItem(holder, dataBean, position);
            }

            protected void bindItem(ViewHolder holder, TransferListBean.DataBean item, int position) {
                holder.setText(R.id.tv_item_orderNo, "单号：" + item.orderNo);
                String transferInfoTextStr = getString(R.string.tv_transfer_info);
                // The eleven values go positionally into the tv_transfer_info format, so their
                // order must match its placeholders. A gender of 1 shows "男" and any other value
                // shows "女"; empty fields show "无" through textOrNone.
                holder.setText(R.id.tv_item_transfer_info, String.format(Locale.getDefault(), transferInfoTextStr,
                        item.name, (item.gender == 1 ? "男" : "女"), item.age, textOrNone(item.nowAddress),
                        textOrNone(item.telephone), textOrNone(item.timeOfApplication), textOrNone(item.referralTime),
                        textOrNone(item.transferTypeName), textOrNone(item.appUnitName), textOrNone(item.recUnitName),
                        textOrNone(item.transferStateName)));

                List<?> images = item.images;
                List<?> accessory = item.accessory;
                ImageView ivImage = holder.getView(R.id.iv_image);
                ImageView ivAccessory = holder.getView(R.id.iv_accessory);
                // The icons use INVISIBLE rather than GONE, so they keep their space whether or
                // not a row has images or attachments.
                if (images != null && !images.isEmpty()) {
                    ivImage.setVisibility(View.VISIBLE);
                } else {
                    ivImage.setVisibility(View.INVISIBLE);
                }
                if (accessory != null && !accessory.isEmpty()) {
                    ivAccessory.setVisibility(View.VISIBLE);
                } else {
                    ivAccessory.setVisibility(View.INVISIBLE);
                }
            }

            // Returns "无" for a null or empty string and the string itself otherwise.
            private String textOrNone(String str) {
                return TextUtils.isEmpty(str) ? "无" : str;
            }
        };

        // The wrapper, not mAdapter, is set on the RecyclerView, so all change notifications go
        // through mLoadMoreWrapper.
        mLoadMoreWrapper = new LoadMoreWrapper<>(mAdapter);
        // The content view is passed only to resolve layout params; attachToRoot is false, so the
        // footer is not added there.
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.default_loading,
                (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        // loadingText and progressBar are the footer parts that showStatus and onLoadMoreRequested
        // switch between a message and a spinner.
        loadingText = (TextView) loadingView.findViewById(com.chad.library.R.id.loading_text);
        progressBar = (ProgressBar) loadingView.findViewById(R.id.progress_bar);

        mLoadMoreWrapper.setLoadMoreView(loadingView);
        mLoadMoreWrapper.setLoading(true);
        mRecyclerView.setAdapter(mLoadMoreWrapper);
    }

    @Override
    public void setListener() {
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Taps are refused while a load is running, because openDetail reads transferList
                // by position and a pending response may clear or extend it.
                if (!isLoading) {
                    openDetail(position);
                } else {
                    SnackbarUtils.showLongSnackbar(mRecyclerView, "正在加载数据，请稍后");
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Only shows a debug toast. Returning true reports the long press as handled.
                ToastUtils.debugMessage(APP.context, "长按条目：" + position);
                return true;
            }
        });

        // This fragment answers both the pull-to-refresh gesture and the footer's load-more
        // request.
        srlRefresh.setOnRefreshListener(this);
        mLoadMoreWrapper.setOnLoadMoreListener(this);
    }

    @Override
    public void initData() {
        Bundle args = getArguments();
        // The fragment needs arguments carrying this key. A missing key reads as 0, and 0 sends
        // every request switch to its default branch, so nothing is loaded.
        transferType = args.getInt("BUNDLE_KEY_REQUEST_TRANSFER");

        if (!isLoading) {
            // The spinner is turned on by hand, because calling onRefresh directly does not
            // trigger the SwipeRefreshLayout animation.
            srlRefresh.setRefreshing(true);
            srlRefresh.measure(0, 0);
            onRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // EventBus registration follows visibility, so only the fragment the user sees reacts to
        // posted events. The isRegistered checks are needed because EventBus throws if the same
        // subscriber is registered twice.
        super.setUserVisibleHint(isVisibleToUser);

        boolean isRegistered = EventBus.getDefault().isRegistered(this);
        if (isVisibleToUser) {
            if (!isRegistered) {
                EventBus.getDefault().register(this);
            }
        } else {
            if (isRegistered) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    private void openDetail(int position) {
        // Kept final so that the callback can pass the tapped item on to the detail activity.
        final TransferListBean.DataBean item = transferList.get(position);
        JsonRequest<TransferInfoBean> request = null;
        final int requestWhat;
        // Types 1 and 2 use the referral detail URL with referralId and type 0 or 1. Types 3 and 4
        // use the back-referral URL with backReferralId and type 0 or 1. The requestWhat value, 64
        // or 81, later picks the activity to open.
        switch (transferType) {
            case 1:
                request = new JsonRequest<>(ApiConfig.TRANSFER_DOCTOR_INFO_URL, TransferInfoBean.class);
                request.add("referralId", item.referralId);
                request.add("type", 0);
                requestWhat = 64;
                break;
            case 2:
                request = new JsonRequest<>(ApiConfig.TRANSFER_DOCTOR_INFO_URL, TransferInfoBean.class);
                request.add("referralId", item.referralId);
                request.add("type", 1);
                requestWhat = 64;
                break;
            case 3:
                request = new JsonRequest<>(ApiConfig.TRANSFER_BACK_DOCTOR_INFO_URL, TransferInfoBean.class);
                request.add("type", 0);
                request.add("backReferralId", item.backReferralId);
                requestWhat = 81;
                break;
            case 4:
                request = new JsonRequest<>(ApiConfig.TRANSFER_BACK_DOCTOR_INFO_URL, TransferInfoBean.class);
                request.add("type", 1);
                request.add("backReferralId", item.backReferralId);
                requestWhat = 81;
                break;
            default:
                requestWhat = 0;
                break;
        }

        // A requestWhat of 0 marks an unknown transferType. In that case request is still null and
        // nothing is sent.
        if (requestWhat != 0) {
            request.setCancelSign(TAG);
            CallServer.INSTANCE.add(getActivity(), "正在加载数据", requestWhat, request,
                    new HttpCallback<TransferInfoBean>() {
                        @Override
                        public void onSucceed(int requestWhat, HttpResponse<TransferInfoBean> response) {
                            TransferInfoBean data = response.getResult();

                            String errHint = "获取数据失败，请联系系统管理员处理！";
                            // Opening a screen needs a non-null result with status 0 and non-null
                            // data. Otherwise the server's message is shown if it has one, and the
                            // generic hint if not.
                            if (data != null && data.status == 0) {
                                TransferInfoBean.DataBean infoBean = data.data;
                                if (infoBean != null) {
                                    // Picks the screen from the callback's requestWhat: 64 opens
                                    // TransferInfoActivity and 81 opens BackTransferInfoActivity.
                                    // Any other value opens nothing and shows no hint.
                                    switch (requestWhat) {
                                        case 64:
                                            TransferInfoActivity.start(getActivity(), item, infoBean, item.images,
                                                    item.accessory, transferType, transferStateId);
                                            break;
                                        case 81:
                                            BackTransferInfoActivity.launch(getActivity(), item, infoBean,
                                                    item.images, item.accessory, transferType, transferStateId);
                                            break;
                                    }

                                } else {
                                    showHint(errHint);
                                }
                            } else {
                                if (data != null && !TextUtils.isEmpty(data.message)) {
                                    errHint = data.message;
                                }
                                showHint(errHint);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onRefresh() {
        // With no states loaded yet, this only fetches them; loadSignStates calls onRefresh again
        // once it has states, and that second call takes the else branch and loads page one.
        isLoading = true;
        if (signStates.isEmpty()) {
            loadSignStates();
        } else {
            // A refresh clears the keyword and restores the default dates, but keeps
            // transferStateId and timeType.
            start = 0;
            searchKeyword = null;
            startTime = "2017-01-01";
            endTime = thisYear + "-12-31";
            loadList(false, true, null);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Ignores the request while another load is running.
        if (isLoading) {
            return;
        }
        // If the list is not refreshing, has rows and cannot scroll up (it sits at the top, for
        // example with 5 rows that fit on screen), the footer shows "no more data" and no page is
        // requested.
        if (!srlRefresh.isRefreshing() && transferList != null && !transferList.isEmpty()
                && !ViewCompat.canScrollVertically(mRecyclerView, -1)) {
            showStatusRes(R.string.no_more_data);
            return;
        }
        // Switches the footer back to its spinner and loading text before fetching the next page.
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.loading_text);
        loadList(false, false, null);
    }
    
    private void loadList(final boolean isSearch, final boolean isRefresh, final String orderNo) {
        // Any earlier request from this fragment is cancelled first, so an older response cannot
        // land after the new one and overwrite the list.
        CallServer.INSTANCE.cancelBySign(TAG);
        isLoading = true;
        JsonRequest<TransferListBean> request = null;
        final int requestWhat;
        // Types 1 and 2 also send type 10; types 3 and 4 send no type parameter. Each endpoint
        // gets its own requestWhat.
        switch (transferType) {
            case 1:
                request = new JsonRequest<>(ApiConfig.TRANSFER_RECEIVE_LIST_URL, TransferListBean.class);
                request.add("type", 10);
                requestWhat = 67;
                break;
            case 2:
                request = new JsonRequest<>(ApiConfig.TRANSFER_LIST_URL, TransferListBean.class);
                request.add("type", 10);
                requestWhat = 57;
                break;
            case 3:
                request = new JsonRequest<>(ApiConfig.TRANSFER_BACK_LIST_URL, TransferListBean.class);
                requestWhat = 80;
                break;
            case 4:
                request = new JsonRequest<>(ApiConfig.TRANSFER_BACK_RECEIVE_LIST_URL, TransferListBean.class);
                requestWhat = 84;
                break;
            default:
                requestWhat = 0;
                break;
        }

        if (requestWhat != 0) {
            request.setCancelSign(TAG);
            // Requests a page of 15 rows starting at offset start, with the current state, dates
            // and timeType.
            request.add("start", start);
            request.add("length", 15);
            request.add("transferStateId", transferStateId);
            request.add("startTime", startTime);
            request.add("endTime", endTime);
            request.add("timeType", timeType);
            // Optional parameters are added only when they are non-empty: searchKeyword goes as
            // "sv" and orderNo as "orderNo".
            if (!TextUtils.isEmpty(searchKeyword)) {
                request.add("sv", searchKeyword);
            }
            if (!TextUtils.isEmpty(orderNo)) {
                request.add("orderNo", orderNo);
            }

            HttpCallback<TransferListBean> callback = new HttpCallback<TransferListBean>() {
                @Override
                public void onSucceed(int requestWhat, HttpResponse<TransferListBean> response) {
                    TransferListBean data = response.getResult();

                    if (data != null) {
                        List<TransferListBean.DataBean> list = data.data;
                        if (data.status == 0 && list != null) {
                            if (!list.isEmpty()) {
                                // A refresh replaces the rows and a load-more appends them. For
                                // example, a refresh returning 15 rows followed by a load-more
                                // returning 7 leaves start at 22.
                                if (isRefresh) {
                                    transferList.clear();
                                }
                                transferList.addAll(list);
                                start = transferList.size();
                                mLoadMoreWrapper.setLoading(false);
                                mLoadMoreWrapper.notifyDataSetChanged();
                                if (isRefresh) {
                                    mRecyclerView.scrollToPosition(0);
                                }
                            } else {
                                // An empty page during a refresh clears the old rows so that stale
                                // results disappear. In every case the footer shows "no more
                                // data", and showStatus clears isLoading.
                                if (isRefresh) {
                                    transferList.clear();
                                    mLoadMoreWrapper.notifyDataSetChanged();
                                }
                                showStatusRes(R.string.no_more_data);
                            }
                        } else {
                            // A non-zero status or a null list shows the server's message, or a
                            // retry hint, both as a hint and in the footer.
                            String msg = data.message;
                            String str;
                            if (!TextUtils.isEmpty(msg)) {
                                str = "获取失败：" + msg;
                            } else {
                                str = "获取失败，请重试";
                            }
                            showHint(str);
                            showStatus(str);
                        }
                    } else {
                        showHint("数据解析出错");
                    }
                }

                @Override
                public void onFailed(int requestWhat) {
                    super.onFailed(requestWhat);
                    showStatusRes(R.string.msg_hint_info3);
                }

                @Override
                public void onFinish(int requestWhat) {
                    super.onFinish(requestWhat);
                    // isLoading is cleared and the swipe spinner stopped here for list loads;
                    // srlRefresh is checked for null before use.
                    isLoading = false;
                    if (srlRefresh != null) {
                        srlRefresh.setRefreshing(false);
                    }
                }
            };
            
            // Searches go through the overload that takes the activity, the "正在查找" message and a
            // false flag. Refreshes and paging use the plain overload.
            if (isSearch) {
                CallServer.INSTANCE.add(getActivity(), "正在查找", false, requestWhat, request, callback);
            } else {
                CallServer.INSTANCE.add(requestWhat, request, callback);
            }
        } else {
            // An unknown transferType shows the error both as a hint and in the footer.
            showHint(R.string.msg_hint_info3);
            showStatusRes(R.string.msg_hint_info3);
        }
    }

    private void showStatusRes(@StringRes int resId) {
        showStatus(getString(resId));
    }

    private void showStatus(String statusStr) {
        // Hides the footer spinner, shows the text and clears isLoading, so any status message
        // also ends the current load.
        progressBar.setVisibility(View.GONE);
        loadingText.setText(statusStr);
        isLoading = false;
    }

    /** Dropdown */
    private void loadSignStates() {
        // Fetches the states for the dropdown. Types 1 and 4 share one URL and types 2 and 3 share
        // another.
        isLoading = true;
        final int requestWhat;
        JsonRequest<SignStateBean> request = null;
        switch (transferType) {
            case 1:
            case 4:
                requestWhat = 68;
                request = new JsonRequest<>(ApiConfig.TRANSFER_RECEIVE_STATE_URL, SignStateBean.class);
                break;
            case 2:
            case 3:
                requestWhat = 55;
                request = new JsonRequest<>(ApiConfig.TRANSFER_STATES_URL, SignStateBean.class);
                break;
            default:
                requestWhat = 0;
                break;
        }

        if (requestWhat != 0) {
            request.setCancelSign(TAG);
            CallServer.INSTANCE.add(requestWhat, request, new HttpCallback<SignStateBean>() {
                @Override
                public void onFailed(int requestWhat) {
                    // On failure it shows an error in the footer, clears isLoading and stops the
                    // spinner.
                    super.onFailed(requestWhat);
                    showStatusRes(R.string.error_data);
                    isLoading = false;
                    if (srlRefresh != null) {
                        srlRefresh.setRefreshing(false);
                    }
                }

                @Override
                public void onSucceed(int requestWhat, HttpResponse<SignStateBean> response) {
                    SignStateBean data = response.getResult();
                    if (data != null) {
                        // A non-zero status or null data shows an error, stops the spinner and
                        // returns without loading the list.
                        if (data.data == null || data.status != 0) {
                            SnackbarUtils.showLongSnackbar(mRecyclerView, "数据格式错误，请联系管理员！");
                            showStatusRes(R.string.error_data);
                            if (srlRefresh != null) {
                                srlRefresh.setRefreshing(false);
                            }
                            return;
                        } else {
                            // Names are built in the same order as signStates, so dropdown
                            // position i maps to signStates.get(i).
                            signStates.clear();
                            signStates.addAll(data.data);
                            if (signStates.size() > 0) {
                                List<String> names = new ArrayList<>();
                                // firstI ends at the index of the last state whose id is 20, or at
                                // 0 if there is none. With ids [10, 20, 30] the default is index
                                // 1, giving transferStateId 20; with ids [10, 30] it is index 0,
                                // giving 10.
                                int i = 0, firstI = 0;
                                for (SignStateBean.DataBean state : signStates) {
                                    if (state.id == 20) {
                                        firstI = i;
                                    }
                                    names.add(state.name);
                                    ++i;
                                }
                                stateNames = names.toArray(new String[names.size()]);
                                transferStateId = signStates.get(firstI).id;
                                initDropdown(firstI);
                                // signStates is now non-empty, so this onRefresh goes on to load
                                // the first page; isLoading is still true during that call.
                                onRefresh();
                            } else {
                                // An empty state list stops loading without requesting the list,
                                // so the next refresh fetches the states again.
                                isLoading = false;
                                if (srlRefresh != null) {
                                    srlRefresh.setRefreshing(false);
                                }
                            }
                        }
                    } else {
                        SnackbarUtils.showLongSnackbar(mRecyclerView, "数据格式错误，请联系管理员！");
                        showStatusRes(R.string.error_data);
                    }
                }
            });
        } else {
            // An unknown transferType shows only a hint.
            showHint(R.string.msg_hint_info3);
        }
    }

    private void initDropdown(int names_transfer_default_index) {
        // Builds a single-choice menu from stateNames and titles it with the default state.
        dropdownMenu.setAdapter(new DropdownAdapter(getActivity(), R.layout.dropdown_light_item_1line, stateNames));
        dropdownMenu.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE); // 单选
        dropdownMenu.getListView().setDivider(ContextCompat.getDrawable(getActivity(), R.drawable.inset_divider));
        dropdownMenu.getListView().setDividerHeight(1);
        dropdownMenu.setTitle(stateNames[names_transfer_default_index]);
        dropdownMenu.setOnItemClickListener(new OnDropdownItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes signStates because the names were built in the same order.
                // The offset is reset and page one reloaded with the current keyword and dates.
                transferStateId = signStates.get(position).id;
                start = 0;
                srlRefresh.setRefreshing(true);
                srlRefresh.measure(0, 0);
                loadList(false, true, null);
            }
        });

        // Sets thisYear and the default date range. This must happen before onRefresh, which uses
        // thisYear to build endTime.
        int[] currentYearInfo = DateUtils.getCurrentYearInfo();
        thisYear = currentYearInfo[0];
        startTime = "2017-01-01";
        endTime = thisYear + "-12-31";

        DropdownGrouper.group(dropdownMenu);
    }

    @Subscribe
    public void onEventMainThread(TransferFilterEvent ef) {
        // A date-range event resets the offset and reloads with the new range, filling a blank
        // start or end with its default. Any other event is a search that also resets the offset
        // and sends the event's timeType.
        if (ef != null) {
            start = 0;
            startTime = ef.startTime;
            endTime = ef.endTime;
            timeType = ef.timeType;
            if (ef.isDateRange) {
                if (TextUtils.isEmpty(startTime)) {
                    startTime = "2017-01-01";
                }
                if (TextUtils.isEmpty(endTime)) {
                    endTime = thisYear + "-12-31";
                }
                srlRefresh.measure(0, 0);
                srlRefresh.setRefreshing(true);
                loadList(false, true, null);
            } else {
                // With no orderNo and a searchType other than 2, the keyword is sent as "sv". With
                // searchType 2, a keyword such as "A1" is sent as orderNo "A1" and searchKeyword
                // is cleared. Otherwise the event's own orderNo is sent.
                if (TextUtils.isEmpty(ef.orderNo) && ef.searchType != 2) {
                    searchKeyword = ef.searchKeyword;
                    loadList(true, true, null);
                } else {
                    searchKeyword = null;
                    if (ef.searchType == 2) {
                        loadList(true, true, ef.searchKeyword);
                    } else { // 根据申请单号查询
                        loadList(true, true, ef.orderNo);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(String tag) {
        // Only the string equal to AddTransferActivity's simple name triggers a refresh, and only
        // when no load is running; other strings are ignored.
        if (!TextUtils.isEmpty(tag)) {
            if (AddTransferActivity.class.getSimpleName().equals(tag)) {
                if (!isLoading) {
                    srlRefresh.setRefreshing(true);
                    srlRefresh.measure(0, 0);
                    onRefresh();
                }
            }
        }
    }

    @Subscribe
    public void onMessageEvent(RequestDialogCancel event) {
        // Cancels this fragment's pending requests when a request dialog is dismissed.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests and stops the spinner. It unregisters here too, because the
        // fragment may be destroyed while still visible, without setUserVisibleHint(false) having
        // run.
        CallServer.INSTANCE.cancelBySign(TAG);
        if (srlRefresh != null) {
            srlRefresh.setRefreshing(false);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
