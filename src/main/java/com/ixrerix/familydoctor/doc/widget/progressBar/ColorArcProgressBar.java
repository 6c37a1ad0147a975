/*
 * A gauge that draws a gray 270° arc and then a colored arc for currentValue/maxValue of that
 * sweep. It writes the title, the whole-number value and the unit in the center. Every setter
 * invalidates. setCurrentValues animates from the displayed value, redrawing on each frame.
 */
package com.ixrerix.familydoctor.doc.widget.progressBar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆弧进度：270°的灰色底弧上画出当前值所占的彩色弧，中间显示标题、数值和单位
 */
public class ColorArcProgressBar extends View {
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * The maximum defaults to 100.
     */
    private float mMaxValues = 100, mCurrentValues;
    private int mBackColor = Color.parseColor("#44A0ED");
    private String mTitle = "", mUnit = "";
    private ValueAnimator mAnimator;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.DKGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything scales from the smaller side. The stroke is 1/15 of it, and the text sizes
        // are 1/5 and 1/12.
        float size = Math.min(getWidth(), getHeight()), stroke = size / 15, cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The square is inset by a full stroke so the round caps stay inside the view.
        mRect.set(cx - size / 2 + stroke, cy - size / 2 + stroke, cx + size / 2 - stroke, cy + size / 2 - stroke);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(Color.LTGRAY);
        // The arc starts at 135°, the lower left with 0° at three o'clock and angles increasing
        // clockwise. It sweeps 270° to the lower right, leaving a gap at the bottom.
        canvas.drawArc(mRect, 135, 270, false, mArcPaint);
        mArcPaint.setColor(mBackColor);
        // The fraction is clamped to 0..1. For example, 30 of 120 gives a 67.5° sweep, and values
        // above the maximum fill the whole arc.
        canvas.drawArc(mRect, 135, 270 * Math.max(0, Math.min(1, mCurrentValues / mMaxValues)), false, mArcPaint);
        mTextPaint.setTextSize(size / 5);
        // The number is truncated toward zero, so 72.9 shows as 72.
        canvas.drawText(String.valueOf((int) mCurrentValues), cx, cy + size / 14, mTextPaint);
        mTextPaint.setTextSize(size / 12);
        canvas.drawText(mTitle, cx, cy - size / 6, mTextPaint);
        canvas.drawText(mUnit, cx, cy + size / 4, mTextPaint);
    }

    /**
     * 数值弧的颜色
     */
    public void setBackColor(int color) {
        mBackColor = color;
        invalidate();
    }

    public void setMaxValues(float maxValues) {
        mMaxValues = maxValues;
        invalidate();
    }

    public void setTitle(String title) {
        mTitle = title;
        invalidate();
    }

    public void setUnit(String unit) {
        mUnit = unit;
        invalidate();
    }

    public void setCurrentValues(float currentValues) {
        // Defaults to a 1000 ms animation.
        setCurrentValues(currentValues, 1000);
    }

    /**
     * @param duration 从当前值变到新值的动画时长（毫秒），0 为直接显示
     */
    public void setCurrentValues(float currentValues, int duration) {
        // The running animation is cancelled so two animators do not write mCurrentValues at once.
        if (mAnimator != null) mAnimator.cancel();
        // The animation starts from the value currently shown, so a change during an animation
        // continues from where it was.
        mAnimator = ValueAnimator.ofFloat(mCurrentValues, currentValues).setDuration(duration);
        mAnimator.addUpdateListener(animation -> {
            mCurrentValues = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }
}
