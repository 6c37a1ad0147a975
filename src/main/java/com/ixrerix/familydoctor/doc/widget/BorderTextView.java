/*
 * A TextView that draws a rounded border over its content, in its current text color.
 */
package com.ixrerix.familydoctor.doc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 带圆角边框的文字按钮，边框颜色与文字颜色相同
 */
public class BorderTextView extends AppCompatTextView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke width equal to density is 1dp.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color is read on every draw, so the border follows text color state changes such as
        // pressed or disabled.
        mPaint.setColor(getCurrentTextColor());
        // The stroke is inset by half its width so it is not clipped at the edges. The corner
        // radius is 4dp.
        float half = mPaint.getStrokeWidth() / 2, radius = 4 * getResources().getDisplayMetrics().density;
        canvas.drawRoundRect(half, half, getWidth() - half, getHeight() - half, radius, radius, mPaint);
    }
}
