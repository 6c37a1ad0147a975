/*
 * Base screen for a pull-to-refresh list. initView finds the RecyclerView and SwipeRefreshLayout,
 * builds a CommonAdapter over listData, optionally wraps it to add a header, and hands row binding
 * to childConvert. setListener routes clicks and long clicks (with the header offset removed) to a
 * registered OnItemClickListener and wires an optional back-to-top button. onRefresh, which
 * initData also calls, starts the spinner and delegates loading to childOnRefresh. Requests sent
 * through getNetData are tagged with TAG so onDestroy can cancel them, and their listener stops
 * the spinner on failure or finish. Helpers for dropdown menus and compared date-pick dialogs are
 * also provided.
 */
package com.ixrerix.familydoctor.doc.module.base.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.dropdown.DropdownMenu;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.CallServer;
import unnamed.DateUtils;
import unnamed.AppLog;
import unnamed.DatePickDialog;
import unnamed.DatePickType;
import unnamed.DropdownAdapter;
import unnamed.DropdownGrouper;
import unnamed.HttpResponse;
import unnamed.AbstractRequest;
import unnamed.BaseListHttpListener;
import unnamed.OnDropdownItemClickListener;
import unnamed.OnItemClickListener;
import unnamed.OnPickTimeListener;
import unnamed.OnResponseListener2;
import unnamed.OnSureListener;

/**
 * 带有下拉刷新的ListView请求网络的基类；
 */

public abstract class BaseListLoadActivity<DataBean> extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in initView; null before that. setListener dereferences it without a check, so
     * initView must run first.
     */
    @Nullable
    private CommonAdapter<DataBean> mAdapter;

    /**
     * Non-null only when getHeaderView returned a view. In that case adapter positions count the
     * header rows, so every index handler subtracts getHeadersCount().
     */
    @Nullable
    private HeaderAndFooterWrapper<DataBean> mHeaderWrapper;

    /**
     * Receives row clicks and long clicks; when it is null, clicks do nothing and long clicks
     * report false.
     */
    @Nullable
    private OnItemClickListener<DataBean> mAdapterOnItemClickListener;

    /**
     * The adapter is constructed with this same instance, so subclasses fill the rows by changing
     * the list returned from getListData.
     */
    @NonNull
    private final ArrayList<DataBean> listData = new ArrayList<DataBean>();


    @Nullable
    public final CommonAdapter<DataBean> getMAdapter() {
        return mAdapter;
    }

    public final void setMAdapter(@Nullable CommonAdapter<DataBean> mAdapter) {
        this.mAdapter = mAdapter;
    }

    @Nullable
    protected final HeaderAndFooterWrapper<DataBean> getMHeaderWrapper() {
        return mHeaderWrapper;
    }

    protected final void setMHeaderWrapper(@Nullable HeaderAndFooterWrapper<DataBean> mHeaderWrapper) {
        this.mHeaderWrapper = mHeaderWrapper;
    }

    @Nullable
    protected final OnItemClickListener<DataBean> getMAdapterOnItemClickListener() {
        return mAdapterOnItemClickListener;
    }

    protected final void setMAdapterOnItemClickListener(@Nullable OnItemClickListener<DataBean> mAdapterOnItemClickListener) {
        this.mAdapterOnItemClickListener = mAdapterOnItemClickListener;
    }

    @NonNull
    public final ArrayList<DataBean> getListData() {
        return listData;
    }

    @Nullable
    private RecyclerView mRecyclerview;

    @Nullable
    public final RecyclerView getMRecyclerview() {
        return mRecyclerview;
    }

    public final void setMRecyclerview(@Nullable RecyclerView mRecyclerview) {
        this.mRecyclerview = mRecyclerview;
    }

    @Nullable
    private SwipeRefreshLayout srlRefresh;

    @Nullable
    public final SwipeRefreshLayout getSrlRefresh() {
        return srlRefresh;
    }

    public final void setSrlRefresh(@Nullable SwipeRefreshLayout srlRefresh) {
        this.srlRefresh = srlRefresh;
    }

    /**
     * Optional view with id bt_top; the scroll and click wiring in setListener is skipped when it
     * is absent.
     */
    @Nullable
    private View topButton;

    @Nullable
    protected final View getTopButton() {
        return topButton;
    }

    protected final void setTopButton(@Nullable View topButton) {
        this.topButton = topButton;
    }

    @Override
    protected int getLayoutResID() {
        return getChildLayoutResID();
    }

    protected abstract int getChildLayoutResID();

    /**
     * Fails fast with a RuntimeException when the layout lacks recyclerView or srlRefresh; bt_top
     * may be missing.
     */
    protected void findViews() {
        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerView);
        srlRefresh = (SwipeRefreshLayout) findViewById(R.id.srlRefresh);
        topButton = findViewById(R.id.bt_top);
        if (null == mRecyclerview || null == srlRefresh) {
            throw new RuntimeException("没找到对应的View");
        }
    }

    @Override
    protected void initView() {
        findViews();
        initToolbar();
        final int itemLayoutId = getItemLayoutId();
        final Context context = this;

        // A non-positive item layout id throws before any adapter is built.
        if (itemLayoutId <= 0) throw new RuntimeException("请先设置ItemLayout");

        mAdapter = new CommonAdapter<DataBean>(context, itemLayoutId, listData) {

            @Override
            public void convert(@NonNull ViewHolder holder, @Nullable DataBean o, int i) {
                // Maps the adapter index to a data index. For example, with one header row, i = 3
                // becomes position 2.
                final int position;
                if (null != getMHeaderWrapper()) {
                    final HeaderAndFooterWrapper<DataBean> wrapper = getMHeaderWrapper();
                    position = i - wrapper.getHeadersCount();
                } else {
                    position = i;
                }
                // A null item is only logged, so that row is left unbound instead of reaching
                // childConvert.
                if (null != o){
                    childConvert(holder, o, position);
                }else {
                    AppLog.error("解析item对象失败，请确认该对象是否正常：" + i);
                }
            }
        };
        // 添加Header
        View headerView = getHeaderView();
        if (null != headerView) {
            mHeaderWrapper = new HeaderAndFooterWrapper<DataBean>(mAdapter);
            HeaderAndFooterWrapper<DataBean> wrapper = mHeaderWrapper;
            wrapper.addHeaderView(headerView);
        }

        if (null != mRecyclerview) {
            mRecyclerview.setLayoutManager(new LinearLayoutManager(context));
        }
        // The wrapper, when present, is what the RecyclerView shows; it contains mAdapter, which
        // still owns the data rows.
        if (null != mHeaderWrapper) {
            if (null != mRecyclerview) {
                mRecyclerview.setAdapter(mHeaderWrapper);
            }
        } else {
            if (null != mRecyclerview) {
                mRecyclerview.setAdapter(mAdapter);
            }
        }
        // Runs last so the subclass sees its views and adapter already in place.
        childInitView();
    }

    protected abstract void childInitView();

    protected abstract int getItemLayoutId();

    @Override
    protected void setListener() {
        CommonAdapter<DataBean> commonAdapter = mAdapter;
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull View view, @NonNull RecyclerView.ViewHolder holder, int i) {
                // With one header, tapping the header gives i = 0 - 1 = -1, so the i >= 0 check
                // ignores header taps.
                if (null != getMHeaderWrapper()) {
                    final HeaderAndFooterWrapper<DataBean> wrapper = getMHeaderWrapper();
                    i -= wrapper.getHeadersCount();
                }
                if (i >= 0) {
                    DataBean bean = listData.get(i);
                    final SwipeRefreshLayout refreshLayout = getSrlRefresh();
                    // While a refresh is running, taps never reach the listener and a hint is
                    // shown instead. The refresh layout is non-null here because findViews throws
                    // otherwise.
                    if (!refreshLayout.isRefreshing()) {
                        final OnItemClickListener<DataBean> itemClickListener = getMAdapterOnItemClickListener();
                        if (null != itemClickListener) {
                            itemClickListener.childOnItemClick(view, holder, i, bean);
                        }
                    } else {
                        showHint(getString(R.string.msg_hint_info2));
                    }
                }
            }

            @Override
            public boolean onItemLongClick(@NonNull View view, @NonNull RecyclerView.ViewHolder holder, int i) {
                // Starts as true, so header long-presses and long-presses during a refresh are
                // reported as consumed. When the press reaches the listener, a null result or a
                // missing listener becomes false.
                boolean result = true;
                if (null != getMHeaderWrapper()) {
                    final HeaderAndFooterWrapper<DataBean> wrapper = getMHeaderWrapper();
                    i -= wrapper.getHeadersCount();
                }
                if (i >= 0) {
                    DataBean bean = listData.get(i);
                    final SwipeRefreshLayout refreshLayout = getSrlRefresh();
                    if (!refreshLayout.isRefreshing()) {
                        final OnItemClickListener<DataBean> itemClickListener = getMAdapterOnItemClickListener();
                        Boolean res = null;
                        if (null != itemClickListener) {
                            res = itemClickListener.childOnItemLongClick(view, holder, i, bean);
                        }
                        result = ((null != res) ? res : Boolean.valueOf(false));
                    } else {
                        showHint(getString(R.string.msg_hint_info2));
                    }
                }
                return result;
            }
        });
        if (null != srlRefresh) {
            srlRefresh.setOnRefreshListener(this);
        }
        if (null != topButton) {
            if (null != mRecyclerview) {
                mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            final int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                            // Runs only on scroll-state changes and only for a
                            // LinearLayoutManager. With the default threshold of 10, last visible
                            // position 11 shows the button and 10 hides it. Visibility changes
                            // only from the opposite state, and the positions from the layout
                            // manager include header rows.
                            if (lastVisiblePosition > getShowTopButtonCount()) {
                                if (null != getTopButton() && getTopButton().getVisibility() == View.INVISIBLE) {
                                    if (null != getTopButton()) {
                                        getTopButton().setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (null != getTopButton() && getTopButton().getVisibility() == View.VISIBLE) {
                                    if (null != getTopButton()) {
                                        getTopButton().setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    }
                });
            }
            if (null != topButton) {
                topButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Jumps straight to the first row and hides the button until the next
                        // scroll goes past the threshold.
                        if (null != getMRecyclerview()) {
                            getMRecyclerview().scrollToPosition(0);
                        }
                        if (null != getTopButton()) {
                            getTopButton().setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }
        // Subclass listeners are attached after the base wiring.
        childSetListener();
    }

    /**
     * Last visible adapter position that the list must pass before the back-to-top button appears;
     * subclasses may override it.
     */
    protected int getShowTopButtonCount() {
        return 10;
    }

    protected abstract void childSetListener();

    /**
     * Same effect as setMAdapterOnItemClickListener, but it takes a non-null listener.
     */
    public final void setAdapterListener(@NonNull OnItemClickListener<DataBean> mAdapterOnItemClickListener) {
        this.mAdapterOnItemClickListener = mAdapterOnItemClickListener;
    }

    @Override
    protected void initData() {
        // The first load goes through the same path as a swipe gesture.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // A swipe gesture has already set the refreshing state, so the spinner is only forced on
        // for programmatic calls such as initData. It is measured first and then set to
        // refreshing. childOnRefresh runs in both cases.
        final SwipeRefreshLayout refreshLayout = srlRefresh;
        if (!refreshLayout.isRefreshing()) {
            if (null != srlRefresh) {
                srlRefresh.measure(0, 0);
            }
            if (null != srlRefresh) {
                srlRefresh.setRefreshing(true);
            }
        }
        childOnRefresh();
    }

    protected abstract void childOnRefresh();

    /**
     * Passes an empty message and a cancelable flag; the String overload treats an empty message
     * as a request without a loading dialog.
     */
    public final <T1> void getNetData(int what, @NonNull AbstractRequest<T1> request, @NonNull BaseListHttpListener<T1> listener) {
        getNetData("", true, what, request, listener);
    }

    /**
     * A null message id sends the request without a dialog; otherwise the string resource and
     * cancelable flag go to CallServer. The cancel sign lets onDestroy cancel every request sent
     * from this screen.
     */
    public final <Bean> void getNetData(@StringRes @Nullable Integer msg, boolean cancelableDialog, int what, @NonNull AbstractRequest<Bean> request, @NonNull BaseListHttpListener<Bean> listener) {
        request.setCancelSign(TAG);
        if (null != msg) {
            CallServer.INSTANCE.add(this, msg.intValue(), cancelableDialog, what, request, httpListener(listener));
        } else {
            CallServer.INSTANCE.add(what, request, httpListener(listener));
        }
    }

    /**
     * TextUtils.isEmpty makes both null and "" take the no-dialog path.
     */
    public final <Bean> void getNetData(@NonNull String msg, boolean cancelableDialog, int what, @NonNull AbstractRequest<Bean> request, @NonNull BaseListHttpListener<Bean> listener) {
        request.setCancelSign(TAG);
        if (TextUtils.isEmpty(msg)) {
            CallServer.INSTANCE.add(what, request, httpListener(listener));
        } else {
            CallServer.INSTANCE.add(this, msg, cancelableDialog, what, request, httpListener(listener));
        }
    }

    /**
     * Adapts a BaseListHttpListener to the transport callback. A success with a non-null result
     * goes to childOnItemClick, and a null result only shows the data-error hint. The spinner is
     * turned off only in onFailed and onFinish, never in onSucceed.
     */
    @NonNull
    protected <Bean> OnResponseListener2<Bean> httpListener(@NonNull final BaseListHttpListener<Bean> listener) {
        return new OnResponseListener2<Bean>() {

            @Override
            public void onSucceed(int what, @NonNull HttpResponse<Bean> result) {
                final Bean res = result.getResult();
                if (null != res) {
                    listener.childOnItemClick(what, res);
                } else {
                    showHint(R.string.error_data);
                }
            }

            @Override
            public void onFailed(int what) {
                listener.onFailed(what);
                if (null != getSrlRefresh()) {
                    getSrlRefresh().setRefreshing(false);
                }
            }

            @Override
            public void onFinish(int what) {
                listener.onFinish(what);
                if (null != getSrlRefresh()) {
                    getSrlRefresh().setRefreshing(false);
                }
            }

            @Override
            public void onDialogCancel() {
                listener.onDialogCancel();
            }
        };
    }

    /**
     * position already has the header offset removed, and bean is never null here because convert
     * filters out null items.
     */
    protected abstract void childConvert(@NonNull ViewHolder holder, @NonNull DataBean bean, int position);

    /**
     * The default of null means no header wrapper is created; override it to add a single header
     * row.
     */
    @Nullable
    protected View getHeaderView() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this screen's TAG so their callbacks do not arrive
        // after the screen is destroyed.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    /**
     * A single menu is set up with isSet true, so setupDropdown groups it before
     * DropdownGrouper.group is called on it again here.
     */
    public final void setDropDown(@NonNull DropdownMenu selectDropdownMenu, @NonNull List<String> dataList, int dataStartPosition, @NonNull OnDropdownItemClickListener dataListener) {
        setupDropdown(selectDropdownMenu, dataList, dataStartPosition, dataListener, true);
        DropdownGrouper.group(selectDropdownMenu);
    }

    /**
     * Both menus are set up without grouping and are then grouped together in one call.
     */
    public final void setDropDownPair(@NonNull DropdownMenu selectLeft, @NonNull List<String> leftList, int leftStartPosition, @NonNull OnDropdownItemClickListener leftListener, @NonNull DropdownMenu selectRight, @NonNull List<String> rightList, int rightStartPosition, @NonNull OnDropdownItemClickListener rightListener) {
        setupDropdown(selectLeft, leftList, leftStartPosition, leftListener, false);
        setupDropdown(selectRight, rightList, rightStartPosition, rightListener, false);
        DropdownGrouper.group(selectLeft, selectRight);
    }

    /**
     * startPosition must be a valid index into list, because List.get throws otherwise and the
     * title comes from that entry. The list view allows a single choice and uses a 1-pixel inset
     * divider.
     */
    private void setupDropdown(DropdownMenu menu, List<String> list, int startPosition, OnDropdownItemClickListener listener, boolean isSet) {
        menu.setAdapter(new DropdownAdapter(this, R.layout.dropdown_light_item_1line, list));
        menu.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        menu.getListView().setDivider(ContextCompat.getDrawable(this, R.drawable.inset_divider));
        menu.getListView().setDividerHeight(1);
        menu.setTitle(list.get(startPosition));
        menu.setOnItemClickListener(listener);
        if (isSet) DropdownGrouper.group(menu);
    }

    /**
     * Year range 100 up and 1 down, with compare true, so the picked date is passed first to
     * DateUtils.diffMillisByDay.
     */
    @NonNull
    public final DatePickDialog selectGreaterThanDate(@Nullable DatePickDialog pickTimeDialog, @NonNull Date time, @NonNull String title, @Nullable String comparisonTimeDate, @StringRes int errorRes, @NonNull OnPickTimeListener listener) {
        final DatePickType type = DatePickType.TYPE_YMD;
        final int yearTopLimt = 100;
        final String pattern = "yyyy-MM-dd";
        final boolean compare = true;
        return showSelectDate2(pickTimeDialog, type, yearTopLimt, 1, pattern, time, title, compare, comparisonTimeDate, errorRes, listener);
    }

    /**
     * Same as selectGreaterThanDate, except the caller sets the lower year limit.
     */
    @NonNull
    public final DatePickDialog selectGreaterThanDateInRange(@Nullable DatePickDialog pickTimeDialog, @NonNull Date time, @NonNull String title, @Nullable String comparisonTimeDate, @StringRes int errorRes, @NonNull OnPickTimeListener listener, int yearBottomLimt) {
        final DatePickType type = DatePickType.TYPE_YMD;
        final int yearTopLimt = 100;
        final String pattern = "yyyy-MM-dd";
        final boolean compare = true;
        return showSelectDate2(pickTimeDialog, type, yearTopLimt, yearBottomLimt, pattern, time, title, compare, comparisonTimeDate, errorRes, listener);
    }

    /**
     * Year range 5 each way, with compare false, so the comparison date is passed first to
     * DateUtils.diffMillisByDay.
     */
    @NonNull
    public final DatePickDialog selectLessThanDate(@Nullable DatePickDialog pickTimeDialog, @NonNull Date time, @NonNull String title, @Nullable String comparisonTimeDate, @StringRes int errorRes, @NonNull OnPickTimeListener listener) {
        final DatePickType type = DatePickType.TYPE_YMD;
        final int yearTopLimt = 5;
        final String pattern = "yyyy-MM-dd";
        final boolean compare = false;
        return showSelectDate2(pickTimeDialog, type, yearTopLimt, 5, pattern, time, title, compare, comparisonTimeDate, errorRes, listener);
    }

    @NonNull
    public final DatePickDialog showSelectDate2(@Nullable DatePickDialog dialog, @NonNull DatePickType type, int yearTopLimt, int yearBottomLimt, @NonNull String pattern, @NonNull Date time, @NonNull String title, boolean compare, @Nullable String comparisonTimeDate, @StringRes int errorRes, @NonNull OnPickTimeListener listener) {
        // Start date, year range, type and non-cancelable mode are applied only to a new dialog. A
        // dialog passed back in keeps its first configuration, but its sure listener and title are
        // replaced on every call.
        if (null == dialog) {
            dialog = new DatePickDialog(this);
            dialog.setStartDate(time);
            dialog.setYearRange(yearTopLimt, yearBottomLimt, true);
            dialog.setType(type);
            dialog.setCancelable(false);
        }
        // the sure listener hands this dialog back to the caller
        final DatePickDialog pickDialog = dialog;
        pickDialog.setOnSureListener(new OnSureListener() {
            @Override
            public final void onSure(Date date) {
                // The picked date is formatted with the caller's pattern in the default locale.
                // That text is what the listener receives and what DateUtils compares.
                final String formatDate = new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
                if (TextUtils.isEmpty(comparisonTimeDate)) {
                    OnPickTimeListener onPickTimeListener = listener;
                    DatePickDialog datePickDialog = pickDialog;
                    onPickTimeListener.onPickTime(datePickDialog, date, formatDate);
                } else {
                    // compare decides the argument order. The pick is accepted only when the
                    // difference is zero or negative; otherwise only the errorRes hint is shown
                    // and the listener is not called.
                    final long diff = compare ?
                            DateUtils.diffMillisByDay(formatDate, comparisonTimeDate) :
                            DateUtils.diffMillisByDay(comparisonTimeDate, formatDate);
                    if (diff <= 0L) {
                        OnPickTimeListener onPickTimeListener = listener;
                        DatePickDialog datePickDialog = pickDialog;
                        onPickTimeListener.onPickTime(datePickDialog, date, formatDate);
                    } else {
                        showHint(errorRes);
                    }
                }
            }
        });
        pickDialog.setTitle(title);
        // Calling show only when the dialog is not already showing lets callers reuse a dialog
        // that is still open.
        if (!pickDialog.isShowing()) {
            pickDialog.show();
        }
        // The caller keeps this instance and can pass it back as dialog, so later calls reuse one
        // dialog.
        return pickDialog;
    }

}
