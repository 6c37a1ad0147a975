/*
 * Adapts a list of certificate-type entries for an AdapterView, showing each entry's name in a
 * single text row. The list is stored by reference, so changes to it appear once the adapter is
 * notified that its data changed. Item IDs are simply positions.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.CertificateTypeBean;

import java.util.List;

public class CertificateTypeAdapter extends BaseAdapter{
	
	private List<CertificateTypeBean.DataBean> certificateTypes;
	private Context context;

	public CertificateTypeAdapter(Context context, List<CertificateTypeBean.DataBean> certificateTypes){
		this.certificateTypes = certificateTypes;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return certificateTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return certificateTypes.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call without reusing convertView, then writes the name of
        // the entry at this position.
        View view = View.inflate(context, R.layout.item_cerficate_type, null);
        TextView tvName;
        tvName = (TextView) view.findViewById(R.id.tv_type_name);
        tvName.setText(certificateTypes.get(position).name);
		return view;
	}

}
