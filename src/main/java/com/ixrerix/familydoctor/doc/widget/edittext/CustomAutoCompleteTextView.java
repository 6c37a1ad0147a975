/*
 * An AutoCompleteTextView with a setter for its left-hand icon.
 */
package com.ixrerix.familydoctor.doc.widget.edittext;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * 左侧带图标的自动补全输入框
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconResource(int resId) {
        // This replaces all four compound drawables. Other sides are cleared, and resId 0 removes
        // the icon.
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
