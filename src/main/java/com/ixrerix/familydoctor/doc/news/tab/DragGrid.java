/*
 * A grid for subscribed channels that behaves like OtherGridView, growing to full content height.
 */
package com.ixrerix.familydoctor.doc.news.tab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 已订阅频道的网格，和 OtherGridView 一样按全部条目撑开高度
 */
public class DragGrid extends OtherGridView {

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
