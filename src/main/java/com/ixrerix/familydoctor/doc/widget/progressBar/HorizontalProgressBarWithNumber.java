/*
 * Draws a horizontal progress bar and paints the current percentage as dark gray text centred over
 * it. It also raises the measured height when needed so the text fits.
 */
package com.ixrerix.familydoctor.doc.widget.progressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条，中间显示百分比
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is 10 scaled pixels, so it follows the user's font scale setting.
        mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This is the height of one text line from ascent to descent, rounded up. The bar keeps
        // its own measured height if that is already taller.
        int textHeight = (int) Math.ceil(mPaint.descent() - mPaint.ascent());
        setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), textHeight));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer percentage, with max floored at 1 so a zero max cannot divide by zero. For
        // example, progress 37 of max 200 gives 3700 / 200 = 18%.
        String text = getProgress() * 100 / Math.max(getMax(), 1) + "%";
        // A baseline at (height − ascent − descent) / 2 centres the glyphs vertically, because
        // ascent is negative. For example, height 40 with ascent −10 and descent 3 gives a
        // baseline of (40 + 10 − 3) / 2 = 23.5.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
    }
}
