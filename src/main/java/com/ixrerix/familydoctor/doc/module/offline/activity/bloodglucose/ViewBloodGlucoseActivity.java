/*
 * Lists the signed-in user's locally stored blood glucose records in pages of 50, filtered by
 * upload state, a start/end date range and an optional search by resident name or card number. A
 * refresh (childOnRefresh, then reloadRecords) counts and loads the first page on a background
 * thread and replaces the list on the UI thread; loadMoreRecords appends later pages from the
 * offset kept by setStart/getStart and reuses the search saved in pageKeyword and pageType. While
 * isUpload is 0, rows can be checked one by one or all at once, with count and flag tracking the
 * selection and the bt_sc button showing count/allCount; a long press offers delete or edit. The
 * date pickers are built on first use and cached per field, and every confirmed pick triggers a
 * refresh.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.bloodglucose;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ixrerix.familydoctor.doc.bean.BloodGlucose;
import com.ixrerix.familydoctor.doc.dao.BloodGlucoseDao;
import com.ixrerix.familydoctor.doc.dropdown.DropdownMenu;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseLoadMoreListActivity;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.LoadMoreWrapper;
import com.ixrerix.familydoctor.doc.widget.searchview.transfer.SearchResidentFragment;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;
import unnamed.BeanFactory;
import kotlin.collections.CollectionsKt;
import unnamed.DatePickDialog;
import unnamed.DatePickType;
import unnamed.DateUtils;
import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.functions.Function1;
import unnamed.OnDropdownItemClickListener;
import unnamed.OnItemClickListener;
import unnamed.OnSearchClickListener2;
import unnamed.OnSureListener;
import unnamed.SnackbarUtils;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ToastUtils;
import kotlin.Unit;
import unnamed.UserSession;

public final class ViewBloodGlucoseActivity extends BaseLoadMoreListActivity<BloodGlucose>
        implements Toolbar.OnMenuItemClickListener, OnSearchClickListener2 {
    /**
     * Holds the launch helpers used by the static launch and start methods.
     */
    public static final Companion companion = new Companion();
    /**
     * Start and end bounds as yyyy-MM-dd strings, bound into every query and checked against each
     * other when a new date is picked.
     */
    private String startTimeDate;
    private String endTimeDate;
    /**
     * First element of DateUtils.getCurrentYearInfo(); initViews uses it to build the default end
     * date.
     */
    private Integer thisYear;
    private SearchResidentFragment searchFragment;
    /**
     * Pending search set by OnSearchClick. reloadRecords reads it once and then sets it back to
     * null, whether or not the search found anything.
     */
    private String searchKeyword;
    /**
     * The search that filled the current list, used by loadMoreRecords so later pages keep the
     * same filter. Null means the list is unfiltered.
     */
    private String pageKeyword;
    /**
     * Kind of the search in pageKeyword: 0 filters by residentName, any other value by cardNo.
     */
    private int pageType;
    /**
     * Total number of rows for the current filter, as a string. It follows the slash in the bt_sc
     * button text.
     */
    private String allCount;
    /**
     * Second element of DateUtils.getCurrentYearInfo(), passed as the first argument of the
     * pickers' setYearRange.
     */
    private int account;
    /**
     * Time of the last accepted search-menu tap, used to drop repeat taps.
     */
    private long clickTime;
    /**
     * Number of checked rows. Select-all, the row click handler and each reload keep it up to
     * date.
     */
    private int count;
    /**
     * True once every loaded row is checked. The select-all item uses it to decide whether to
     * check all rows or clear them.
     */
    private boolean flag;
    /**
     * Upload state being shown, 0 or 1, set by the dropdown. Only 0 enables row selection,
     * select-all and the long-press menu.
     */
    private int isUpload;
    /**
     * Pickers cached after they are first opened, so that later opens reuse the same dialog.
     */
    private DatePickDialog pickTimeDialogEnd;
    private DatePickDialog pickTimeDialogStart;
    /**
     * Kind of the pending search, set with searchKeyword: 0 searches names, 1 searches card
     * numbers.
     */
    private int type;

    /**
     * Stays null until the start picker is first opened. showSelectDate creates the dialog and
     * stores it.
     */
    public final DatePickDialog getPickTimeDialogStart() {
        return this.pickTimeDialogStart;
    }

    public final void setPickTimeDialogStart(DatePickDialog pickTimeDialogStart) {
        this.pickTimeDialogStart = pickTimeDialogStart;
    }

    public final DatePickDialog getPickTimeDialogEnd() {
        return this.pickTimeDialogEnd;
    }

    public final void setPickTimeDialogEnd(DatePickDialog pickTimeDialogEnd) {
        this.pickTimeDialogEnd = pickTimeDialogEnd;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.view_blood_glucose_main, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                long now = System.currentTimeMillis();
                // ignore repeated taps within one second
                if (now - this.clickTime > 1000L) {
                    // searchFragment is assigned in childInitView.
                    SearchResidentFragment fragment = this.searchFragment;
                    fragment.show(this.getSupportFragmentManager(), "SearchResidentFragment");
                    this.clickTime = now;
                }
                break;
            case R.id.it_qx:
                // Select-all does nothing on an empty list or in the uploaded view. Otherwise it
                // alternates between checking every loaded row and clearing them all.
                this.count = this.getListData().size();
                if (this.isUpload == 0 && this.count != 0) {
                    if (!this.flag) {
                        Iterator iterator = this.getListData().iterator();
                        while (iterator.hasNext()) {
                            ((BloodGlucose) iterator.next()).isCheck = true;
                        }

                        LoadMoreWrapper wrapper = this.getLoadMoreWrapper();
                        wrapper.notifyDataSetChanged();
                        Button uploadButton = (Button) this.findViewById(R.id.bt_sc);
                        uploadButton.setVisibility(View.VISIBLE);
                        // The count covers only loaded rows, while allCount is the full total.
                        // With 50 of 120 rows loaded, the text is built from "50/120".
                        String text = this.getString(R.string.select_up, this.count + "/" + this.allCount);
                        ((Button) this.findViewById(R.id.bt_sc)).setText(text);
                        this.flag = true;
                    } else {
                        // Resetting to zero lets later single-row clicks count up from an empty
                        // selection.
                        this.count = 0;
                        Iterator iterator = this.getListData().iterator();
                        while (iterator.hasNext()) {
                            ((BloodGlucose) iterator.next()).isCheck = false;
                        }

                        Button uploadButton = (Button) this.findViewById(R.id.bt_sc);
                        uploadButton.setVisibility(View.GONE);
                        LoadMoreWrapper wrapper = this.getLoadMoreWrapper();
                        wrapper.notifyDataSetChanged();
                        this.flag = false;
                    }
                }
                break;
            case R.id.it_add:
                this.startActivity(new Intent(this, GlucoseConfirmActivity.class));
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void childInitView() {
        // Both fields must be set before initViews, which builds the default end date from
        // thisYear.
        int[] yearInfo = DateUtils.getCurrentYearInfo();
        this.thisYear = yearInfo[0];
        this.account = yearInfo[1];
        this.searchFragment = SearchResidentFragment.newInstance(true);
        this.initViews();
    }

    @Override
    protected void childConvert(ViewHolder holder, BloodGlucose bean, int position) {
        // The view with id 2131296476 is blanked, and its visibility and checked state are taken
        // from bean.isCheck on every bind. A recycled holder therefore shows its new bean's state
        // rather than the previous row's.
        holder.setText(2131296476, " ");
        holder.setVisible(2131296476, bean.isCheck);
        holder.setChecked(2131296476, bean.isCheck);
        holder.setText(R.id.tv_resident_name, bean.residentName);
        holder.setText(R.id.tv_cardNo, bean.cardNo);
        holder.setText(R.id.tv_area, bean.addr);
        holder.setText(R.id.tv_commit_time, bean.commitTime);
        LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.ll_view_item);
        // Rows alternate between two backgrounds by position parity: even positions get the e9e9e9
        // drawable and odd ones the cae6fe drawable.
        if (position % 2 == 0) {
            itemLayout.setBackground(this.getDrawableR(R.drawable.sign_list_view_touch_bg_e9e9e9));
        } else {
            itemLayout.setBackground(this.getDrawableR(R.drawable.sign_list_view_touch_bg_cae6fe));
        }

    }

    @Override
    public void childSetListener() {
        ((Toolbar) this.findViewById(R.id.common_toolbar)).setOnMenuItemClickListener(this);
        if (this.searchFragment != null) {
            SearchResidentFragment fragment = this.searchFragment;
            fragment.setOnSearchClickListener(this);
        }

        ((TextView) this.findViewById(R.id.start_time)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ViewBloodGlucoseActivity.this.showSelectDate(2131297285, ViewBloodGlucoseActivity.this.startTimeDate);
            }
        });
        ((TextView) this.findViewById(R.id.end_time)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ViewBloodGlucoseActivity.this.showSelectDate(2131296589, ViewBloodGlucoseActivity.this.endTimeDate);
            }
        });
        this.setAdapterListener(new OnItemClickListener<BloodGlucose>() {
            @Override
            public void childOnItemClick(View view, RecyclerView.ViewHolder holder, int position, BloodGlucose bean) {
                // Taps do nothing in the uploaded view.
                if (ViewBloodGlucoseActivity.this.isUpload == 0) {
                    CheckBox checkBox = (CheckBox) holder.itemView.findViewById(R.id.ck_box);
                    Button uploadButton;
                    // The row's checkbox state decides the toggle. Checking shows the box, marks
                    // the bean and shows the upload button. Unchecking hides the box, clears the
                    // bean and lowers count by one.
                    if (!checkBox.isChecked()) {
                        checkBox = (CheckBox) holder.itemView.findViewById(R.id.ck_box);
                        checkBox.setVisibility(View.VISIBLE);
                        bean.isCheck = true;
                        checkBox = (CheckBox) holder.itemView.findViewById(R.id.ck_box);
                        checkBox.setChecked(bean.isCheck);
                        uploadButton = (Button) ViewBloodGlucoseActivity.this.findViewById(R.id.bt_sc);
                        uploadButton.setVisibility(View.VISIBLE);
                        ViewBloodGlucoseActivity.this.count = ViewBloodGlucoseActivity.this.count + 1;
                    } else {
                        checkBox = (CheckBox) holder.itemView.findViewById(R.id.ck_box);
                        checkBox.setVisibility(View.GONE);
                        bean.isCheck = false;
                        checkBox = (CheckBox) holder.itemView.findViewById(R.id.ck_box);
                        checkBox.setChecked(bean.isCheck);
                        ViewBloodGlucoseActivity.this.count = ViewBloodGlucoseActivity.this.count - 1;
                    }

                    // After the toggle there are three outcomes. With nothing checked, the button
                    // is hidden and flag is cleared. With every loaded row checked, flag is set so
                    // the next select-all clears. With some rows checked, the button shows
                    // count/allCount. For example, with 50 rows loaded, checking the 50th makes
                    // count equal size and sets flag.
                    if (ViewBloodGlucoseActivity.this.count == 0) {
                        ViewBloodGlucoseActivity.this.flag = false;
                        uploadButton = (Button) ViewBloodGlucoseActivity.this.findViewById(R.id.bt_sc);
                        uploadButton.setVisibility(View.GONE);
                    } else if (ViewBloodGlucoseActivity.this.count == ViewBloodGlucoseActivity.this.getListData().size()) {
                        ViewBloodGlucoseActivity.this.flag = true;
                        String text = ViewBloodGlucoseActivity.this.getString(R.string.select_up, ViewBloodGlucoseActivity.this.count + "/" + ViewBloodGlucoseActivity.this.allCount);
                        ((Button) ViewBloodGlucoseActivity.this.findViewById(R.id.bt_sc)).setText(text);
                    } else {
                        ViewBloodGlucoseActivity.this.flag = false;
                        uploadButton = (Button) ViewBloodGlucoseActivity.this.findViewById(R.id.bt_sc);
                        uploadButton.setVisibility(View.VISIBLE);
                        String text = ViewBloodGlucoseActivity.this.getString(R.string.select_up, ViewBloodGlucoseActivity.this.count + "/" + ViewBloodGlucoseActivity.this.allCount);
                        ((Button) ViewBloodGlucoseActivity.this.findViewById(R.id.bt_sc)).setText(text);
                    }
                }

            }

            @Override
            public boolean childOnItemLongClick(View view, RecyclerView.ViewHolder holder, int position, final BloodGlucose bean) {
                // The long-press menu appears only in the not-uploaded view. Its positive button
                // opens a second confirmation, and only that dialog's positive button deletes; its
                // negative button opens the edit screen.
                if (ViewBloodGlucoseActivity.this.isUpload == 0) {
                    new AlertDialog.Builder(ViewBloodGlucoseActivity.this).setMessage("\u8bf7\u9009\u62e9\u8981\u6267\u884c\u7684\u64cd\u4f5c\uff01").setPositiveButton("\u5220\u9664", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            new AlertDialog.Builder(ViewBloodGlucoseActivity.this).setTitle("\u63d0\u9192\uff01").setMessage("\u786e\u8ba4\u5220\u9664\u6b64\u6761\u8bb0\u5f55\uff1f").setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // This handler already runs on the UI thread, so runOnUiThread
                                    // runs the delete at once. The row is removed by _id before
                                    // the toast and the onRefresh below.
                                    ViewBloodGlucoseActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, ViewBloodGlucoseActivity.this).deleteById((Serializable) bean._id, "_id");
                                        }
                                    });
                                    ToastUtils.debugMessage(APP.context, "\u5220\u9664\u6210\u529f\uff01");
                                    // Reloads the first page so the deleted row disappears and the
                                    // counts and offset are recomputed.
                                    ViewBloodGlucoseActivity.this.onRefresh();
                                }
                            }).setNegativeButton("\u53d6\u6d88", null).show();
                        }
                    }).setNegativeButton("\u4fee\u6539", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Passes the bean as a Serializable extra with request code 1.
                            // onActivityResult refreshes only when the result code is 1.
                            Intent intent = new Intent(ViewBloodGlucoseActivity.this, UpdateGlucoseActivity.class);
                            intent.addFlags(603979776);
                            intent.putExtra("bean", (Serializable) bean);
                            ViewBloodGlucoseActivity.this.startActivityForResult(intent, 1);
                        }
                    }).show();
                }

                // Returning true consumes the long press even in the uploaded view, where nothing
                // is shown.
                return true;
            }
        });
    }

    /**
     * Event bus subscriber for String events. Only the exact message compared below triggers a
     * refresh.
     */
    @Subscribe
    public final void onMessageEvent(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.equals("保存成功")) {
            this.onRefresh();
        }

        // Removes any sticky copy of that message whether or not this event matched, so it is not
        // delivered again later.
        EventBus.getDefault().removeStickyEvent("保存成功");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 reloads the list. The request code is not checked, and any other result is
        // ignored.
        if (Integer.valueOf(resultCode).equals(1)) {
            this.onRefresh();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initData() {
        // The first load goes through the same refresh path as every other reload.
        this.onRefresh();
    }

    @Override
    public void OnSearchClick(String keyword, int type) {
        this.searchKeyword = keyword;
        this.type = type;
        this.onRefresh();
    }

    @Override
    public void childOnRefresh() {
        // The list is about to be replaced with unchecked rows, so the select-all state and the
        // upload button are reset first.
        this.flag = false;
        Button uploadButton = (Button) this.findViewById(R.id.bt_sc);
        uploadButton.setVisibility(View.GONE);
        this.reloadRecords();
    }

    @Override
    public void childOnLoadMoreRequested() {
        this.loadMoreRecords();
    }

    private final void reloadRecords() {
        // Database work runs in the doAsync block; list changes are posted back with uiThread.
        AsyncKt.doAsync$default(this, null, new Function1<AnkoAsyncContext<ViewBloodGlucoseActivity>, Unit>() {
            @Override
            public Unit invoke(AnkoAsyncContext<ViewBloodGlucoseActivity> receiver) {
                // If a keyword is set with a type other than 0 or 1, no branch matches. The list
                // is then cleared, the offset becomes 0, and searchKeyword, pageKeyword and
                // allCount keep their old values.
                List records = CollectionsKt.emptyList();
                if (ViewBloodGlucoseActivity.this.searchKeyword == null) {
                    // The start bound is a strict '>' on commitTime and the end bound takes the
                    // whole end day. A keyword of null means no search, and in that case type is ignored.
                    ViewBloodGlucoseActivity.this.pageKeyword = null;
                    // allCount uses the same filters as the page query. For the end bound, date(?,
                    // '+1 day') turns the last day of a year into the first day of the next, so
                    // everything on the end day falls below it.
                    ViewBloodGlucoseActivity.this.allCount = String.valueOf(BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, ViewBloodGlucoseActivity.this).getCount("select count(*) from BloodGlucose where uid=? and isUpload=? and commitTime >? and commitTime < date(?, '+1 day') order by commitTime desc limit 0,50", new String[]{UserSession.uid, String.valueOf(ViewBloodGlucoseActivity.this.isUpload), ViewBloodGlucoseActivity.this.startTimeDate, ViewBloodGlucoseActivity.this.endTimeDate}));
                    records = BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, ViewBloodGlucoseActivity.this).findPart1("select _id,uid,data,residentName,cardNo,addr,isUpload,commitTime from BloodGlucose where uid=? and isUpload=? and commitTime >? and commitTime < date(?, '+1 day') order by commitTime desc limit 0,50", new String[]{UserSession.uid, String.valueOf(ViewBloodGlucoseActivity.this.isUpload), ViewBloodGlucoseActivity.this.startTimeDate, ViewBloodGlucoseActivity.this.endTimeDate});
                } else if (ViewBloodGlucoseActivity.this.type == 0) {
                    // A name search wraps the keyword in % on both sides, so it matches any
                    // residentName containing the keyword. The count is computed before knowing
                    // whether there are any hits.
                    final String nameCount = String.valueOf(BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, ViewBloodGlucoseActivity.this).getCount("select count(*) from BloodGlucose where uid=? and isUpload=? and residentName like ? and commitTime >? and commitTime < date(?, '+1 day') order by commitTime desc limit 0,50", new String[]{UserSession.uid, String.valueOf(ViewBloodGlucoseActivity.this.isUpload), "%" + ViewBloodGlucoseActivity.this.searchKeyword + "%", ViewBloodGlucoseActivity.this.startTimeDate, ViewBloodGlucoseActivity.this.endTimeDate}));
                    records = BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, ViewBloodGlucoseActivity.this).findPart1("select _id,uid,data,residentName,cardNo,addr,isUpload,commitTime from BloodGlucose where uid=? and isUpload=? and residentName like ? and commitTime >? and commitTime < date(?, '+1 day') order by commitTime desc limit 0,50", new String[]{UserSession.uid, String.valueOf(ViewBloodGlucoseActivity.this.isUpload), "%" + ViewBloodGlucoseActivity.this.searchKeyword + "%", ViewBloodGlucoseActivity.this.startTimeDate, ViewBloodGlucoseActivity.this.endTimeDate});
                    // With no hits, the search is dropped and a hint is shown. The method returns
                    // before touching the list, so the previous list, allCount, offset and
                    // pageKeyword stay in place.
                    if (records.isEmpty()) {
                        final String hint = "未查找到该人员信息：" + ViewBloodGlucoseActivity.this.searchKeyword;
                        ViewBloodGlucoseActivity.this.searchKeyword = null;
                        ViewBloodGlucoseActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                ViewBloodGlucoseActivity.this.showHint(hint);
                                ViewBloodGlucoseActivity.this.setNoMoreData(R.string.no_more_data);
                            }
                        });
                        return Unit.INSTANCE;
                    }
                    // With hits, the search is committed for paging and the pending keyword is
                    // cleared. The next refresh, for example after a date change, therefore goes
                    // back to the unfiltered query.
                    ViewBloodGlucoseActivity.this.allCount = nameCount;
                    ViewBloodGlucoseActivity.this.pageKeyword = ViewBloodGlucoseActivity.this.searchKeyword;
                    ViewBloodGlucoseActivity.this.pageType = 0;
                    ViewBloodGlucoseActivity.this.searchKeyword = null;
                } else if (ViewBloodGlucoseActivity.this.type == 1) {
                    // A card-number search requires an exact match with cardNo rather than LIKE.
                    final String cardCount = String.valueOf(BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, ViewBloodGlucoseActivity.this).getCount("select count(*) from BloodGlucose where uid=? and isUpload=? and cardNo=? and commitTime >? and commitTime < date(?, '+1 day') order by commitTime desc limit 0,50", new String[]{UserSession.uid, String.valueOf(ViewBloodGlucoseActivity.this.isUpload), ViewBloodGlucoseActivity.this.searchKeyword, ViewBloodGlucoseActivity.this.startTimeDate, ViewBloodGlucoseActivity.this.endTimeDate}));
                    records = BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, ViewBloodGlucoseActivity.this).findPart1("select _id,uid,data,residentName,cardNo,addr,isUpload,commitTime from BloodGlucose where uid=? and isUpload=? and cardNo=? and commitTime >? and commitTime < date(?, '+1 day') order by commitTime desc limit 0,50", new String[]{UserSession.uid, String.valueOf(ViewBloodGlucoseActivity.this.isUpload), ViewBloodGlucoseActivity.this.searchKeyword, ViewBloodGlucoseActivity.this.startTimeDate, ViewBloodGlucoseActivity.this.endTimeDate});
                    if (records.isEmpty()) {
                        final String hint = "未查找到该人员信息：" + ViewBloodGlucoseActivity.this.searchKeyword;
                        ViewBloodGlucoseActivity.this.searchKeyword = null;
                        ViewBloodGlucoseActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                ViewBloodGlucoseActivity.this.showHint(hint);
                                ViewBloodGlucoseActivity.this.setNoMoreData(R.string.no_more_data);
                            }
                        });
                        return Unit.INSTANCE;
                    }
                    ViewBloodGlucoseActivity.this.allCount = cardCount;
                    ViewBloodGlucoseActivity.this.pageKeyword = ViewBloodGlucoseActivity.this.searchKeyword;
                    ViewBloodGlucoseActivity.this.pageType = 1;
                    ViewBloodGlucoseActivity.this.searchKeyword = null;
                }

                // The next page starts after the rows just loaded. After 50 rows, load-more asks
                // for rows from offset 50.
                ViewBloodGlucoseActivity.this.setStart(records.size());
                final List result = records;
                AsyncKt.uiThread(receiver, new Function1<ViewBloodGlucoseActivity, Unit>() {
                    @Override
                    public Unit invoke(ViewBloodGlucoseActivity it) {
                        // Replaces the list in place on the UI thread. It sets count back to 0 and
                        // unchecks every row, so no selection survives a reload.
                        List list = ViewBloodGlucoseActivity.this.getListData();
                        list.clear();
                        list.addAll(result);
                        ViewBloodGlucoseActivity.this.count = 0;
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            ((BloodGlucose) iterator.next()).isCheck = false;
                        }

                        ViewBloodGlucoseActivity.this.setNoMoreData(R.string.no_more_data);
                        LoadMoreWrapper wrapper = ViewBloodGlucoseActivity.this.getLoadMoreWrapper();
                        // Clears the wrapper's loading state, then redraws the list.
                        wrapper.setLoading(false);
                        wrapper = ViewBloodGlucoseActivity.this.getLoadMoreWrapper();
                        wrapper.notifyDataSetChanged();
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        }, 1, null);
    }

    private final void loadMoreRecords() {
        AsyncKt.doAsync$default(this, null, new Function1<AnkoAsyncContext<ViewBloodGlucoseActivity>, Unit>() {
            @Override
            public Unit invoke(AnkoAsyncContext<ViewBloodGlucoseActivity> receiver) {
                // The next page uses the stored offset, the same uid, upload-state and date
                // filters, and the search that filled the list, if any.
                final String keyword = ViewBloodGlucoseActivity.this.pageKeyword;
                final List records;
                // Picks the page query from the saved search: unfiltered when pageKeyword is null,
                // by name for pageType 0, and by card number otherwise.
                if (keyword == null) {
                    // The offset is bound into limit ?,50. After a 50-row first page and one
                    // 50-row load-more, getStart is 100, so this asks for rows 100 to 149.
                    records = BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, ViewBloodGlucoseActivity.this).findPart1("select _id,uid,data,residentName,cardNo,addr,isUpload,commitTime from BloodGlucose where uid=? and isUpload=? and commitTime >? and commitTime < date(?, '+1 day') order by commitTime desc limit ?,50", new String[]{UserSession.uid, String.valueOf(ViewBloodGlucoseActivity.this.isUpload), ViewBloodGlucoseActivity.this.startTimeDate, ViewBloodGlucoseActivity.this.endTimeDate, String.valueOf(ViewBloodGlucoseActivity.this.getStart())});
                } else if (ViewBloodGlucoseActivity.this.pageType == 0) {
                    records = BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, ViewBloodGlucoseActivity.this).findPart1("select _id,uid,data,residentName,cardNo,addr,isUpload,commitTime from BloodGlucose where uid=? and isUpload=? and residentName like ? and commitTime >? and commitTime < date(?, '+1 day') order by commitTime desc limit ?,50", new String[]{UserSession.uid, String.valueOf(ViewBloodGlucoseActivity.this.isUpload), "%" + keyword + "%", ViewBloodGlucoseActivity.this.startTimeDate, ViewBloodGlucoseActivity.this.endTimeDate, String.valueOf(ViewBloodGlucoseActivity.this.getStart())});
                } else {
                    records = BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, ViewBloodGlucoseActivity.this).findPart1("select _id,uid,data,residentName,cardNo,addr,isUpload,commitTime from BloodGlucose where uid=? and isUpload=? and cardNo=? and commitTime >? and commitTime < date(?, '+1 day') order by commitTime desc limit ?,50", new String[]{UserSession.uid, String.valueOf(ViewBloodGlucoseActivity.this.isUpload), keyword, ViewBloodGlucoseActivity.this.startTimeDate, ViewBloodGlucoseActivity.this.endTimeDate, String.valueOf(ViewBloodGlucoseActivity.this.getStart())});
                }
                AsyncKt.uiThread(receiver, new Function1<ViewBloodGlucoseActivity, Unit>() {
                    @Override
                    public Unit invoke(ViewBloodGlucoseActivity it) {
                        // An empty page leaves both the list and the offset unchanged.
                        if (!records.isEmpty()) {
                            ViewBloodGlucoseActivity.this.getListData().addAll(records);
                            ViewBloodGlucoseActivity.this.setNoMoreData(R.string.no_more_data);
                            LoadMoreWrapper wrapper = ViewBloodGlucoseActivity.this.getLoadMoreWrapper();
                            wrapper.setLoading(false);
                            wrapper = ViewBloodGlucoseActivity.this.getLoadMoreWrapper();
                            wrapper.notifyDataSetChanged();
                            // The offset grows by the rows appended, on the UI thread after the
                            // list changes.
                            ViewBloodGlucoseActivity.this.setStart(ViewBloodGlucoseActivity.this.getStart() + records.size());
                        } else {
                            ViewBloodGlucoseActivity.this.setNoMoreData(R.string.no_more_data);
                        }
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        }, 1, null);
    }

    private final void initViews() {
        DropdownMenu selectItem = (DropdownMenu) this.findViewById(R.id.selectItem);
        // Dropdown position 0 selects isUpload 0 and any other position selects 1. Each choice
        // reloads the list under the new upload state.
        this.setDropDown(selectItem, CollectionsKt.listOf(new String[]{"未上传", "已上传"}), 0, new OnDropdownItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    ViewBloodGlucoseActivity.this.isUpload = 0;
                    ViewBloodGlucoseActivity.this.onRefresh();
                } else {
                    ViewBloodGlucoseActivity.this.isUpload = 1;
                    ViewBloodGlucoseActivity.this.onRefresh();
                }

            }
        });
        // The default range runs from this fixed start to the last day of thisYear. Both values
        // are shown in the date fields.
        this.startTimeDate = "2017-01-01";
        TextView startTime = (TextView) this.findViewById(R.id.start_time);
        startTime.setText(this.startTimeDate);
        this.endTimeDate = this.thisYear + "-12-31";
        TextView endTime = (TextView) this.findViewById(R.id.end_time);
        endTime.setText(this.endTimeDate);
    }

    // textViewID 2131297285 selects the start date, 2131296589 the end date
    private final void showSelectDate(int textViewID, String date) {
        if (TextUtils.isEmpty(date)) {
            SnackbarUtils.showLongSnackbar(this.getSrlRefresh(), "数据错误");
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            Date time;
            try {
                time = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                SnackbarUtils.showLongSnackbar(this.getSrlRefresh(), "数据错误");
                return;
            }

            switch (textViewID) {
                case 2131296589:
                    String endTitle = this.getString(R.string.end_time);
                    this.showSelectDate(this.pickTimeDialogEnd, textViewID, time, endTitle);
                    break;
                case 2131297285:
                    String startTitle = this.getString(R.string.start_time);
                    this.showSelectDate(this.pickTimeDialogStart, textViewID, time, startTitle);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The dialog is built only on first use, so the stored date given here sets its initial date
     * only then; later opens reuse the dialog as it was left.
     */
    private final void showSelectDate(DatePickDialog pickTimeDialogTemp, final int textViewID, Date time, String title) {
        DatePickDialog dialog = pickTimeDialogTemp;
        if (dialog == null) {
            dialog = new DatePickDialog(this);
            dialog.setStartDate(time);
            dialog.setYearRange(this.account, 3, true);
            dialog.setType(DatePickType.TYPE_YMD);
            dialog.setCancelable(false);
            dialog.setOnSureListener(new OnSureListener() {
                @Override
                public final void onSure(Date selected) {
                    String picked = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selected);
                    // The start pick is checked against the current end, and the end pick against
                    // the current start. A positive diff shows the start-after-end message and
                    // leaves the field unchanged.
                    long diff = textViewID == 2131297285 ? DateUtils.diffMillisByDay(picked, ViewBloodGlucoseActivity.this.endTimeDate) : DateUtils.diffMillisByDay(ViewBloodGlucoseActivity.this.startTimeDate, picked);
                    if (diff > 0L) {
                        SnackbarUtils.showLongSnackbar(ViewBloodGlucoseActivity.this.getSrlRefresh(), ViewBloodGlucoseActivity.this.getString(R.string.msg_start_time_greater_than_end));
                    } else {
                        switch (textViewID) {
                            case 2131296589:
                                ViewBloodGlucoseActivity.this.endTimeDate = picked;
                                TextView endTime = (TextView) ViewBloodGlucoseActivity.this.findViewById(R.id.end_time);
                                endTime.setText(ViewBloodGlucoseActivity.this.endTimeDate);
                                break;
                            case 2131297285:
                                ViewBloodGlucoseActivity.this.startTimeDate = picked;
                                TextView startTime = (TextView) ViewBloodGlucoseActivity.this.findViewById(R.id.start_time);
                                startTime.setText(ViewBloodGlucoseActivity.this.startTimeDate);
                                break;
                            default:
                                break;
                        }
                    }

                    // The list reloads after every confirmed pick, including one rejected by the
                    // range check.
                    ViewBloodGlucoseActivity.this.onRefresh();
                }
            });
            // Caches the new dialog in the field matching the id, so the next open skips the
            // build.
            switch (textViewID) {
                case 2131296589:
                    this.pickTimeDialogEnd = dialog;
                    break;
                case 2131297285:
                    this.pickTimeDialogStart = dialog;
                    break;
                default:
                    break;
            }
        }

        // The title is set on every open, and show is skipped if the dialog is already visible.
        dialog.setTitle(title);
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Static entry points that delegate to the companion.
     */
    public static final void launch(Context context, Intent extras) {
        companion.startWithExtras(context, extras);
    }

    public static final void start(Context context) {
        companion.start(context);
    }

    @Override
    public int getChildLayoutResID() {
        return R.layout.activity_view_blood_glucose;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_view_bloodglucose;
    }

    @Override
    public boolean registEventBus() {
        return true;
    }

    public static final class Companion {
        private Companion() {
        }

        public final void start(Context context) {
            this.startWithExtras(context, null);
        }

        /**
         * Builds the launch intent with flags 603979776. The caller's extras are copied in only
         * when extras is non-null.
         */
        public final void startWithExtras(Context context, Intent extras) {
            Intent intent = new Intent(context, ViewBloodGlucoseActivity.class);
            intent.addFlags(603979776);
            if (extras != null) {
                intent.putExtras(extras);
            }

            context.startActivity(intent);
        }
    }
}
