/*
 * Lists the BloodPressure rows of UserSession.uid from the local database, 50 at a time, filtered
 * by upload state, an inclusive yyyy-MM-dd date range and an optional one-shot resident search.
 * Dropdown, date pickers, search, edit results, deletions and saved-record events all call
 * onRefresh. childOnRefresh resets the selection and runs loadData, which replaces the list from a
 * background query, while loadMoreData2 appends pages from the offset stored with setStart. Rows
 * not yet uploaded can be checked singly or all at once, with count and flag tracking the
 * selection shown on bt_sc. A long press on such a row offers delete or edit.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.bloodpressure;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.BloodPressure;
import com.ixrerix.familydoctor.doc.dao.BloodPressureDao;
import com.ixrerix.familydoctor.doc.dropdown.DropdownMenu;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseLoadMoreListActivity;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.widget.searchview.transfer.SearchResidentFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;
import unnamed.BeanFactory;
import kotlin.collections.CollectionsKt;
import unnamed.DatePickDialog;
import unnamed.DateUtils;
import kotlin.jvm.functions.Function1;
import unnamed.OnDropdownItemClickListener;
import unnamed.OnItemClickListener;
import unnamed.OnSearchClickListener2;
import kotlin.jvm.internal.Ref;
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;
import kotlin.Unit;
import unnamed.UserSession;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.OnSureListener;
import unnamed.DatePickType;

/**
 * The activity is its own toolbar menu listener and search callback; childSetListener registers it
 * for both.
 */
public final class ViewBloodPressureActivity extends BaseLoadMoreListActivity<BloodPressure> implements Toolbar.OnMenuItemClickListener, OnSearchClickListener2 {
    /**
     * Holds the start helpers that the static start methods below forward to.
     */
    public static final Companion Companion = new Companion();
    /**
     * Inclusive lower bound of the date filter as yyyy-MM-dd text. It is bound into every query
     * and parsed back when its picker opens, so it must keep that pattern.
     */
    private String startTime;
    /**
     * Inclusive upper bound in the same format; initFilters sets it to the last day of thisYear.
     */
    private String endTime;
    /**
     * True only while every loaded row is checked. It decides whether the it_qx item checks all
     * rows or clears them, and each refresh resets it.
     */
    private boolean flag;
    /**
     * Year taken from DateUtils.getCurrentYearInfo and used to build the default endTime.
     */
    private Integer thisYear;
    /**
     * Second value from getCurrentYearInfo; its only use is as the first argument of setYearRange
     * on each new picker.
     */
    private int account;
    /**
     * Start-date picker: null until the first tap on start_time, then reused for every later tap.
     */
    @Nullable
    private DatePickDialog pickTimeDialogStart;
    /**
     * End-date picker, with the same lazy, cached lifecycle as the start picker.
     */
    @Nullable
    private DatePickDialog pickTimeDialogEnd;
    /**
     * Created once in childInitView. The search menu item shows it, and its callback lands in
     * OnSearchClick.
     */
    private SearchResidentFragment searchFragment;
    /**
     * Search kind for the pending keyword: 0 matches residentName with LIKE, 1 matches cardNo
     * exactly; other values run neither query.
     */
    private int type;
    /**
     * Keyword waiting for the next loadData only. OnSearchClick sets it, and loadData clears it
     * after a name or card search, so later refreshes are unfiltered.
     */
    private String searchKeyword;
    /**
     * Time in milliseconds of the last search press that opened the dialog, used for the
     * one-second debounce.
     */
    private long clickTime;
    /**
     * Number of rows currently checked. It is compared with the loaded list size to pick the
     * select-all state, and every full reload resets it to 0.
     */
    private int count;
    /**
     * Upload-state filter, bound into every query as "0" or "1" and set by the dropdown. Checking
     * rows, select-all and long-press actions only work while it is 0.
     */
    private int isUpload;
    /**
     * Match count for the current filter as text, shown after the slash on bt_sc. For example, 3
     * checked rows out of 120 matches gives "3/120" inside R.string.select_up.
     */
    private String allCountText;
    /**
     * Keyword of the search that produced the rows on screen, or null for an unfiltered page.
     * loadMoreData2 reads it so that appended pages match the first one.
     */
    private String pageKeyword;
    /**
     * Column used with pageKeyword: 0 for residentName LIKE, 1 for cardNo equality.
     */
    private int pageType;

    @Override
    public int getChildLayoutResID() {
        return R.layout.activity_view_blood_pressure;
    }

    @Override
    public boolean onCreateOptionsMenu(@Nullable Menu menu) {
        getMenuInflater().inflate(R.menu.view_blood_pressure_main, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(@Nullable MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                long currentTime = System.currentTimeMillis();
                // Debounce: with taps at 0 ms and 600 ms the dialog opens once. clickTime moves
                // only when the dialog is shown, so a third tap at 1200 ms opens it again.
                if (currentTime - clickTime > 1000) {
                    searchFragment.show(getSupportFragmentManager(), "SearchResidentFragment");
                    clickTime = currentTime;
                }
                break;
            case R.id.it_add:
                startActivity(new Intent(ViewBloodPressureActivity.this, PressureConfirmActivity.class));
                break;
            case R.id.it_qx:
                // Select-all counts only the rows loaded so far, not the full match total. It does
                // nothing for uploaded records or an empty list.
                count = getListData().size();
                if (isUpload == 0 && !(count == 0)) {
                    // Enter select-all. For example, with 50 rows loaded out of 120 matches the
                    // button reads "50/120".
                    if (!flag) {
                        for (BloodPressure bloodPressure : getListData()) {
                            bloodPressure.isCheck = true;
                        }
                        getLoadMoreWrapper().notifyDataSetChanged();
                        ((Button) findViewById(R.id.bt_sc)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.bt_sc)).setText(getString(R.string.select_up, count + "/" + allCountText));
                        flag = true;
                    } else {
                        // Leave select-all: count goes back to zero and the button is hidden, so
                        // later item clicks start from an empty selection.
                        count = 0;
                        for (BloodPressure bloodPressure : getListData()) {
                            bloodPressure.isCheck = false;
                        }
                        ((Button) findViewById(R.id.bt_sc)).setVisibility(View.GONE);
                        getLoadMoreWrapper().notifyDataSetChanged();
                        flag = false;
                    }
                }
            default:
                break;
        }

        return true;
    }

    @Override
    public void childInitView() {
        // This must run before initFilters, because endTime is built from thisYear.
        int[] year = DateUtils.getCurrentYearInfo();
        thisYear = year[0];
        account = year[1];
        searchFragment = SearchResidentFragment.newInstance(true);
        initFilters();
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_view_bloodpressure;
    }

    @Override
    protected void childConvert(@NonNull ViewHolder holder, @NonNull BloodPressure bean, int position) {
        holder.setText(R.id.tv_resident_name, bean.residentName);
        holder.setText(R.id.tv_cardNo, bean.cardNo);
        holder.setText(R.id.tv_area, bean.addr);
        holder.setText(R.id.tv_commit_time, bean.commitTime);
        holder.setText(R.id.ck_box, " ");
        holder.setVisible(R.id.ck_box, bean.isCheck);
        holder.setChecked(R.id.ck_box, bean.isCheck);
        final LinearLayout llItem = holder.getView(R.id.ll_view_item);
        // Rows get alternating backgrounds by the parity of their adapter position.
        if (position % 2 == 0) {
            llItem.setBackground(getDrawableR(R.drawable.sign_list_view_touch_bg_e9e9e9));
        } else {
            llItem.setBackground(getDrawableR(R.drawable.sign_list_view_touch_bg_cae6fe));
        }
    }

    @Override
    public void childSetListener() {
        ((Toolbar) findViewById(R.id.common_toolbar)).setOnMenuItemClickListener(this);
        if (searchFragment != null) {
            searchFragment.setOnSearchClickListener(this);
        }
        ((TextView) findViewById(R.id.start_time)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current bound so the picker text can be parsed into the date the
                // dialog starts from.
                showSelectDate(R.id.start_time, startTime);
            }
        });

        ((TextView) findViewById(R.id.end_time)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDate(R.id.end_time, endTime);
            }
        });
        setAdapterListener(new OnItemClickListener<BloodPressure>() {
            @Override
            public void childOnItemClick(@NonNull View view, @NonNull RecyclerView.ViewHolder holder, int position, @NonNull BloodPressure bean) {
                if (isUpload == 0) {
                    // The bound checkbox decides the direction of the toggle. The new state is
                    // copied into bean.isCheck so it survives rebinding.
                    if (((CheckBox) holder.itemView.findViewById(R.id.ck_box)).isChecked() == false) {
                        ((CheckBox) holder.itemView.findViewById(R.id.ck_box)).setVisibility(View.VISIBLE);
                        bean.isCheck = true;
                        ((CheckBox) holder.itemView.findViewById(R.id.ck_box)).setChecked(bean.isCheck);
                        ((Button) findViewById(R.id.bt_sc)).setVisibility(View.VISIBLE);
                        count++;
                    } else {
                        ((CheckBox) holder.itemView.findViewById(R.id.ck_box)).setVisibility(View.GONE);
                        bean.isCheck = false;
                        ((CheckBox) holder.itemView.findViewById(R.id.ck_box)).setChecked(bean.isCheck);
                        count--;
                    }
                    // After each toggle the button follows count. Zero hides it; a count equal to
                    // the loaded size sets flag, so the next it_qx press clears all; any other
                    // count shows the partial total. For example, with 50 rows loaded and 49
                    // checked, one more tap makes count 50 and sets flag.
                    if (count == 0) {
                        flag = false;
                        ((Button) findViewById(R.id.bt_sc)).setVisibility(View.GONE);
                    } else if (count == getListData().size()) {
                        flag = true;
                        ((Button) findViewById(R.id.bt_sc)).setText(getString(R.string.select_up, count + "/" + allCountText));
                    } else {
                        flag = false;
                        ((Button) findViewById(R.id.bt_sc)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.bt_sc)).setText(getString(R.string.select_up, count + "/" + allCountText));
                    }
                }

            }

            @Override
            public boolean childOnItemLongClick(@NonNull View view, @NonNull RecyclerView.ViewHolder holder, int position, @NonNull final BloodPressure bean) {
                // Offers delete (positive button) or edit (negative button) only for rows not yet
                // uploaded. It returns true in every case.
                if (isUpload == 0) {
                    new AlertDialog.Builder(ViewBloodPressureActivity.this)
                            .setMessage("请选择要执行的操作！")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new AlertDialog.Builder(ViewBloodPressureActivity.this)
                                            .setTitle("提醒！")
                                            .setMessage("确认删除此条记录？")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // This click arrives on the UI thread, so
                                                    // runOnUiThread runs the delete at once, and the row
                                                    // is gone before onRefresh reloads the list.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            BeanFactory.getInstance(BloodPressureDao.class, ViewBloodPressureActivity.this).deleteById(bean._id, "_id");
                                                        }
                                                    });
                                                    ToastUtils.debugMessage(APP.context, "删除成功！");
                                                    onRefresh();
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .show();
                                }
                            })
                            .setNegativeButton("修改", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(ViewBloodPressureActivity.this, UpdatePressureActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("bean", bean);
                                    // The edit screen is started with request 1. onActivityResult
                                    // refreshes when the result code is 1.
                                    startActivityForResult(intent, 1);
                                }
                            })
                            .show();

                }
                return true;
            }
        });

    }

    @Subscribe
    public void onMessageEvent(@NonNull final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (msg.equals("保存成功")) {
                onRefresh();
            }
        }
        // The sticky copy of that message is removed after every delivery, whether or not it
        // matched, so it is not replayed to a later registration.
        EventBus.getDefault().removeStickyEvent("保存成功");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only resultCode is checked, so any screen started for a result that returns 1 refreshes
        // the list, not just the edit request.
        if (resultCode == 1) {
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean registEventBus() {
        return true;
    }

    @Override
    public void initData() {
        onRefresh();
    }

    @Override
    public void OnSearchClick(@Nullable String keyWord, int type) {
        // The keyword applies to the next load only. A null keyword gives the unfiltered list.
        searchKeyword = keyWord;
        this.type = type;
        onRefresh();
    }

    @Override
    public void childOnRefresh() {
        // A refresh leaves select-all mode and hides the button before reloading; loadData then
        // clears every row check.
        flag = false;
        ((Button) findViewById(R.id.bt_sc)).setVisibility(View.GONE);
        loadData();
    }

    /**
     * @param viewId             点击的view的ID
     * @param date               time
     * @param title              弹窗标题
     */
    private void showSelectDate(DatePickDialog pickTimeDialogTemp, final int viewId, Date date, String title) {
        // On the first call for a view, the picker is built with the parsed date and cached in
        // that view's field. Later calls only reset the title and show it again, so setStartDate
        // runs only when the picker is created.
        if (pickTimeDialogTemp == null) {
            pickTimeDialogTemp = new DatePickDialog(this);
            pickTimeDialogTemp.setStartDate(date);
            pickTimeDialogTemp.setYearRange(account, 3, true);
            pickTimeDialogTemp.setType(DatePickType.TYPE_YMD);
            pickTimeDialogTemp.setCancelable(false);
            pickTimeDialogTemp.setOnSureListener(new OnSureListener() {
                @Override
                public void onSure(Date dateStartEnd) {

                    // Uses the same yyyy-MM-dd pattern that the parsing overload reads back. The
                    // queries compare the date part of commitTime against these strings as text,
                    // bounds included. Zero-padding keeps text order equal to date order, e.g.
                    // "2017-01-09" < "2017-01-10".
                    String time = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(dateStartEnd);
                    // Picking a start compares the new value with the current endTime; picking an
                    // end compares startTime with the new value. A result of zero or less (same
                    // day included) is accepted. Anything above zero keeps the old bound and shows
                    // the start-after-end snackbar.
                    long startEndDate = viewId == R.id.start_time ? DateUtils.diffMillisByDay(time, endTime) : DateUtils.diffMillisByDay(startTime, time);
                    if (startEndDate <= 0) {
                        switch (viewId) {
                            case R.id.start_time:
                                startTime = time;
                                ((TextView) findViewById(R.id.start_time)).setText(startTime);
                                break;
                            case R.id.end_time:
                                endTime = time;
                                ((TextView) findViewById(R.id.end_time)).setText(endTime);
                                break;
                        }
                    } else {
                        SnackbarUtils.showLongSnackbar(getSrlRefresh(), getString(R.string.msg_start_time_greater_than_end));
                    }
                    // The list is reloaded whether the date was accepted or rejected.
                    onRefresh();
                }
            });
            // The parameter is only a local copy, so the new picker must be stored in the field
            // for the next call to reuse it.
            switch (viewId) {
                case R.id.start_time:
                    this.pickTimeDialogStart = pickTimeDialogTemp;
                    break;
                case R.id.end_time:
                    this.pickTimeDialogEnd = pickTimeDialogTemp;
                    break;
            }
        }
        pickTimeDialogTemp.setTitle(title);
        // The isShowing check stops a quick second tap from calling show on a dialog already open.
        if (!pickTimeDialogTemp.isShowing()) {
            pickTimeDialogTemp.show();
        }
    }

    @Override
    public void childOnLoadMoreRequested() {
        loadMoreData2();
    }

    private void loadData() {
        // Runs the count and first-page queries on a worker thread. The Ref.ObjectRef carries the
        // resulting list into the UI-thread closure.
        AsyncKt.doAsync$default(this, null, new Function1<AnkoAsyncContext<ViewBloodPressureActivity>, Unit>() {

            @Override
            public Unit invoke(@NonNull AnkoAsyncContext<ViewBloodPressureActivity> $this$doAsync) {
                final Ref.ObjectRef result = new Ref.ObjectRef();
                result.element = CollectionsKt.emptyList();

                // With no pending search, rows are filtered only by uid, upload state and date
                // range. pageKeyword is cleared so that load-more stays unfiltered as well.
                if (searchKeyword == null) {
                    allCountText = String.valueOf(BeanFactory.getInstance(BloodPressureDao.class, ViewBloodPressureActivity.this)
                            .getCount("select count(*) from BloodPressure where uid=? and isUpload=? and substr(commitTime,1,10) >=? and substr(commitTime,1,10) <=? order by commitTime desc limit 0,50", new String[]{UserSession.uid, isUpload + "", startTime, endTime}));

                    result.element = BeanFactory.getInstance(BloodPressureDao.class, ViewBloodPressureActivity.this)
                            .findPart1("select _id,uid,data,residentName,cardNo,addr,isUpload,commitTime from BloodPressure where uid=? and isUpload=? and substr(commitTime,1,10) >=? and substr(commitTime,1,10) <=? order by commitTime desc limit 0,50", new String[]{UserSession.uid, isUpload + "", startTime, endTime});
                    pageKeyword = null;
                } else {
                    switch (type) {
                        case 0: //姓名
                            // The name search wraps the keyword in % wildcards, so any
                            // residentName containing it matches.
                            final String nameCount = String.valueOf(BeanFactory.getInstance(BloodPressureDao.class, ViewBloodPressureActivity.this)
                                    .getCount("select count(*) from BloodPressure where uid=? and isUpload=? and residentName like ? and substr(commitTime,1,10) >=? and substr(commitTime,1,10) <=? order by commitTime desc limit 0,50", new String[]{UserSession.uid, isUpload + "", "%" + searchKeyword + "%", startTime, endTime}));

                            result.element = BeanFactory.getInstance(BloodPressureDao.class, ViewBloodPressureActivity.this)
                                    .findPart1("select _id,uid,data,residentName,cardNo,addr,isUpload,commitTime from BloodPressure where uid=? and isUpload=? and residentName like ? and substr(commitTime,1,10) >=? and substr(commitTime,1,10) <=? order by commitTime desc limit 0,50", new String[]{UserSession.uid, isUpload + "", "%" + searchKeyword + "%", startTime, endTime});
                            // No match: only a hint is shown and the method returns early. The
                            // list, the offset and pageKeyword stay as they were, so the previous
                            // rows remain on screen.
                            if (((List) result.element).isEmpty()) {
                                final String hint = "未查找到该人员信息：" + searchKeyword;
                                // Search applies to one load only. Later refreshes filter only by
                                // uid, upload state and date range, while load-more keeps the
                                // filter of the shown page.
                                searchKeyword = null;
                                ViewBloodPressureActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        showHint(hint);
                                        setNoMoreData(R.string.no_more_data);
                                    }
                                });
                                return Unit.INSTANCE;
                            } else {
                                // Match: the search's own count replaces allCountText, and the
                                // keyword moves into pageKeyword and pageType for load-more.
                                allCountText = nameCount;
                                pageKeyword = searchKeyword;
                                pageType = 0;
                                searchKeyword = null;
                                break;
                            }
                        case 1: //身份证号
                            // The card search binds the keyword unchanged and compares with
                            // equality, so only an exact cardNo matches.
                            final String cardCount = String.valueOf(BeanFactory.getInstance(BloodPressureDao.class, ViewBloodPressureActivity.this)
                                    .getCount("select count(*) from BloodPressure where uid=? and isUpload=? and cardNo=? and substr(commitTime,1,10) >=? and substr(commitTime,1,10) <=? order by commitTime desc limit 0,50", new String[]{UserSession.uid, isUpload + "", searchKeyword, startTime, endTime}));

                            result.element = BeanFactory.getInstance(BloodPressureDao.class, ViewBloodPressureActivity.this)
                                    .findPart1("select _id,uid,data,residentName,cardNo,addr,isUpload,commitTime from BloodPressure where uid=? and isUpload=? and cardNo=? and substr(commitTime,1,10) >=? and substr(commitTime,1,10) <=? order by commitTime desc limit 0,50", new String[]{UserSession.uid, isUpload + "", searchKeyword, startTime, endTime});
                            if (((List) result.element).isEmpty()) {
                                final String hint = "未查找到该人员信息：" + searchKeyword;
                                searchKeyword = null;
                                ViewBloodPressureActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        showHint(hint);
                                        setNoMoreData(R.string.no_more_data);
                                    }
                                });
                                return Unit.INSTANCE;
                            } else {
                                allCountText = cardCount;
                                pageKeyword = searchKeyword;
                                pageType = 1;
                                searchKeyword = null;
                                break;
                            }
                    }
                }

                // The offset for the next load-more is set before the UI update. For example, 50
                // rows make the next page start at 50, and a 12-row result gives 12.
                setStart(((List) result.element).size());
                AsyncKt.uiThread($this$doAsync, new Function1<ViewBloodPressureActivity, Unit>() {
                    @Override
                    public Unit invoke(@NonNull ViewBloodPressureActivity it) {
                        ArrayList<BloodPressure> list = getListData();
                        // The list from the base class is refilled in place. count and every
                        // isCheck are reset, so a reload never keeps an old selection.
                        list.clear();
                        list.addAll((Collection) result.element);
                        count = 0;
                        for (BloodPressure bloodPressure : list) {
                            bloodPressure.isCheck = false;
                        }
                        setNoMoreData(R.string.no_more_data);
                        getLoadMoreWrapper().setLoading(false);
                        getLoadMoreWrapper().notifyDataSetChanged();
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        }, 1, null);
    }

    private void loadMoreData2() {
        // Fetches the next 50 rows from offset getStart() with the same uid, upload-state and date
        // filters as the page on screen.
        AsyncKt.doAsync$default(this, null, new Function1<AnkoAsyncContext<ViewBloodPressureActivity>, Unit>() {
            @Override
            public Unit invoke(@NonNull AnkoAsyncContext<ViewBloodPressureActivity> $this$doAsync) {

                // The offset is bound as a string parameter of LIMIT ?,50. A page loaded by a
                // resident search keeps that search filter.
                final String keyword = pageKeyword;
                // pageKeyword is read once, so the choice of query and its bound values come from
                // the same snapshot. The column and its argument are chosen by pageType in
                // matching positions.
                final List fetched = keyword == null
                        ? BeanFactory.getInstance(BloodPressureDao.class, ViewBloodPressureActivity.this)
                        .findPart1("select _id,uid,data,residentName,cardNo,addr,isUpload,commitTime from BloodPressure where uid=? and isUpload=? and substr(commitTime,1,10) >=? and substr(commitTime,1,10) <=? order by commitTime desc limit ?,50", new String[]{UserSession.uid, isUpload + "", startTime, endTime, getStart() + ""})
                        : BeanFactory.getInstance(BloodPressureDao.class, ViewBloodPressureActivity.this)
                        .findPart1("select _id,uid,data,residentName,cardNo,addr,isUpload,commitTime from BloodPressure where uid=? and isUpload=? and " + (pageType == 0 ? "residentName like ?" : "cardNo=?") + " and substr(commitTime,1,10) >=? and substr(commitTime,1,10) <=? order by commitTime desc limit ?,50", new String[]{UserSession.uid, isUpload + "", pageType == 0 ? "%" + keyword + "%" : keyword, startTime, endTime, getStart() + ""});

                AsyncKt.uiThread($this$doAsync, new Function1<ViewBloodPressureActivity, Unit>() {
                    @Override
                    public Unit invoke(@NonNull ViewBloodPressureActivity it) {
                        // A non-empty page is appended and the offset advances by its size, for
                        // example from 50 to 100. An empty page only calls setNoMoreData and
                        // leaves the offset unchanged.
                        if (!fetched.isEmpty()) {
                            getListData().addAll(fetched);
                            setNoMoreData(R.string.no_more_data);
                            getLoadMoreWrapper().setLoading(false);
                            getLoadMoreWrapper().notifyDataSetChanged();
                            setStart(getStart() + fetched.size());
                        } else {
                            setNoMoreData(R.string.no_more_data);
                        }

                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        }, 1, null);
    }

    private void initFilters() {
        // Position 0 ("未上传") selects isUpload 0 and any other position selects 1; each choice
        // reloads the list. The initial index 0 matches isUpload's default of 0.
        setDropDown((DropdownMenu) findViewById(R.id.selectItem), Arrays.asList("未上传", "已上传"), 0, new OnDropdownItemClickListener() {
            @Override
            public void onItemClick(@Nullable AdapterView<?> parent, @Nullable View view, int position, long id) {
                if (position == 0) {
                    isUpload = 0;
                    onRefresh();
                } else {
                    isUpload = 1;
                    onRefresh();
                }
            }
        });
        // Both bounds are also written to their TextViews. The end bound is the last day of
        // thisYear.
        startTime = "2017-01-01";
        ((TextView) findViewById(R.id.start_time)).setText(startTime);
        endTime = thisYear + "-12-31";
        ((TextView) findViewById(R.id.end_time)).setText(endTime);
    }

    /**
     * @param viewId 点击的view的ID
     * @param date   time
     */
    private void showSelectDate(int viewId, String date) {
        // Parses the current bound. An empty or unparseable value shows an error snackbar and
        // opens no picker; otherwise the cached picker for that view is passed on with its title.
        if (TextUtils.isEmpty(date)) {
            SnackbarUtils.showLongSnackbar(getSrlRefresh(), "数据错误");
            return;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date time;
        try {
            time = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            SnackbarUtils.showLongSnackbar(getSrlRefresh(), "数据错误");
            return;
        }
        switch (viewId) {
            case R.id.start_time:
                showSelectDate(pickTimeDialogStart, viewId, time, getString(R.string.start_time));
                break;
            case R.id.end_time:
                showSelectDate(pickTimeDialogEnd, viewId, time, getString(R.string.end_time));
                break;
        }
    }

    @Nullable
    public DatePickDialog getPickTimeDialogStart() {
        return pickTimeDialogStart;
    }

    /**
     * Replaces the cached start picker. Setting it to null makes the next tap build a new one from
     * the current startTime.
     */
    public void setPickTimeDialogStart(@Nullable DatePickDialog pickTimeDialogStart) {
        this.pickTimeDialogStart = pickTimeDialogStart;
    }

    @Nullable
    public DatePickDialog getPickTimeDialogEnd() {
        return pickTimeDialogEnd;
    }

    /**
     * Replaces the cached end picker. Setting it to null makes the next tap build a new one from
     * the current endTime.
     */
    public void setPickTimeDialogEnd(@Nullable DatePickDialog pickTimeDialogEnd) {
        this.pickTimeDialogEnd = pickTimeDialogEnd;
    }

    public static void start(@NonNull Context context, @Nullable Intent extras) {
        // Static shortcut for Companion.start, so Java callers need not reach through the
        // Companion field.
        Companion.start(context, extras);
    }

    public static void start(@NonNull Context context) {
        Companion.start(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public void start(@NonNull Context context) {
            start(context, null);
        }

        public void start(@NonNull Context context, @Nullable Intent extras) {
            Intent intent = new Intent(context, ViewBloodPressureActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought forward
            // and the activities above it are finished, instead of opening a second list. Extras
            // are copied only when given.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (extras != null) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        }
    }

}
