/*
 * Wraps a NestedScrollView whose vertical column holds a header frame above the content, and the
 * header frame stacks a zoom view behind the header view. dispatchTouchEvent watches every touch:
 * while the scroll view sits at the top and the finger moves down, it makes the header frame
 * taller instead of scrolling. On release the frame animates back to the height given by
 * setHeaderLayoutParams. That height must be set above zero before any zooming happens.
 */
package com.ixrerix.familydoctor.doc.widget.pulltoscroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 下拉放大头部的滚动视图：头部（拉伸图在下、头部控件在上）加内容，
 * 滚动到顶部后继续下拉时头部变高，松手后弹回原高度
 */
public class PullToZoomScrollViewEx extends FrameLayout {
    private final NestedScrollView mRootView;
    private final LinearLayout mContainer;
    private final FrameLayout mHeaderContainer;
    private View mHeaderView;
    /**
     * Resting header height taken from setHeaderLayoutParams. It stays 0 until then, which keeps
     * zooming off.
     */
    private int mHeaderHeight;
    /**
     * Y of the touch where measuring started. It is left alone during a zoom, so the stretch is
     * measured from where the pull began.
     */
    private float mLastY;
    /**
     * True while the header is taller than its resting height because of a pull.
     */
    private boolean mZooming;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootView = new NestedScrollView(context);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new FrameLayout(context);
        mContainer.addView(mHeaderContainer);
        mRootView.addView(mContainer);
        addView(mRootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public NestedScrollView getPullRootView() {
        return mRootView;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        mHeaderContainer.addView(headerView);
    }

    public void setZoomView(View zoomView) {
        // Index 0 puts the zoom view under any header view already added, so the header stays
        // drawn on top.
        mHeaderContainer.addView(zoomView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View contentView) {
        mContainer.addView(contentView);
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        mHeaderHeight = params.height;
        mHeaderContainer.setLayoutParams(params);
    }

    /**
     * Changes only the height of the existing layout params, keeping the rest of them.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
        params.height = height;
        mHeaderContainer.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 下拉距离减半作为头部增高量
                int dy = (int) ((ev.getY() - mLastY) / 2);
                // Example: a 120 px pull from the top gives dy = 60, so a 300 px header becomes
                // 360 px. Returning true skips super, so the scroll view does not scroll during
                // the stretch.
                if (mHeaderHeight > 0 && mRootView.getScrollY() == 0 && dy > 0) {
                    mZooming = true;
                    setHeaderHeight(mHeaderHeight + dy);
                    return true;
                }
                // Reached when the finger moves up or the view is not at the top. Measuring
                // restarts from here, and a stretched header snaps back at once.
                mLastY = ev.getY();
                if (mZooming) {
                    mZooming = false;
                    setHeaderHeight(mHeaderHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mZooming) {
                    mZooming = false;
                    // Animates over 200 ms from the current stretched height down to the resting
                    // height.
                    ValueAnimator animator = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight).setDuration(200);
                    animator.addUpdateListener(animation -> setHeaderHeight((int) animation.getAnimatedValue()));
                    animator.start();
                    // 放大后松手不算点击
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        // After a zoom release the children receive ACTION_CANCEL instead of ACTION_UP, so pressed
        // states clear without firing a click.
        return super.dispatchTouchEvent(ev);
    }
}
