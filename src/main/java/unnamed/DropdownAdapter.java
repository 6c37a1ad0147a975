/*
 * ArrayAdapter of strings for dropdown choices. ArrayAdapter binds each string into the root of
 * the given layout, so that root must be a TextView.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 下拉菜单的选项列表，每行一段文字（布局的根是TextView）
 */
public class DropdownAdapter extends ArrayAdapter<String> {

    public DropdownAdapter(Context context, int layoutResId, List<String> items) {
        super(context, layoutResId, items);
    }

    public DropdownAdapter(Context context, int layoutResId, String[] items) {
        super(context, layoutResId, items);
    }
}
