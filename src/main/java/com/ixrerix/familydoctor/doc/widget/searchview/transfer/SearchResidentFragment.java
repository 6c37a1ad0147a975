/*
 * Shows a top-anchored search dialog for resident records, with a keyword field and an optional
 * name or ID-card choice, opened and closed with a circular reveal on the search icon.
 * onCreateView inflates and wires the views; the first pre-draw starts the reveal, and when the
 * reveal ends the soft keyboard is shown. Back, outside taps and a successful search all call
 * hideAnim, which hides the keyboard and runs the closing reveal. When that ends, the keyword is
 * cleared and the dialog dismissed. A search sends the keyword and a 0 or 1 type to the listener
 * set through setOnSearchClickListener.
 */
package com.ixrerix.familydoctor.doc.widget.searchview.transfer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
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
import android.widget.Toast;

import com.ixrerix.familydoctor.doc.R;

import unnamed.CircularRevealAnimator;
import unnamed.KeyboardUtils;
import unnamed.OnSearchClickListener2;

/**
 * Description：搜索居民档案
 */

public class SearchResidentFragment extends DialogFragment
        implements DialogInterface.OnKeyListener, View.OnClickListener,
        ViewTreeObserver.OnPreDrawListener, CircularRevealAnimator.CircularRevealAnimListener {
    public static final String TAG = "SearchResidentFragment";

    /**
     * Argument key; when absent or false, the name or ID-card radio group is hidden.
     */
    private static final String SHOW_SV = "SHOW_SV";
    private View view;
    private ImageView ivSearchBack;
    private EditText etSearchKeyword;
    private ImageView ivSearchSearch;
    private View viewSearchOutside;
    private CircularRevealAnimator mCircularRevealAnim;
    private RadioGroup rgSearchNameCard;
    private OnSearchClickListener2 iOnSearchClickListener;


    public SearchResidentFragment() {
    }

    /**
     * The bundle has no SHOW_SV, so init() reads false and hides the radio group.
     */
    public static SearchResidentFragment newInstance() {

        Bundle args = new Bundle();

        SearchResidentFragment fragment = new SearchResidentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchResidentFragment newInstance(boolean isShow) {

        Bundle args = new Bundle();
        // SHOW_SV 为true时显示切换搜索方式
        args.putBoolean(SHOW_SV, isShow);
        SearchResidentFragment fragment = new SearchResidentFragment();
        fragment.setArguments(args);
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
        initDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_transfer_search_resident_view, container, false);
        init();
        return view;
    }

    private void init() {
        // isShow stays false when there are no arguments, and getBoolean also returns false for a
        // missing key.
        Bundle bundle = getArguments();
        boolean isShow = false;
        if (bundle != null) {
            isShow = bundle.getBoolean(SHOW_SV);
        }
        ivSearchBack = (ImageView) view.findViewById(R.id.iv_search_back);
        etSearchKeyword = (EditText) view.findViewById(R.id.et_search_keyword);
        ivSearchSearch = (ImageView) view.findViewById(R.id.iv_search_search);
        viewSearchOutside = view.findViewById(R.id.view_search_outside);
        rgSearchNameCard = (RadioGroup) view.findViewById(R.id.rg_search_name_card);
        // GONE only hides the group; search() still reads its checked id.
        rgSearchNameCard.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mCircularRevealAnim = new CircularRevealAnimator();
        mCircularRevealAnim.setAnimListener(this);
        // getDialog() is not null here because DialogFragment builds its dialog before it inflates
        // the view.
        getDialog().setOnKeyListener(this);
        ivSearchSearch.getViewTreeObserver().addOnPreDrawListener(this);
        ivSearchBack.setOnClickListener(this);
        viewSearchOutside.setOnClickListener(this);
        ivSearchSearch.setOnClickListener(this);
        // Only the hint follows the choice; the search type itself is read from the group when
        // search() runs.
        rgSearchNameCard.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_id_card_check:
                        etSearchKeyword.setHint("搜索证件号");
                        break;
                    case R.id.rb_name_check:
                        etSearchKeyword.setHint("搜索姓名");
                        break;
                }
            }
        });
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
        }
    }

    /**
     * 初始化显示
     */
    private void initDialog() {
        Window window = getDialog().getWindow();
        // Uses 98% of the screen width and full height, for example 1058 pixels on a
        // 1080-pixel-wide screen.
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
            // Back on key-up and Enter on key-down, so each press fires once; only Back is
            // consumed.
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
        return true;
    }

    /**
     * 关闭界面动画结束
     */
    @Override
    public void onHideAnimationEnd() {
        etSearchKeyword.setText("");//清除数据
        // 动画结束，则应该隐藏该页面
        if (!getActivity().isFinishing()) {
            // dismiss() is skipped while the activity finishes, and an IllegalStateException from
            // it, such as one after the activity saved its state, is printed instead of thrown.
            try {
                dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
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
        String keywords = etSearchKeyword.getText().toString();
        // A blank or whitespace-only keyword only shows a toast and keeps the dialog open;
        // otherwise the listener receives the untrimmed text.
        if (TextUtils.isEmpty(keywords.trim())) {
            Toast.makeText(getContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
        } else {
            // When the group is hidden and nothing is checked, the id is -1, which gives type 0.
            int rbNameCard = rgSearchNameCard.getCheckedRadioButtonId();
            // 0:姓名  1:证件
            int nameCardType = (rbNameCard == R.id.rb_id_card_check) ? 1 : 0;
            // The listener must have been set, since it is called without a check; hideAnim runs
            // only after it returns.
            iOnSearchClickListener.OnSearchClick(keywords, nameCardType);
            hideAnim();
        }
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

    public void setOnSearchClickListener(OnSearchClickListener2 listener) {
        iOnSearchClickListener = listener;
    }


}
