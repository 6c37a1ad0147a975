/*
 * Base screen that shows a list of DataBean rows in a RecyclerView, with an optional header row,
 * item click and long-click forwarding, and helpers for dropdown menus, date picking and network
 * requests. initView builds a CommonAdapter over the shared listData list, wraps it in a
 * HeaderAndFooterWrapper when getHeaderView returns a view, and attaches it. setListener must run
 * after initView, because it registers on that adapter. Positions are shifted by the header count
 * before they reach childConvert or the item listener. Requests are tagged with the activity's TAG
 * so onDestroy can cancel them.
 */
package com.ixrerix.familydoctor.doc.module.base.activity;

import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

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

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.AppLog;
import unnamed.DateUtils;
import unnamed.DatePickDialog;
import unnamed.DatePickType;
import unnamed.DropdownAdapter;
import unnamed.DropdownGrouper;
import unnamed.OnDropdownItemClickListener;
import unnamed.OnItemClickListener;
import unnamed.OnPickTimeListener;
import unnamed.OnSureListener;
import unnamed.BaseListHttpListener;
import unnamed.AbstractRequest;
import unnamed.HttpResponse;
import unnamed.OnResponseListener2;
import unnamed.CallServer;

/**
 * Subclasses supply the layout, item layout and row binding through the abstract child* hooks; RV
 * lets them use a RecyclerView subclass found by id.
 */
public abstract class BaseListActivity<DataBean, RV extends RecyclerView> extends BaseActivity {

    @Nullable
    protected final CommonAdapter<DataBean> getMAdapter() {
        return mAdapter;
    }

    protected final void setMAdapter(@Nullable CommonAdapter<DataBean> commonAdapter) {
        mAdapter = commonAdapter;
    }

    /**
     * Built in initView; stays null until then, so setListener before initView fails.
     */
    @Nullable
    private CommonAdapter<DataBean> mAdapter;
    /**
     * Non-null only when getHeaderView returned a view; when set, it replaces mAdapter as the
     * RecyclerView's adapter, and its header count is subtracted from positions.
     */
    @Nullable
    private HeaderAndFooterWrapper<DataBean> mHeaderWrapper;

    @Nullable
    public final HeaderAndFooterWrapper<DataBean> getMHeaderWrapper() {
        return mHeaderWrapper;
    }

    public final void setMHeaderWrapper(@Nullable HeaderAndFooterWrapper<DataBean> headerAndFooterWrapper) {
        mHeaderWrapper = headerAndFooterWrapper;
    }

    /**
     * Receives the header-adjusted index and the matching bean; set through setAdapterListener or
     * the setter, and null means clicks are ignored.
     */
    @Nullable
    private OnItemClickListener<DataBean> mAdapterOnItemClickListener;

    @Nullable
    protected final OnItemClickListener<DataBean> getMAdapterOnItemClickListener() {
        return mAdapterOnItemClickListener;
    }

    protected final void setMAdapterOnItemClickListener(@Nullable OnItemClickListener<DataBean> onItemClickListener) {
        mAdapterOnItemClickListener = onItemClickListener;
    }

    /**
     * The backing list handed to the adapter itself, so subclasses change rows by mutating this
     * list and then notifying the adapter.
     */
    @NotNull
    private final ArrayList<DataBean> listData;

    @NotNull
    protected final ArrayList<DataBean> getListData() {
        return listData;
    }

    @Nullable
    private RV mRecyclerview;

    @Nullable
    protected RV getMRecyclerview() {
        return mRecyclerview;
    }

    protected void setMRecyclerview(@Nullable RV rv) {
        mRecyclerview = rv;
    }

    /**
     * The list is created here, so getListData never returns null, even before initView.
     */
    public BaseListActivity() {
        super();
        listData = new ArrayList();
    }

    /**
     * The base layout id is delegated to the subclass hook.
     */
    @Override
    protected int getLayoutResID() {
        return getChildLayoutResID();
    }

    abstract protected int getChildLayoutResID();

    /*
     * 初始化内容begin
     */
    protected void initLayoutView() {
        //noinspection unchecked
        setMRecyclerview((RV) findViewById(R.id.xrecyclerview));
        // Fails fast when the layout has no view with the xrecyclerview id, so later code can rely
        // on the RecyclerView existing.
        if (getMRecyclerview() == null)
            throw new RuntimeException("没找到对应的View");
    }

    /**
     * Returns 10 unless a subclass overrides it.
     */
    protected int getShowTopButtonCount() {
        return 10;
    }

    /**
     * Order matters here: the view lookup comes first, then the adapter, the optional header
     * wrapper and the layout manager. childInitView runs last, so subclasses see a fully wired
     * list.
     */
    @Override
    protected void initView() {
        initLayoutView();
        final int itemLayoutId = getItemLayoutId();
        // The adapter is given the same listData instance, not a copy, so rows always reflect that
        // list.
        mAdapter = new CommonAdapter<DataBean>(this, itemLayoutId, listData) {
            @Override
            public void convert(@NotNull ViewHolder holder, @Nullable DataBean o, int position) {
                Intrinsics.checkParameterIsNotNull(holder, "holder");
                // The position arrives in wrapper coordinates when a header exists; with one
                // header, row 3 is bound as data index 2.
                if (getMHeaderWrapper() != null) {
                    int headersCount;
                    if (getMHeaderWrapper() == null)
                        Intrinsics.throwNpe();
                    headersCount = getMHeaderWrapper().getHeadersCount();
                    position -= headersCount;
                }
                // Null list entries are not passed to the subclass; the position is logged
                // instead.
                if (o != null)
                    childConvert(holder, o, position);
                else
                    AppLog.error("解析item对象失败，请确认该对象是否正常：" + position);
            }
        };

        // Only one header view is supported here, and the wrapper is created only when a header is
        // returned.
        final View headerView = getHeaderView();
        if (headerView != null) {
            mHeaderWrapper = new HeaderAndFooterWrapper<>(mAdapter);
            if (mHeaderWrapper == null)
                Intrinsics.throwNpe();
            mHeaderWrapper.addHeaderView(headerView);
        }
        if (getMRecyclerview() != null) {
            getMRecyclerview().setLayoutManager(getLayoutManager());
        }
        // The RecyclerView must receive the wrapper rather than the inner adapter, or the header
        // would not be shown.
        if (mHeaderWrapper != null) {
            if (getMRecyclerview() != null) {
                getMRecyclerview().setAdapter(mHeaderWrapper);
            }
        } else {
            if (getMRecyclerview() != null) {
                getMRecyclerview().setAdapter(mAdapter);
            }
        }
        // The subclass hook runs after the adapter is attached.
        childInitView();
    }

    /**
     * Defaults to a vertical linear list; override for grids or other layouts.
     */
    @NotNull
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    abstract protected int getItemLayoutId();

    abstract protected void childConvert(@NotNull ViewHolder holder, @NotNull DataBean bean, int position);

    /**
     * Returning null means no header and no wrapper.
     */
    @Nullable
    protected View getHeaderView() {
        return null;
    }

    /**
     * The listener is registered on the inner adapter, so positions still include headers and are
     * corrected below; childSetListener runs after that.
     */
    @Override
    protected void setListener() {
        if (mAdapter == null)
            Intrinsics.throwNpe();
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NotNull View view, @NotNull RecyclerView.ViewHolder holder, int position) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                Intrinsics.checkParameterIsNotNull(holder, "holder");
                int newPosition;
                // With one header, a click at position 0 gives -1 and is dropped, while position 4
                // maps to listData index 3.
                if (getMHeaderWrapper() != null) {
                    if (getMHeaderWrapper() == null)
                        Intrinsics.throwNpe();
                    newPosition = position - getMHeaderWrapper().getHeadersCount();
                } else
                    newPosition = position;
                // Negative positions are header rows, so no bean is looked up for them.
                if (newPosition >= 0) {
                    final DataBean bean = getListData().get(newPosition);
                    final OnItemClickListener mAdapterOnItemClickListener = getMAdapterOnItemClickListener();
                    if (mAdapterOnItemClickListener != null)
                        mAdapterOnItemClickListener.childOnItemClick(view, holder, newPosition, bean);
                }
            }

            @Override
            public boolean onItemLongClick(@NotNull View view, @NotNull RecyclerView.ViewHolder holder, int position) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                Intrinsics.checkParameterIsNotNull(holder, "holder");
                int newPosition;
                if (getMHeaderWrapper() != null) {
                    if (getMHeaderWrapper() == null)
                        Intrinsics.throwNpe();
                    newPosition = position - getMHeaderWrapper().getHeadersCount();
                } else
                    newPosition = position;
                // For a header row the long click is reported as handled (true). For a data row
                // the result is the listener's answer, or false when no listener is set.
                if (newPosition >= 0) {
                    final DataBean bean = getListData().get(newPosition);
                    final OnItemClickListener mAdapterOnItemClickListener = getMAdapterOnItemClickListener();
                    return mAdapterOnItemClickListener != null && mAdapterOnItemClickListener.childOnItemLongClick(view, holder, newPosition, bean);
                } else
                    return true;
            }
        });
        childSetListener();
    }

    abstract protected void childSetListener();

    /*
     * 初始化内容end
     */

    /*
     * 点击事件begin
     */
    /**
     * 设置条目监听
     */
    public final void setAdapterListener(@NotNull OnItemClickListener<DataBean> onItemClickListener) {
        // The error message names mAdapterOnItemClickListener, not the parameter, when a null
        // listener is passed.
        Intrinsics.checkParameterIsNotNull(onItemClickListener, "mAdapterOnItemClickListener");
        mAdapterOnItemClickListener = onItemClickListener;
    }

    /**
     * Called at the end of initView, once the RecyclerView has its adapter.
     */
    abstract protected void childInitView();

    /*
     * 点击事件end
     */

    /**
     * 显示单选下拉列表
     * <p>
     * selectDropdownMenu - 单选下拉
     * dataList - 数据源
     * dataListener - 下拉列表item回调
     */
    public final void setDropDown(@NotNull DropdownMenu selectDropdownMenu, @NotNull List<String> dataList, int showPosition, @NotNull OnDropdownItemClickListener dataListener) {
        // Sets up a single dropdown and then groups it alone with DropdownGrouper.
        Intrinsics.checkParameterIsNotNull(selectDropdownMenu, "selectDropdownMenu");
        Intrinsics.checkParameterIsNotNull(dataList, "dataList");
        Intrinsics.checkParameterIsNotNull(dataListener, "dataListener");
        setDropDownMenu(selectDropdownMenu, dataList, showPosition, dataListener, true);
        DropdownGrouper.group(selectDropdownMenu);
    }

    /**
     * 显示双栏下拉
     * leftList - 左边数据
     * leftListener - 左边下拉回调
     * rightList - 右边tab数据
     * rightListener - 右边tab回调
     */
    public final void selectLeftAndRightDropDown(@NotNull DropdownMenu selectLeft, @NotNull List<String> leftList, int showPosition1, @NotNull OnDropdownItemClickListener leftListener,
                                                 @NotNull DropdownMenu selectRight, @NotNull List<String> rightList, int showPosition2, @NotNull OnDropdownItemClickListener rightListener) {
        // Sets up two dropdowns, each as non-single, and then groups them together.
        Intrinsics.checkParameterIsNotNull(selectLeft, "selectLeft");
        Intrinsics.checkParameterIsNotNull(leftList, "leftList");
        Intrinsics.checkParameterIsNotNull(leftListener, "leftListener");
        Intrinsics.checkParameterIsNotNull(selectRight, "selectRight");
        Intrinsics.checkParameterIsNotNull(rightList, "rightList");
        Intrinsics.checkParameterIsNotNull(rightListener, "rightListener");
        setDropDownMenu(selectLeft, leftList, showPosition1, leftListener, false);
        setDropDownMenu(selectRight, rightList, showPosition2, rightListener, false);
        DropdownGrouper.group(selectLeft, selectRight);
    }

    /**
     * Every menu gets a one-line item layout, single-choice mode and a 1px inset divider. When
     * isSingleOptions is true the menu is also grouped on its own.
     */
    private void setDropDownMenu(DropdownMenu dropDownMenu, List<String> list, int showPosition, OnDropdownItemClickListener listener, boolean isSingleOptions) {
        dropDownMenu.setAdapter(new DropdownAdapter(this, R.layout.dropdown_light_item_1line, list));
        dropDownMenu.getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        dropDownMenu.getListView().setDivider(ContextCompat.getDrawable(this, R.drawable.inset_divider));
        dropDownMenu.getListView().setDividerHeight(1);
        // The title starts as the entry at showPosition, so showPosition must be a valid index in
        // list or get throws.
        dropDownMenu.setTitle(list.get(showPosition));
        dropDownMenu.setOnItemClickListener(listener);
        if (isSingleOptions) {
            DropdownGrouper.group(dropDownMenu);
        }
    }

    /**
     * Picks a year-month-day date with a year range of 100 and 1. The picked date is compared as
     * the first argument to the comparison time, with compare true.
     */
    @NotNull
    public final DatePickDialog selectGreaterThanDate(@Nullable DatePickDialog dialog, @NotNull Date date, @NotNull String title, @Nullable String comparisonTime,
                                                      @StringRes int root, @NotNull OnPickTimeListener iCommonBack) {
        Intrinsics.checkParameterIsNotNull(date, "time");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(iCommonBack, "listener");
        return showSelectDate(dialog, DatePickType.TYPE_YMD, 100, 1,
                "yyyy-MM-dd", date, title, true, comparisonTime, root, iCommonBack);
    }

    /**
     * Same as selectGreaterThanDate but with a year range of 5 and 5 and compare false, so the
     * picked date becomes the second argument of the difference.
     */
    @NotNull
    public final DatePickDialog selectLessThanDate(@Nullable DatePickDialog dialog, @NotNull Date date, @NotNull String title, @Nullable String comparisonTime,
                                                   @StringRes int root, @NotNull OnPickTimeListener mPickTimeListener) {
        Intrinsics.checkParameterIsNotNull(date, "time");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(mPickTimeListener, "listener");
        return showSelectDate(dialog, DatePickType.TYPE_YMD, 5, 5,
                "yyyy-MM-dd", date, title, false, comparisonTime, root, mPickTimeListener);
    }

    /**
     * Reuses the dialog passed in, or creates one when it is null, then attaches a new confirm
     * listener and shows it. The returned dialog can be passed back in on the next call.
     */
    @NotNull
    public final DatePickDialog showSelectDate(@Nullable DatePickDialog dialog, @NotNull DatePickType datePickType, int yearTopLimt,
                                               int yearBottomLimt, @NotNull String pattern, @NotNull Date date, @NotNull String title,
                                               boolean compare, @Nullable String comparisonTime, @StringRes int root, @NotNull OnPickTimeListener iCommonBack) {
        Intrinsics.checkParameterIsNotNull(datePickType, "type");
        Intrinsics.checkParameterIsNotNull(pattern, "pattern");
        Intrinsics.checkParameterIsNotNull(date, "time");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(iCommonBack, "listener");
        // An ObjectRef holds the dialog so the anonymous listener below can read the final
        // instance.
        final Ref.ObjectRef<DatePickDialog> currentDialog = new Ref.ObjectRef();
        currentDialog.element = dialog;
        // Start date, year range, type and non-cancelable mode are set only on a newly created
        // dialog. A reused dialog keeps its earlier settings; only the listener and title are
        // replaced.
        if (currentDialog.element == null) {
            currentDialog.element = new DatePickDialog(this);
            currentDialog.element.setStartDate(date);
            currentDialog.element.setYearRange(yearTopLimt, yearBottomLimt, true);
            currentDialog.element.setType(datePickType);
            currentDialog.element.setCancelable(false);
        }
        // Each call replaces the previous confirm listener, so only the latest pattern, comparison
        // and callback apply.
        currentDialog.element.setOnSureListener(new OnSureListener() {
            @Override
            public final void onSure(Date date) {
                final String dateString = new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
                // With no comparison time every picked date is accepted and passed on with its
                // formatted string.
                if (TextUtils.isEmpty(comparisonTime)) {
                    iCommonBack.onPickTime(currentDialog.element, date, dateString);
                } else {
                    final long diff;
                    // compare chooses the argument order. True gives diffMillisByDay(picked,
                    // comparison), false gives diffMillisByDay(comparison, picked).
                    if (compare) {
                        diff = DateUtils.diffMillisByDay(dateString, comparisonTime);
                    } else {
                        diff = DateUtils.diffMillisByDay(comparisonTime, dateString);
                    }

                    // A difference of zero or less accepts the date; anything larger shows the
                    // string resource root, and the callback is not invoked.
                    if (diff <= 0) {
                        iCommonBack.onPickTime(currentDialog.element, date, dateString);
                    } else {
                        showHint(root);
                    }
                }

            }
        });
        currentDialog.element.setTitle(title);
        // Calling show only when the dialog is not already visible lets a reused, open dialog be
        // updated in place.
        if (!currentDialog.element.isShowing())
            currentDialog.element.show();
        return currentDialog.element;


    }

    /*
     * 网络获取数据
     */
    public final <T> void getNetData(int what, @NotNull AbstractRequest<T> request, @NotNull BaseListHttpListener<T> listener) {
        // Shorthand for the overload with an empty message and canCancel true, so the request runs
        // without a progress dialog.
        Intrinsics.checkParameterIsNotNull(request, "request");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        getNetData("", true, what, request, listener);
    }

    public final <Bean> void getNetData(@NotNull String msg, boolean canCancel, int what,
                                @NotNull AbstractRequest<Bean> request, @NotNull BaseListHttpListener<Bean> listener) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Intrinsics.checkParameterIsNotNull(request, "request");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Tagging with TAG lets onDestroy cancel every request started from this activity.
        request.setCancelSign(TAG);
        // An empty msg sends the request without a dialog; otherwise the activity and message are
        // passed so a dialog shows, and canCancel is passed along.
        if (TextUtils.isEmpty(msg)) {
            CallServer.INSTANCE.add(what, request, httpListener(listener));
        } else {
            CallServer.INSTANCE.add(this, msg, canCancel, what, request, httpListener(listener));
        }

    }

    public final <Bean> void getNetData(@StringRes @Nullable Integer msgRes, boolean canCancel, int what,
                                        @NotNull AbstractRequest<Bean> request, @NotNull BaseListHttpListener<Bean> listener) {
        Intrinsics.checkParameterIsNotNull(request, "request");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        request.setCancelSign(TAG);
        // A null resource id means no dialog; otherwise the string resource is used as the dialog
        // message.
        if (msgRes != null)
            CallServer.INSTANCE.add(this, msgRes.intValue(), canCancel, what, request, httpListener(listener));
        else
            CallServer.INSTANCE.add(what, request, httpListener(listener));
    }

    /**
     * Adapts the CallServer callback to BaseListHttpListener; failure, finish and dialog-cancel
     * events are forwarded unchanged.
     */
    @NotNull
    protected <Bean> OnResponseListener2<Bean> httpListener(@NotNull BaseListHttpListener<Bean> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        return new OnResponseListener2<Bean>() {
            @Override
            public void onSucceed(int i, @NotNull HttpResponse<Bean> result) {
                Intrinsics.checkParameterIsNotNull(result, "result");
                // A response with a null result never reaches the listener's onSucceed; the
                // error_data hint is shown instead.
                final Bean result1 = result.getResult();
                if (result1 != null)
                    listener.onSucceed(i, result1);
                else
                    showHint(R.string.error_data);
            }

            @Override
            public void onFailed(int i) {
                listener.onFailed(i);
            }

            @Override
            public void onFinish(int i) {
                listener.onFinish(i);
            }

            @Override
            public void onDialogCancel() {
                listener.onDialogCancel();
            }
        };
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests carrying this activity's TAG are cancelled after the superclass
        // teardown.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    /**
     * Returns true unless a subclass overrides it.
     */
    protected boolean hasToolBar() {
        return true;
    }
}
