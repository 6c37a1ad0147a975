// Stands in for BaseRecyclerViewAdapterHelper's MultiItemEntity (com.chad.library, not served here):
// an item that tells a multi-type adapter which view type it is.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
