/*
 * A button that centers its left icon and text together as one group. It aligns them to the start
 * and then shifts the canvas by half the free width.
 */
package com.ixrerix.familydoctor.doc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 左侧带图标的按钮，图标和文字作为一个整体水平居中
 */
public class IconButton extends AppCompatButton {

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Start gravity is needed so the translate in onDraw measures from the left edge.
        if (getCompoundDrawables()[0] != null) setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable icon = getCompoundDrawables()[0];
        if (icon != null) {
            float contentWidth = icon.getIntrinsicWidth() + getCompoundDrawablePadding() + getPaint().measureText(getText().toString());
            // For example, with width 200, paddings of 10, a 24px icon, 8px drawable padding and
            // 60px of text, the content is 92 and the shift is (180−92)/2 = 44.
            canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
