/*
 * A small red rounded label with white text. setTargetView wraps an existing view in a FrameLayout
 * so the badge can sit over its top-end corner. Gravity and margins are changed through the
 * FrameLayout params set in the constructor.
 */
package com.ixrerix.familydoctor.doc.widget.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 角标（如“NEW”），叠加显示在目标控件上
 */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        super(context);
        // FrameLayout params are set here because setBadgeGravity and setBadgeMargin cast to them.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setPadding(dip2px(5), 0, dip2px(5), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // The 8dp radius rounds the ends of the 10sp single-line label.
        background.setCornerRadius(dip2px(8));
        setBackground(background);
    }

    private int dip2px(int dip) {
        // Adding 0.5 rounds to the nearest pixel. For example, 5dp at density 2.75 gives
        // 13.75+0.5, which becomes 14.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setBadgeGravity(int gravity) {
        // This assumes the params are still FrameLayout ones, which holds while the badge sits in
        // the container from setTargetView.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * 边距单位为 dp
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(dip2px(left), dip2px(top), dip2px(right), dip2px(bottom));
        setLayoutParams(params);
    }

    /**
     * 用一个 FrameLayout 替换目标控件的位置，把目标控件和角标一起放进去
     */
    public void setTargetView(View target) {
        // The target must already have a ViewGroup parent.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        // The target is removed before being added to the container, because a view can have only
        // one parent.
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The badge is added after the target, so it is drawn on top.
        container.addView(this);
        // The container takes the target's index and layout params, so the surrounding layout is
        // unchanged.
        parent.addView(container, index, targetParams);
    }
}
