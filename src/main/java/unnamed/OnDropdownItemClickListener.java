/*
 * Takes the same parameters as AdapterView.OnItemClickListener.onItemClick, including the row
 * position and id.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * 下拉菜单选项点击
 */
public interface OnDropdownItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
