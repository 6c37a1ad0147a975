/*
 * Adds load-more to SwipeRefreshLayout. After each layout it finds its first ListView child and
 * listens to that list's scrolling. When the last row comes into view, it calls setLoading(true)
 * to show a ProgressBar footer and then calls OnLoadListener.onLoad. The caller must call
 * setLoading(false) to remove the footer and allow the next load.
 */
package com.ixrerix.familydoctor.doc.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * 下拉刷新 + 上拉加载更多：内部的 ListView 滚到最后一条时回调 OnLoadListener.onLoad()，
 * 加载期间在列表底部显示进度条，完成后调用 setLoading(false)
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private ListView mListView;
    private ProgressBar mFooterView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search runs on every layout until a ListView is found, then the loop condition stops
        // it.
        for (int i = 0; mListView == null && i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                mListView = (ListView) getChildAt(i);
                // This replaces any scroll listener already set on the list.
                mListView.setOnScrollListener(this);
                // A single footer instance is created and reused for each load.
                mFooterView = new ProgressBar(getContext());
            }
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        // Before the ListView is found, only the flag changes and no footer is added.
        if (mListView == null) return;
        if (loading) mListView.addFooterView(mFooterView);
        else mListView.removeFooterView(mFooterView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 列表超过一屏且已滚到最后一条
        if (mOnLoadListener != null && !isLoading && !isRefreshing()
                && totalItemCount > visibleItemCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // The flag is set before calling the listener, so the scroll events that follow do not
            // fire a second load.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
