/*
 * A signature pad that keeps finished strokes in an off-screen bitmap and the stroke in progress
 * in a path. onTouchEvent adds smoothed curves to the path and grows a bounding box; on finger up
 * the path is painted into the bitmap and reset. onDraw shows the bitmap plus the live path. save
 * copies the bitmap into a PNG, optionally cropped to the box plus a margin. The bitmap exists
 * only after the first size change, so clear and save need the view laid out.
 */
package com.ixrerix.familydoctor.doc.widget.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名板：手指书写，可清空，可把签名保存为 PNG 文件
 */
public class HandWriteView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Area covered by strokes since the first stroke after a reset, used to crop on save.
     */
    private final RectF mBounds = new RectF();
    /**
     * Holds all committed strokes. It is recreated at each size change, which discards earlier
     * writing.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private float mLastX, mLastY;
    /**
     * Set by the first move, not by a bare tap. It also tells ACTION_DOWN whether to restart the
     * bounds.
     */
    private boolean mIsSign;

    public HandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // A new blank bitmap means nothing is written yet.
        mIsSign = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                // Bounds restart only on the first stroke, so later strokes extend them.
                if (!mIsSign) mBounds.set(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses the previous point as the control point and the midpoint to the new point
                // as the end, which smooths the line. For example, last point (10,10) and new
                // point (20,30) end the curve at (15,20).
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                mBounds.union(x, y);
                mIsSign = true;
                break;
            case MotionEvent.ACTION_UP:
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
        }
        // Stored after every event so the next move curves from this point.
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    /**
     * 是否已经写过
     */
    public boolean isSign() {
        return mIsSign;
    }

    public void clear() {
        // Bounds are not reset here; clearing mIsSign makes the next ACTION_DOWN restart them.
        mBitmap.eraseColor(Color.TRANSPARENT);
        mPath.reset();
        mIsSign = false;
        invalidate();
    }

    /**
     * 保存签名
     *
     * @param path        PNG 文件路径
     * @param clearBlank  是否裁掉签名周围的空白
     * @param blank       裁剪后保留的边距（像素）
     * @param transparent 是否透明背景，否则为白色背景
     */
    public void save(String path, boolean clearBlank, int blank, boolean transparent) throws IOException {
        Rect rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        if (clearBlank) {
            // Stroke width is added so the round caps at the edge of the box are not cut. For
            // example, blank 10 with an 8 px stroke gives margin 18, and bounds (100,50)-(300,120)
            // become (82,32)-(318,138) before clamping to the bitmap.
            int margin = blank + (int) mPaint.getStrokeWidth();
            mBounds.roundOut(rect);
            rect.inset(-margin, -margin);
            // intersect clamps the rect to the bitmap. If they do not overlap, the whole bitmap is
            // used.
            if (!rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) rect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is filled first so that the transparent pixels of the strokes bitmap show as
        // white.
        if (!transparent) canvas.drawColor(Color.WHITE);
        // Negative offsets move the cropped area to the origin of the new bitmap.
        canvas.drawBitmap(mBitmap, -rect.left, -rect.top, null);
        // Write errors propagate as IOException, and the stream is closed either way. PNG is
        // lossless, so the quality value has no effect.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
