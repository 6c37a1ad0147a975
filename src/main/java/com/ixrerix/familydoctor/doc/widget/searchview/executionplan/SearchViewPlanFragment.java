/*
 * Shows a full-height, top-anchored search dialog for execution plans that opens and closes with a
 * circular reveal on the search icon, then reports the chosen filters to a listener. onCreateView
 * inflates and wires the views, and the first pre-draw starts the opening reveal. Back, outside
 * taps and searches all go through hideAnim, and the end of that animation dismisses the dialog.
 * The start and end times are static strings set by newInstance and otherwise changed only by the
 * date pickers' onSure, so all instances share them. setOnSearchClickListener must be called
 * before any search, since search() calls the listener without a check.
 */
package com.ixrerix.familydoctor.doc.widget.searchview.executionplan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.CircularRevealAnimator;
import unnamed.DatePickDialog;
import unnamed.DatePickType;
import unnamed.DateUtils;
import unnamed.OnSearchClickListener;
import unnamed.OnSureListener;
import unnamed.SnackbarUtils;

public class SearchViewPlanFragment extends DialogFragment
        implements DialogInterface.OnKeyListener, View.OnClickListener, ViewTreeObserver.OnPreDrawListener, CircularRevealAnimator.CircularRevealAnimListener {
    public static final String TAG = "SearchViewPlanFragment";
    private View view;
    private ImageView ivSearchBack;
    private ImageView ivSearchSearch;
    private View viewSearchOutside;
    private CircularRevealAnimator mCircularRevealAnim;
    private RadioGroup rgSearchNameCard;
    private RadioGroup rgSearchTime;
    private RadioGroup rgExeState;
    private OnSearchClickListener iOnSearchClickListener;
    private TextView tvStartTime;
    private TextView tvEndTime;
    /**
     * Pickers are created on the first tap of their field and cached here, one per field, so later
     * taps reopen the same dialog.
     */
    DatePickDialog pickTimeDialogStart;
    DatePickDialog pickTimeDialogEnd;
    /**
     * Static, so newInstance writes it and every instance reads it; taken from element 0 of
     * getCurrentYearInfo.
     */
    private static int thisYear;
    /**
     * Element 1 of getCurrentYearInfo, used as the first argument of setYearRange for both
     * pickers.
     */
    private static int account;
    /**
     * Kept in yyyy-MM-dd HH:mm form: shown in the labels, parsed to open the pickers and passed
     * unchanged to the listener.
     */
    private static String startTime;
    private static String endTime;

    public SearchViewPlanFragment() {
    }

    /**
     * Resets the shared static range on every call, so a fragment made here starts from the
     * default range; endTime becomes thisYear followed by -12-31 23:59.
     */
    public static SearchViewPlanFragment newInstance() {
        Bundle args = new Bundle();
        SearchViewPlanFragment fragment = new SearchViewPlanFragment();
        fragment.setArguments(args);
        //获取当前年份几年前
        int[] currentYear = DateUtils.getCurrentYearInfo();
        thisYear = currentYear[0];
        account = currentYear[1];
        startTime = "2017-01-01 00:00";
        endTime = thisYear + "-12-31 23:59";
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart(), which shows the dialog, so the width and top gravity set in
        // initDialog apply to the visible window.
        initDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_search_view_plan, container, false);
        // init() reads from the view field, so it must run after the inflate assignment.
        init();
        return view;
    }

    private void init() {
        ivSearchBack = (ImageView) view.findViewById(R.id.iv_search_back);
        ivSearchSearch = (ImageView) view.findViewById(R.id.iv_search_search);
        viewSearchOutside = view.findViewById(R.id.view_search_outside);
        rgSearchNameCard = view.findViewById(R.id.rg_search_name_card);
        rgSearchTime = view.findViewById(R.id.rg_search_time);
        rgExeState = view.findViewById(R.id.rg_exe_state);
        tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        view.findViewById(R.id.ll_start_time).setOnClickListener(this);
        view.findViewById(R.id.ll_end_time).setOnClickListener(this);
        mCircularRevealAnim = new CircularRevealAnimator();
        mCircularRevealAnim.setAnimListener(this);
        // getDialog() is not null here because DialogFragment builds its dialog before it inflates
        // the view.
        getDialog().setOnKeyListener(this);
        // The reveal needs the icon laid out; onPreDraw starts it just before the first frame and
        // then unregisters itself.
        ivSearchSearch.getViewTreeObserver().addOnPreDrawListener(this);
        ivSearchBack.setOnClickListener(this);
        viewSearchOutside.setOnClickListener(this);
        ivSearchSearch.setOnClickListener(this);
        // Labels are filled from the static strings, so they match what search() will send.
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_back:
            case R.id.view_search_outside:
                // Closing goes through the hide animation; the actual dismiss happens later, in
                // onHideAnimationEnd.
                hideAnim();
                break;
            case R.id.iv_search_search:
                search();
                break;
            case R.id.ll_end_time: //结束日期
                // Each field passes its own current string, which showSelectDate parses to set the
                // picker's first shown date.
                showSelectDate(R.id.ll_end_time, endTime);
                break;
            case R.id.ll_start_time://开始日期
                showSelectDate(R.id.ll_start_time, startTime);
                break;
        }
    }

    /**
     * 初始化显示
     */
    private void initDialog() {
        Window window = getDialog().getWindow();
        // Uses 98% of the screen width and full height; on a 1080-pixel-wide screen, (int)(1080 *
        // 0.98) gives 1058.
        window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.98), WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.DialogEmptyAnimation);

    }

    /**
     * 键盘监听
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both the down and up events of Back are consumed, but only the up event closes, so
            // one press starts one hide animation.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                hideAnim();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {//实体键盘的监听
                search();
            }
        }
        // Back is consumed above; every other key returns false and is not consumed here.
        return false;
    }


    /**
     * 绘图的钩子
     */
    @Override
    public boolean onPreDraw() {
        //防止动画执行多次
        ivSearchSearch.getViewTreeObserver().removeOnPreDrawListener(this);
        // 设置动画执行
        mCircularRevealAnim.show(ivSearchSearch, view);
        // Returning true lets this first frame draw; only the listener removal above keeps the
        // reveal from restarting.
        return true;
    }


    @Override
    public void onShowAnimationEnd() {
    }


    /**
     * 关闭动画结束
     */
    @Override
    public void onHideAnimationEnd() {
        // Dismissal waits for the hide animation, so the views stay until the reveal has closed. It
        // can end after the activity saved its state, where dismiss() would throw.
        dismissAllowingStateLoss();
    }


    /**
     * 关闭界面（包含动画效果）
     */
    private void hideAnim() {
        // When the animator finishes, it calls onHideAnimationEnd, which dismisses the dialog.
        mCircularRevealAnim.hide(ivSearchSearch, view);
    }


    /**
     * 执行搜索
     */
    private void search() {
        int rbNameCard = rgSearchNameCard.getCheckedRadioButtonId();
        int rbTime = rgSearchTime.getCheckedRadioButtonId();
        int rbExeState = rgExeState.getCheckedRadioButtonId();
        // Any id other than the named one maps to the other value; with no button checked, the id
        // is -1, so nameCardType is 1, timeType 2 and exeStateType 2.
        int nameCardType = (rbNameCard == R.id.rb_id_card_check) ? 2 : 1;//1：姓名  2:证件号
        int timeType = (rbTime == R.id.rb_create_plan_time) ? 1 : 2;//1：创建时间
        int exeStateType = (rbExeState == R.id.rb_is_exe) ? 1 : 2;//1：已执行  2:未执行

        // The keyword is always empty here; the listener gets the three codes and the static start
        // and end strings as they are.
        iOnSearchClickListener.OnSearchClick("", nameCardType, startTime, endTime, timeType, exeStateType);

        hideAnim();
    }

    /**
     * 弹出选择日期框
     */
    private void showSelectDate(int viewId, String dateStr) {
        // An empty field, or text that does not parse as yyyy-MM-dd HH:mm, shows a snackbar and
        // opens no picker.
        if (TextUtils.isEmpty(dateStr)) {
            SnackbarUtils.showLongSnackbar(ivSearchBack, "数据错误");
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date date;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            SnackbarUtils.showLongSnackbar(ivSearchBack, "数据错误");
            return;
        }
        // Passes the cached picker for the field; it is null on the first tap and is filled in by
        // the overload below.
        switch (viewId) {
            case R.id.ll_end_time://结束日期
                showSelectDate(pickTimeDialogEnd, viewId, date, "请选择结束时间");
                break;
            case R.id.ll_start_time://开始日期
                showSelectDate(pickTimeDialogStart, viewId, date, "请选择开始时间");
                break;
        }
    }

    /**
     * Builds and configures a picker only when none is cached; the date argument is applied only
     * at that creation, so a reused picker keeps its own state.
     */
    private void showSelectDate(DatePickDialog pickTimeDialog, final int id, Date date, String title) {
        if (pickTimeDialog == null) {
            pickTimeDialog = new DatePickDialog(getActivity());
            pickTimeDialog.setStartDate(date); // 设置当前显示的时间
            //设置起止时间
            int minYear = account;
            int maxAddYear = 3;
            // Both pickers get the same range: element 1 of getCurrentYearInfo as the start and 3
            // as the added years.
            pickTimeDialog.setYearRange(minYear, maxAddYear, true);
            pickTimeDialog.setType(DatePickType.TYPE_YMDHM);
            pickTimeDialog.setCancelable(false); //设置只有点击是否才会关闭对话框
            pickTimeDialog.setOnSureListener(new OnSureListener() {
                @Override
                public void onSure(Date date) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    String selectDate = sdf.format(date);
                    //比较开始时间与结束时间
                    long dateDiff = (id == R.id.ll_start_time) ? DateUtils.diffMillis(selectDate, endTime, "yyyy-MM-dd HH:mm") : DateUtils.diffMillis(startTime, selectDate, "yyyy-MM-dd HH:mm");
                    if (dateDiff <= 0) {//开始时间不晚于结束时间
                        switch (id) {
                            case R.id.ll_end_time://结束日期
                                // Writing the static field changes what search() sends and what
                                // the other picker's next pick is checked against.
                                endTime = selectDate;
                                tvEndTime.setText(endTime);
                                break;
                            case R.id.ll_start_time://开始日期
                                startTime = selectDate;
                                tvStartTime.setText(startTime);
                                break;
                        }
                    } else {
                        SnackbarUtils.showLongSnackbar(ivSearchBack, getString(R.string.msg_start_time_greater_than_end));
                    }

                }
            });
            // The parameter is a local copy, so the new picker is stored back into the matching
            // field here for the next tap.
            switch (id) {
                case R.id.ll_end_time://结束日期
                    pickTimeDialogEnd = pickTimeDialog;
                    break;
                case R.id.ll_start_time://开始日期
                    pickTimeDialogStart = pickTimeDialog;
                    break;
            }
        }
        // The title is set on every call, including on a reused picker.
        pickTimeDialog.setTitle(title);
        //防止重复show会弹出新界面的bug
        if (!pickTimeDialog.isShowing()) {
            pickTimeDialog.show();
        }
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        iOnSearchClickListener = listener;
    }


}
