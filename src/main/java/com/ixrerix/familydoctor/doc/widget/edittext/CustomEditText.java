/*
 * An EditText with a setter for its left-hand icon.
 */
package com.ixrerix.familydoctor.doc.widget.edittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 左侧带图标的输入框
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconResource(int resId) {
        // The icon is sized to its intrinsic bounds. Passing 0 removes all compound drawables.
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
