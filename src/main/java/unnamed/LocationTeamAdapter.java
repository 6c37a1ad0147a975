/*
 * Feeds a list view with one row per location item in the fuzzy-query row layout, labelled by
 * region name or, when that is missing, by organisation name.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.LocationTeamBean;

import java.util.List;

public class LocationTeamAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stored by reference; getCount and getItem read it directly, so it must not be null.
     */
    private List<LocationTeamBean.DataBean> items;

    public LocationTeamAdapter(Context context, List<LocationTeamBean.DataBean> items) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationTeamBean.DataBean dataBean = items.get(position);
        // Inflates a fresh row on every call, ignoring convertView.
        View view = View.inflate(context, R.layout.item_fuzzy_query, null);
        TextView tv_query_name = (TextView) view.findViewById(R.id.tv_query_name);
        String regionName = dataBean.regionName;
        // TextUtils.isEmpty treats null and "" alike, so either falls back to orgName; for
        // example, regionName null with orgName X shows X.
        tv_query_name.setText(TextUtils.isEmpty(regionName) ? dataBean.orgName : regionName);
        return view;
    }
}
