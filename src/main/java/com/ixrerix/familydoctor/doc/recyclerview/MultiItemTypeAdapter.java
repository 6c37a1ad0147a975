/*
 * A RecyclerView adapter that sends each item to the first registered ItemDelegate that accepts
 * it. The delegate's index in the list is the view type. That index picks the layout in
 * onCreateViewHolder and the binder in onBindViewHolder. Click and long-click listeners are
 * attached once, when each holder is created.
 */
package com.ixrerix.familydoctor.doc.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemDelegate;

/**
 * 多种条目类型的适配器：每种类型由一个 ItemDelegate 决定布局和绑定
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    /**
     * The caller's list is kept by reference, so later edits to it show after a notify call.
     */
    protected List<T> mDatas;
    /**
     * Registration order matters. A delegate's index here is its view type, and earlier delegates
     * win ties.
     */
    private final List<ItemDelegate<T>> mDelegates = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemDelegate<T> delegate) {
        mDelegates.add(delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // The first match wins. For example, with delegates [A, B] where both accept an item, the
        // type is 0, so A's layout and convert are used.
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isForViewType(mDatas.get(position), position)) return i;
        }
        // An item that no delegate accepts fails here instead of being given an unknown view type.
        throw new IllegalArgumentException("没有匹配位置 " + position + " 的 ItemDelegate");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a delegate index returned by getItemViewType, so it always points to a
        // registered delegate.
        final ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, mDelegates.get(viewType).getItemViewLayoutId());
        // 回调的位置是外层适配器（含头部）中的位置
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than capturing it at creation, because a
                // holder is reused for many positions. It is RecyclerView.NO_POSITION while the
                // holder is being removed.
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false without a listener, so the long press is not consumed.
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is read at the local position, but convert receives the outer position. With
        // two headers, item 0 is bound with position 2.
        mDelegates.get(getItemViewType(position)).convert(holder, mDatas.get(position), holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
