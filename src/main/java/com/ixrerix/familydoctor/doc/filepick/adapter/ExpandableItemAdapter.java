/*
 * Flattens a list of groups and files into mShown, the rows the RecyclerView actually shows: each
 * top-level entry, followed by its sub-items when that group is in mExpanded. setNewData resets
 * the expansion set and rebuilds the list. Clicking a group toggles it in mExpanded, rebuilds and
 * redraws everything. Clicking a file toggles it in the shared MainFragmentActivity.fileSelection
 * and copies the resulting state into FileInfo.isCheck, or calls the limit listener if the toggle
 * is refused. View type 0 gets a one-line layout, and any other type gets a multiple-choice layout
 * whose check mark reflects isCheck.
 */
package com.ixrerix.familydoctor.doc.filepick.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixrerix.familydoctor.doc.filepick.activity.MainFragmentActivity;
import com.ixrerix.familydoctor.doc.filepick.bean.FileInfo;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.FileGroup;
import unnamed.FileInfoFactory;
import unnamed.OnLimitExceededListener;

/**
 * 可展开的文件列表：第0级是分类（点击展开/收起），第1级是文件（点击选中/取消，超出限制时回调）
 */
public class ExpandableItemAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final boolean mExpandAll;
    /**
     * Groups currently expanded. rebuild inserts a group's children only when the group is in this
     * set.
     */
    private final Set<FileGroup> mExpanded = new HashSet<>();
    /**
     * Rows in display order. Every position passed to the adapter methods indexes this list, so it
     * must be rebuilt before any notify call.
     */
    private final List<MultiItemEntity> mShown = new ArrayList<>();
    /**
     * Top-level entries, held by reference to the list passed to setNewData.
     */
    private List<MultiItemEntity> mData;
    private OnLimitExceededListener mOnLimitExceededListener;

    /**
     * @param expandAll 分类是否默认展开
     */
    public ExpandableItemAdapter(ArrayList<MultiItemEntity> data, boolean expandAll) {
        mExpandAll = expandAll;
        // setNewData also runs rebuild, so mShown is valid before the first bind.
        setNewData(data);
    }

    public void setNewData(ArrayList<MultiItemEntity> data) {
        mData = data;
        // Expansion state from earlier data is dropped. Without mExpandAll, every group starts
        // collapsed.
        mExpanded.clear();
        for (MultiItemEntity item : data) {
            if (mExpandAll && item instanceof FileGroup) mExpanded.add((FileGroup) item);
        }
        rebuild();
    }

    public void setOnLimitExceededListener(OnLimitExceededListener listener) {
        mOnLimitExceededListener = listener;
    }

    private void rebuild() {
        mShown.clear();
        for (MultiItemEntity item : mData) {
            mShown.add(item);
            // The cast holds because only FileGroup instances are ever added to mExpanded. For
            // example, data [G1 with 2 files, G2 with 1] with only G1 expanded gives [G1, f1, f2,
            // G2], so the count is 4.
            if (mExpanded.contains(item)) mShown.addAll(((FileGroup) item).getSubItems());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // FileInfo always reports 1, so file rows never get the one-line group layout.
        return mShown.get(position).getItemType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = ViewHolder.createViewHolder(parent.getContext(), parent,
                viewType == 0 ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice);
        // The listener is attached once per holder. The position is read at click time, so a
        // recycled holder or a rebuilt list still maps to the current row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    private void onItemClick(int position) {
        MultiItemEntity item = mShown.get(position);
        if (item instanceof FileGroup) {
            // remove returns false when the group was absent, so this single statement toggles
            // expansion.
            if (!mExpanded.remove(item)) mExpanded.add((FileGroup) item);
            rebuild();
            // The whole set is refreshed because expanding or collapsing changes the row count and
            // shifts every later position.
            notifyDataSetChanged();
        } else {
            FileInfo fileInfo = (FileInfo) item;
            // A true result means the selection changed. isCheck is then re-read from the
            // selection instead of flipped, which keeps the row and the selection in step.
            if (MainFragmentActivity.fileSelection.toggle(fileInfo)) {
                fileInfo.setIsCheck(MainFragmentActivity.fileSelection.isSelected(fileInfo));
                notifyItemChanged(position);
            } else if (mOnLimitExceededListener != null) {
                mOnLimitExceededListener.onLimitExceeded();
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MultiItemEntity item = mShown.get(position);
        if (item instanceof FileGroup) {
            FileGroup group = (FileGroup) item;
            // The title carries the child count in full-width parentheses, for example a group of
            // 3 files shows "（3）".
            holder.setText(android.R.id.text1, group.getTitle() + "（" + group.getSubItems().size() + "）");
        } else {
            FileInfo fileInfo = (FileInfo) item;
            CheckedTextView textView = holder.getView(android.R.id.text1);
            textView.setText(fileInfo.fileName + "\n" + FileInfoFactory.formatFileSize(fileInfo.fileSize) + "  " + fileInfo.time);
            textView.setChecked(fileInfo.isCheck);
        }
    }

    @Override
    public int getItemCount() {
        return mShown.size();
    }
}
