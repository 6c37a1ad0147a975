/*
 * Shows a top-anchored search dialog for transfer records, with a keyword, a keyword-type choice,
 * a time-type choice and a start and end date range, opened and closed with a circular reveal on
 * the search icon. The first pre-draw starts the reveal, and when it ends the keyboard is shown.
 * Back, outside taps and every search call hideAnim; when that animation ends, the keyword is
 * cleared and the dialog dismissed. The dates are static yyyy-MM-dd strings set by newInstance and
 * otherwise changed only through the cached date pickers, which keep the start no later than the
 * end. setOnSearchClickListener must be called before a search runs.
 */
package com.ixrerix.familydoctor.doc.widget.searchview.transfer;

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
import android.widget.EditText;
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
import unnamed.KeyboardUtils;
import unnamed.OnSearchClickListener3;
import unnamed.OnSureListener;
import unnamed.SnackbarUtils;

public class SearchTransferInfoFragment extends DialogFragment
        implements DialogInterface.OnKeyListener, View.OnClickListener, ViewTreeObserver.OnPreDrawListener, CircularRevealAnimator.CircularRevealAnimListener {
    public static final String TAG = "SearchTransferInfoFragment";
    private View view;
    private ImageView ivSearchBack;
    private EditText etSearchKeyword;
    private ImageView ivSearchSearch;
    private View viewSearchOutside;
    private CircularRevealAnimator mCircularRevealAnim;
    private RadioGroup rgSearchNameCard;
    private RadioGroup rgSearchTime;
    private OnSearchClickListener3 iOnSearchClickListener;
    private TextView tvStartTime;
    private TextView tvEndTime;
    /**
     * Created on the first tap of its field and cached, one per field, so later taps reopen the
     * same dialog.
     */
    DatePickDialog pickTimeDialogStart;
    DatePickDialog pickTimeDialogEnd;
    private static int thisYear;
    /**
     * Element 1 of getCurrentYearInfo, used as the first argument of setYearRange for both
     * pickers.
     */
    private static int account;
    /**
     * Static and shared by all instances; kept in yyyy-MM-dd form, shown in the labels and sent as
     * it is to the listener.
     */
    private static String startTime;
    private static String endTime;

    public SearchTransferInfoFragment() {
    }

    /**
     * Resets the shared range on every call; endTime becomes thisYear followed by -12-31.
     */
    public static SearchTransferInfoFragment newInstance() {

        Bundle args = new Bundle();

        SearchTransferInfoFragment fragment = new SearchTransferInfoFragment();
        fragment.setArguments(args);
        //获取当前年份几年前
        int[] currentYear = DateUtils.getCurrentYearInfo();
        thisYear = currentYear[0];
        account = currentYear[1];
        startTime = "2017-01-01";
        endTime = thisYear + "-12-31";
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
        // Runs after super.onStart(), which shows the dialog, so initDialog sizes and places the
        // visible window.
        initDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_search_transfer_info, container, false);
        init();
        return view;
    }

    private void init() {
        ivSearchBack = (ImageView) view.findViewById(R.id.iv_search_back);
        etSearchKeyword = (EditText) view.findViewById(R.id.et_search_keyword);
        ivSearchSearch = (ImageView) view.findViewById(R.id.iv_search_search);
        viewSearchOutside = view.findViewById(R.id.view_search_outside);
        rgSearchNameCard = view.findViewById(R.id.rg_search_name_card);
        rgSearchTime = view.findViewById(R.id.rg_search_time);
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
            // Back on key-up and Enter on key-down, so one press acts once; Back is consumed, and
            // returning false leaves every other event unconsumed.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                hideAnim();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {//实体键盘的监听
                search();
            }
        }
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

    /**
     * 关闭界面动画结束
     */
    @Override
    public void onHideAnimationEnd() {
        etSearchKeyword.setText("");//清除数据
        // The animation can end after the activity saved its state, where dismiss() would throw.
        dismissAllowingStateLoss();
    }

    /**
     * 关闭界面（包含动画效果）
     */
    private void hideAnim() {
        // The keyboard is hidden before the closing reveal on every path that closes the dialog.
        KeyboardUtils.hideKeyboard(etSearchKeyword, getContext());
        mCircularRevealAnim.hide(ivSearchSearch, view);
    }

    /**
     * 执行搜索
     */
    private void search() {
        // An empty keyword is not rejected here; it is sent to the listener as it is.
        String keywords = etSearchKeyword.getText().toString();
        int rbNameCard = rgSearchNameCard.getCheckedRadioButtonId();
        int rbTime = rgSearchTime.getCheckedRadioButtonId();
        // nameCardType is 2 only for rb_order_no_check and 1 otherwise; timeType is 1 only for
        // rb_create_transfer_time and 0 otherwise. With nothing checked (id -1), they are 1 and 0.
        int nameCardType = (rbNameCard == R.id.rb_order_no_check) ? 2 : 1;
        int timeType = (rbTime == R.id.rb_create_transfer_time) ? 1 : 0;
        // The dates go to the listener as yyyy-MM-dd strings; hideAnim then closes the dialog
        // whatever the listener did.
        iOnSearchClickListener.OnSearchClick(keywords, nameCardType, startTime, endTime, timeType);
        hideAnim();
    }

    /**
     * 显示动画结束
     */
    @Override
    public void onShowAnimationEnd() {
        if (isVisible()) {//避免页面未加载出来
            // Runs after the opening reveal, so the keyboard appears only once the field is on
            // screen.
            KeyboardUtils.showKeyboard(etSearchKeyword, getContext());
        }

    }

    /**
     * 弹出选择日期框
     */
    private void showSelectDate(int viewId, String dateStr) {
        // An empty field, or text that does not parse as yyyy-MM-dd, shows a snackbar and opens no
        // picker.
        if (TextUtils.isEmpty(dateStr)) {
            SnackbarUtils.showLongSnackbar(etSearchKeyword, "数据错误");
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            SnackbarUtils.showLongSnackbar(etSearchKeyword, "数据错误");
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
            // Year, month and day only, matching the yyyy-MM-dd strings that onSure formats and
            // compares.
            pickTimeDialog.setType(DatePickType.TYPE_YMD);
            pickTimeDialog.setCancelable(false); //设置只有点击是否才会关闭对话框
            pickTimeDialog.setOnSureListener(new OnSureListener() {
                @Override
                public void onSure(Date date) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String selectDate = sdf.format(date);
                    //比较开始时间与结束时间
                    long dateDiff = (id == R.id.ll_start_time) ? DateUtils.diffMillis(selectDate, endTime, "yyyy-MM-dd") : DateUtils.diffMillis(startTime, selectDate, "yyyy-MM-dd");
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
                        SnackbarUtils.showLongSnackbar(etSearchKeyword, getString(R.string.msg_start_time_greater_than_end));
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

    /**
     * Must be called before search() can run, because search() calls the listener without a null
     * check.
     */
    public void setOnSearchClickListener(OnSearchClickListener3 listener) {
        iOnSearchClickListener = listener;
    }


}
