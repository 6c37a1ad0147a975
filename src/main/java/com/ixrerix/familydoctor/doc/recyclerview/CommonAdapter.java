/*
 * Adapts MultiItemTypeAdapter to a single layout. One delegate claims every item, and its binding
 * is forwarded to the subclass's convert.
 */
package com.ixrerix.familydoctor.doc.recyclerview;

import android.content.Context;

import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

import java.util.List;

import unnamed.ItemDelegate;

/**
 * 单一条目布局的适配器，子类只需实现 convert
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        // The only delegate claims every item, so every row gets view type 0 and the same
        // layoutId.
        addItemViewDelegate(new ItemDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    /**
     * Called on each bind. position is the holder's adapter position, which includes any header
     * offset from a wrapping adapter.
     */
    protected abstract void convert(ViewHolder holder, T t, int position);
}
