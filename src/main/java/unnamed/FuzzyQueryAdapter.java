/*
 * Adapts fuzzy-search results for an AdapterView, showing each result's region name in a single
 * text row. IDs are positions, and the result list is held by reference.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.FuzzyQueryBean;

import java.util.List;

public class FuzzyQueryAdapter extends BaseAdapter{

	private List<FuzzyQueryBean.DataBean> fuzzyResults;
	private Context context;

	public FuzzyQueryAdapter(Context context, List<FuzzyQueryBean.DataBean> fuzzyResults){
		this.fuzzyResults = fuzzyResults;
		this.context = context;
	}

	@Override
	public int getCount() {
        return fuzzyResults.size();
	}

	@Override
	public Object getItem(int position) {
		return fuzzyResults.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView, then writes the region name of
        // the result at this position.
        View view = View.inflate(context, R.layout.item_fuzzy_query, null);
        TextView tvName;
        tvName = (TextView) view.findViewById(R.id.tv_query_name);
        tvName.setText(fuzzyResults.get(position).regionName);
		return view;
	}

}
