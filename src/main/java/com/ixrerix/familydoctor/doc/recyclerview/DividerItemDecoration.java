/*
 * Gives the support-library DividerItemDecoration a local name. It draws the theme's list divider
 * along the given orientation.
 */
package com.ixrerix.familydoctor.doc.recyclerview;

import android.content.Context;

/**
 * 列表分割线，使用主题的 listDivider，orientation 为 LinearLayoutManager.VERTICAL/HORIZONTAL
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
