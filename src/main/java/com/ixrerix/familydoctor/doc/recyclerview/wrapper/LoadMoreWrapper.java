/*
 * Wraps another adapter and adds one load-more row after its items once a view is set. Binding
 * that row is the trigger. The first bind while not loading sets mLoading and calls the listener.
 * No further request fires until setLoading(false) clears the flag and the row is bound again.
 */
package com.ixrerix.familydoctor.doc.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

/**
 * 在列表末尾加一个“加载更多”视图；该视图显示出来且当前不在加载中时，回调 onLoadMoreRequested
 */
@SuppressWarnings("unchecked")
public class LoadMoreWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The inner adapter must not use this view type.
     */
    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;
    private final RecyclerView.Adapter mInnerAdapter;
    private View mLoadMoreView;
    private boolean mLoading;
    private OnLoadMoreListener mOnLoadMoreListener;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    private boolean isLoadMorePosition(int position) {
        // Without a load-more view there is no extra row, so no position counts as load-more.
        return mLoadMoreView != null && position >= mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadMorePosition(position) ? ITEM_TYPE_LOAD_MORE : mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The single stored view backs the load-more holder.
        if (viewType == ITEM_TYPE_LOAD_MORE) return new ViewHolder(mLoadMoreView);
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isLoadMorePosition(position)) {
            // For example, with 10 inner items, binding position 10 while idle fires one request.
            // Binding it again before setLoading(false) does nothing.
            mInnerAdapter.onBindViewHolder(holder, position);
        } else if (!mLoading && mOnLoadMoreListener != null) {
            // 加载结束前（setLoading(false)）不会再次请求
            mLoading = true;
            mOnLoadMoreListener.onLoadMoreRequested();
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is counted only when a load-more view has been set.
        return mInnerAdapter.getItemCount() + (mLoadMoreView != null ? 1 : 0);
    }

    public void setLoadMoreView(View loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    public void setLoading(boolean loading) {
        // Must be called with false after a load ends. Otherwise mLoading stays set and the row
        // never requests again.
        mLoading = loading;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mOnLoadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }
}
