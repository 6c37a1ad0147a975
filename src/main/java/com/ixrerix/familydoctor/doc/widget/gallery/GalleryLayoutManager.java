/*
 * A LinearLayoutManager for gallery-style lists. attach installs it with a LinearSnapHelper so the
 * nearest item settles at the center. After each layout pass and each scroll step, transformItems
 * gives every attached child its signed offset from the center so an ItemTransformer can scale or
 * fade it.
 */
package com.ixrerix.familydoctor.doc.widget.gallery;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 画廊式布局：滑动停止时条目居中对齐，滚动时按条目离中心的距离交给 ItemTransformer 做变换
 */
public class GalleryLayoutManager extends LinearLayoutManager {
    private ItemTransformer mItemTransformer;

    public GalleryLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    /**
     * The manager must be set before the snap helper is attached. scrollToPosition then starts the
     * list at the selected item.
     */
    public void attach(RecyclerView recyclerView, int selectedPosition) {
        recyclerView.setLayoutManager(this);
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        scrollToPosition(selectedPosition);
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        mItemTransformer = itemTransformer;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Transforms run after layout as well, so items are correct before any scroll.
        transformItems();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Transforms are applied after super has moved the children, so offsets use their new
        // positions.
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformItems();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformItems();
        return scrolled;
    }

    /**
     * fraction：条目中心偏离列表中心的距离 / 条目大小，在中心时为0，限定在 -1..1
     */
    private void transformItems() {
        if (mItemTransformer == null) return;
        boolean horizontal = getOrientation() == HORIZONTAL;
        float parentCenter = (horizontal ? getWidth() : getHeight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float center = horizontal ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            int size = horizontal ? child.getWidth() : child.getHeight();
            // For example, with a parent width of 1000 (center 500), a 200-wide child at 600–800
            // gives (700−500)/200 = 1. One at 450–650 gives 0.25. Size 0 gives 0.
            float fraction = size == 0 ? 0 : Math.max(-1, Math.min(1, (center - parentCenter) / size));
            mItemTransformer.transformItem(this, child, fraction);
        }
    }

    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }
}
