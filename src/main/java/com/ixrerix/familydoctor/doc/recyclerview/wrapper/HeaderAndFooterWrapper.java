/*
 * Wraps another adapter and places header views before its items and footer views after them. Each
 * header or footer gets its own view type, built as a base plus its insertion index.
 * getItemViewType and onBindViewHolder map outer positions to the inner adapter by subtracting the
 * header count. Headers and footers are plain views and are never bound.
 */
package com.ixrerix.familydoctor.doc.recyclerview.wrapper;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

/**
 * 给列表加头部和尾部视图；条目位置要减去 getHeadersCount()
 */
@SuppressWarnings("unchecked")
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i gets type 100000+i and footer i gets 200000+i. Inner view types must stay outside
     * these values.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;
    private final SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<>();
    private final SparseArrayCompat<View> mFootViews = new SparseArrayCompat<>();
    private final RecyclerView.Adapter mInnerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The stored view is wrapped as is, so each header or footer view backs exactly one
        // holder.
        if (mHeaderViews.get(viewType) != null) return new ViewHolder(mHeaderViews.get(viewType));
        if (mFootViews.get(viewType) != null) return new ViewHolder(mFootViews.get(viewType));
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 2 headers, 5 items and 1 footer: positions 0–1 are headers, 2–6 map to
        // inner 0–4, and 7 gives realPosition 5, which is footer index 0, type 200000.
        if (position < getHeadersCount()) return mHeaderViews.keyAt(position);
        int realPosition = position - getHeadersCount();
        if (realPosition >= mInnerAdapter.getItemCount()) return mFootViews.keyAt(realPosition - mInnerAdapter.getItemCount());
        return mInnerAdapter.getItemViewType(realPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int realPosition = position - getHeadersCount();
        // Header and footer rows fall outside this range and are left as they are.
        if (realPosition >= 0 && realPosition < mInnerAdapter.getItemCount()) {
            mInnerAdapter.onBindViewHolder(holder, realPosition);
        }
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + mInnerAdapter.getItemCount() + mFootViews.size();
    }

    public void addHeaderView(View view) {
        // The key is based on the current size, so headers appear in the order they were added.
        mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, view);
    }

    public void addFootView(View view) {
        mFootViews.put(mFootViews.size() + BASE_ITEM_TYPE_FOOTER, view);
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }
}
