/*
 * Feeds a list view with one row per item, showing each item's orgName in the fuzzy-query row
 * layout.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.HealthServiceBean;

import java.util.List;

public class HealthServiceAdapter extends BaseAdapter {
    /**
     * Stored by reference, not copied; a null list makes getCount throw.
     */
    private List<HealthServiceBean.DataBean> items;
    private Context context;

    public HealthServiceAdapter(Context context, List<HealthServiceBean.DataBean> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HealthServiceBean.DataBean dataBean = items.get(position);
        // A new row is inflated on every call and convertView is ignored, so nothing from a
        // previous row carries over.
        View view = View.inflate(context, R.layout.item_fuzzy_query, null);
        TextView tv_query_name = (TextView) view.findViewById(R.id.tv_query_name);
        tv_query_name.setText(dataBean.orgName);
        return view;
    }
}
