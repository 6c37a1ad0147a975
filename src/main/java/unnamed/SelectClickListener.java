/*
 * Per-row callbacks for a selection list: convert fills the row's views, and the click callbacks
 * report the row; a true result from onItemLongClick consumes the long click.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

/**
 * 选择列表的条目：绑定显示和点击
 */
public interface SelectClickListener<T> {
    void convert(ViewHolder holder, T bean, int position);

    void onItemClick(View view, RecyclerView.ViewHolder holder, T bean, int position);

    boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, T bean, int position);
}
