/*
 * Feeds a list view with one row per team, showing teamName in the fuzzy-query row layout.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.TeamBean;

import java.util.List;

public class TeamAdapter extends BaseAdapter {
    private Context context;

    /**
     * Stored by reference; getCount and getItem read it directly, so it must not be null.
     */
    private List<TeamBean.DataBean> items;

    public TeamAdapter(Context context, List<TeamBean.DataBean> items) {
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
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeamBean.DataBean dataBean = items.get(position);
        // Each call inflates a new row and ignores convertView.
        View view = View.inflate(context, R.layout.item_fuzzy_query, null);
        TextView tv_query_name = (TextView) view.findViewById(R.id.tv_query_name);
        tv_query_name.setText(dataBean.teamName);
        return view;
    }
}
