/*
 * A text view that works as a dropdown: a click toggles a popup list anchored below it. Picking an
 * item closes the popup, puts the item's text in the view and then notifies the listener. Callers
 * supply the items through setAdapter.
 */
package com.ixrerix.familydoctor.doc.dropdown;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import unnamed.OnDropdownItemClickListener;

/**
 * 下拉菜单：显示当前选项，点击后在下方弹出选项列表，选中后更新标题并回调
 */
public class DropdownMenu extends AppCompatTextView {
    private final ListView mListView;
    private final PopupWindow mPopup;
    private OnDropdownItemClickListener mOnItemClickListener;

    public DropdownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        mListView.setBackgroundColor(Color.WHITE);
        // The popup spans the full width below the anchor and is focusable, so it takes key and
        // touch focus while open.
        mPopup = new PopupWindow(mListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set because on older platform versions a popup without one does
        // not close on an outside touch or the back key; the transparent color leaves the list's
        // white background showing.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // The title is the String.valueOf of the adapter item, so the item's toString decides
            // the text shown.
            setTitle(String.valueOf(parent.getItemAtPosition(position)));
            dismiss();
            // Runs after the title update and the dismiss, so the listener sees the new title and
            // a closed popup.
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(parent, view, position, id);
        });
        // Each click toggles between showing and hiding the popup.
        setOnClickListener(v -> {
            if (isShowing()) dismiss();
            else show();
        });
    }

    public ListView getListView() {
        return mListView;
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setOnItemClickListener(OnDropdownItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    public void show() {
        mPopup.showAsDropDown(this);
    }

    public void dismiss() {
        mPopup.dismiss();
    }
}
