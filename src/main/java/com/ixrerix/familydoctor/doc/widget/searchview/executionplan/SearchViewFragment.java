/*
 * Shows a top-aligned search dialog with a keyword field, three radio groups and start and end
 * time pickers, then hands the chosen criteria to a listener. On the first pre-draw it runs a
 * circular reveal from the search icon. When that animation ends, it shows the keyboard. Back, the
 * back icon, the outside area and a finished search all run the hide animation, and its end
 * callback dismisses the dialog. The time range lives in static fields, so newInstance must run
 * first to reset them, and setOnSearchClickListener must be called before any search runs.
 */
package com.ixrerix.familydoctor.doc.widget.searchview.executionplan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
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
import unnamed.OnSearchClickListener;
import unnamed.OnSureListener;
import unnamed.SnackbarUtils;

public class SearchViewFragment extends DialogFragment
		implements DialogInterface.OnKeyListener,
		View.OnClickListener,
		ViewTreeObserver.OnPreDrawListener, CircularRevealAnimator.CircularRevealAnimListener {

	public static final String TAG = "SearchViewFragment";

	private CircularRevealAnimator mCircularRevealAnim;

	/**
	 * view holds the inflated root. It is the target of both reveal animations and the source for
	 * every findViewById in init.
	 */
	private View viewSearchOutside, view;
	private EditText etSearchKeyword;
	private ImageView ivSearchBack, ivSearchSearch;
	private RadioGroup rgSearchNameCard, rgSearchTime, rgExeState;

	/**
	 * Resets the shared static range on every call. thisYear and account take elements 0 and 1 of
	 * getCurrentYearInfo, and endTime becomes the last minute of thisYear.
	 */
	public static SearchViewFragment newInstance() {
		Bundle args = new Bundle();
		SearchViewFragment fragment = new SearchViewFragment();
		fragment.setArguments(args);

		int[] currentYearInfo = DateUtils.getCurrentYearInfo();
		thisYear = currentYearInfo[0];
		account = currentYearInfo[1];

		startTime = "2017-01-01 00:00";
		endTime = thisYear + "-12-31 23:59";

		return fragment;
	}

	/**
	 * These fields are static, so every instance shares them. A time picked in one dialog stays in
	 * place until newInstance resets it.
	 */
	private static int thisYear;
	private static int account;
	private static String startTime, endTime;

	private TextView tvStartTime, tvEndTime;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogStyle);
	}

	/**
	 * The dialog window is only ready to size here, after creation, so the layout is applied in
	 * onStart rather than onCreate.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initDialog();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dialog_search_view, container, false);
		init();
		return view;
	}

	private void init() {
		ivSearchBack = view.findViewById(R.id.iv_search_back);

		etSearchKeyword = view.findViewById(R.id.et_search_keyword);
		ivSearchSearch = view.findViewById(R.id.iv_search_search);
		viewSearchOutside = view.findViewById(R.id.view_search_view_outside);

		rgSearchNameCard = view.findViewById(R.id.rg_search_name_card);
		rgSearchTime = view.findViewById(R.id.rg_search_time);
		rgExeState = view.findViewById(R.id.rg_exe_state);

		tvStartTime = view.findViewById(R.id.tv_start_time);
		tvEndTime = view.findViewById(R.id.tv_end_time);
		view.findViewById(R.id.ll_start_time).setOnClickListener(this);
		view.findViewById(R.id.ll_end_time).setOnClickListener(this);

		mCircularRevealAnim = new CircularRevealAnimator();
		mCircularRevealAnim.setAnimListener(this);
		getDialog().setOnKeyListener(this);
		// Defers the reveal until the search icon is laid out, so its position is known as the
		// reveal origin.
		ivSearchSearch.getViewTreeObserver().addOnPreDrawListener(this);

		ivSearchBack.setOnClickListener(this);
		viewSearchOutside.setOnClickListener(this);
		ivSearchSearch.setOnClickListener(this);

		tvStartTime.setText(startTime);
		tvEndTime.setText(endTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_search_search:
				search();
				break;
			case R.id.iv_search_back:   //fall through
			case R.id.view_search_view_outside:
				hideAnim();
				break;
			case R.id.ll_start_time:
				showSelectDate(v.getId(), startTime);
				break;
			case R.id.ll_end_time:
				showSelectDate(v.getId(), endTime);
				break;
			default:
				break;
		}
	}

	private void initDialog() {
		Window window = getDialog().getWindow();
		// Takes 98 percent of the screen width, truncated by the cast. A 1080-pixel screen gives
		// 1058.4, which becomes 1058.
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
		//设置dialog宽度为屏幕的0.98
		window.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setGravity(Gravity.TOP); //设置dialog在布局中的位置
		window.setWindowAnimations(R.style.DialogEmptyAnimation);//设置dialog进入、退出的动画
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back acts on key up and Enter on key down, so each press triggers once. Back is consumed;
		// every other key is left to the dialog's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			hideAnim();
		} else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			search();
		}
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	public boolean onPreDraw() {
		// Removing the listener first makes the reveal run only once. Returning true lets this
		// frame draw.
		ivSearchSearch.getViewTreeObserver().removeOnPreDrawListener(this);
		mCircularRevealAnim.show(ivSearchSearch, view);
		return true;
	}

	@Override
	public void onShowAnimationEnd() {
		//dialog动画已显示
		if (isVisible()) {
			// The keyboard is shown only if the fragment is still visible, because it may have
			// been dismissed before the reveal finished.
			KeyboardUtils.showKeyboard(etSearchKeyword, getContext());
		}
	}

	@Override
	public void onHideAnimationEnd() {
		//dialog动画已经隐藏
		etSearchKeyword.setText("");
		// The animation can end after the activity saved its state, where dismiss() would throw.
		dismissAllowingStateLoss();
	}

	/**
	 * 执行隐藏动画
	 */
	private void hideAnim() {
		// The keyboard is hidden before the hide animation starts, so it does not stay over the
		// collapsing view.
		KeyboardUtils.hideKeyboard(etSearchKeyword, getContext());
		mCircularRevealAnim.hide(ivSearchSearch, view);
	}

	/**
	 * One picker is cached per time field and built lazily on first use. Each picker's listener is
	 * bound to the field id it was built for.
	 */
	DatePickDialog pickTimeDialogEnd, pickTimeDialogStart;

	/**
	 * Parses the field's current string with the same pattern used to store it. An empty or
	 * unparsable value shows a snackbar and opens no picker.
	 */
	private void showSelectDate(final int id, final String dateString) {

		if (TextUtils.isEmpty(dateString)) {
			SnackbarUtils.showLongSnackbar(etSearchKeyword, "数据错误");
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Date date;
		try {
			date = format.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			SnackbarUtils.showLongSnackbar(etSearchKeyword, "数据错误");
			return;
		}

		switch (id) {
			case R.id.ll_start_time:
				showSelectDate(pickTimeDialogStart, id, date, "请选择开始时间");
				break;
			case R.id.ll_end_time:
				showSelectDate(pickTimeDialogEnd, id, date, "请选择结束时间");
				break;
		}
	}

	/**
	 * pickTimeDialog receives the cached field's value. When it is null, a new picker is built and
	 * written back into the matching field, because assigning the parameter alone would leave the
	 * field null. The start date is set only at creation.
	 */
	private void showSelectDate(DatePickDialog pickTimeDialog, final int id, Date date, String title) {
		if (pickTimeDialog == null) {
			pickTimeDialog = new DatePickDialog(getActivity());
			pickTimeDialog.setStartDate(date);
			//设置上下年分限制
			pickTimeDialog.setYearRange(account, 3, true);
			//设置类型
			pickTimeDialog.setType(DatePickType.TYPE_YMDHM);
			pickTimeDialog.setCancelable(false);
			//设置选择回调
			pickTimeDialog.setOnSureListener(new OnSureListener() {
				@Override
				public void onSure(Date date) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
					String dateString = format.format(date);

					// A new start is checked against the current endTime, and a new end against
					// the current startTime, always in start-then-end order. It is accepted when
					// diffMillis gives zero or less, so equal times pass. Otherwise the stored
					// value is kept and a snackbar appears.
					boolean timeTrue;
					if (id == R.id.ll_start_time) {
						timeTrue = DateUtils.diffMillis(dateString, endTime, "yyyy-MM-dd HH:mm") <= 0;
					} else {
						timeTrue = DateUtils.diffMillis(startTime, dateString, "yyyy-MM-dd HH:mm") <= 0;
					}
					if (timeTrue) {
						switch (id) {
							case R.id.ll_start_time:
								startTime = dateString;
								tvStartTime.setText(startTime);
								break;
							case R.id.ll_end_time:
								endTime = dateString;
								tvEndTime.setText(endTime);
								break;
						}
					} else {
						SnackbarUtils.showLongSnackbar(etSearchKeyword, getString(R.string.msg_start_time_greater_than_end));
					}
				}
			});

			switch (id) {
				case R.id.ll_start_time:
					pickTimeDialogStart = pickTimeDialog;
					break;
				case R.id.ll_end_time:
					pickTimeDialogEnd = pickTimeDialog;
					break;
			}
		}
		// The title is reset on each open. Calling show only when the picker is not already
		// showing keeps repeated taps from re-showing it.
		pickTimeDialog.setTitle(title);
		if (!pickTimeDialog.isShowing()) {
			pickTimeDialog.show();
		}
	}

	private void search() {
		String keyword = etSearchKeyword.getText().toString();
		// Encodes the choice as 2 when the ID-card button is checked and 1 otherwise, including
		// when no button is checked.
		int nameCardType = rgSearchNameCard.getCheckedRadioButtonId() == R.id.rb_id_card_check ?
				2 : 1;

		//创建计划时间:1，到期时间:2
		int timeType = rgSearchTime.getCheckedRadioButtonId() == R.id.rb_create_plan_time ?
				1 : 2;

		// Same encoding: 1 only when rb_is_exe is checked, 2 for any other button or none.
		int exeState = rgExeState.getCheckedRadioButtonId() == R.id.rb_is_exe ?
				1 : 2;

		// Sends the shared startTime and endTime as they stand. The listener has no null check, so
		// it must be set before a search runs.
		iOnSearchClickListener.OnSearchClick(keyword, nameCardType, startTime, endTime, timeType, exeState);
		// Closes the dialog through the hide animation, which ends in dismissal.
		hideAnim();
	}

	private OnSearchClickListener iOnSearchClickListener;

	public void setOnSearchClickListener(OnSearchClickListener iOnSearchClickListener) {
		this.iOnSearchClickListener = iOnSearchClickListener;
	}
}
