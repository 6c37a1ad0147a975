/*
 * Feeds a ListView with one text row per category name, reusing rows built from the platform
 * single-line layout. updateListView swaps in a whole new list and redraws.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.bean.CommonHealthyBean;

import java.util.List;

/**
 * 康复指导分类列表，每行显示分类名称；过滤后用updateListView换成新的列表
 */
public class CommonHealthyAdapter extends BaseAdapter {
    private final Context context;
    private List<CommonHealthyBean.DataBean> list;

    public CommonHealthyAdapter(Context context, List<CommonHealthyBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the reference rather than copying it. The list must not be null, since getCount
     * reads its size.
     */
    public void updateListView(List<CommonHealthyBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform simple_list_item_1 layout is a bare TextView, so the row is cast to one
            // below.
            convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
        }
        ((TextView) convertView).setText(list.get(position).name);
        return convertView;
    }
}
