/*
 * Binds resident search results to freshly inflated rows with name, package, team, validity period
 * and a state label looked up in the signStates list.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.SearchResidentBean;
import com.ixrerix.familydoctor.doc.bean.SignStateBean;

import java.util.List;

/**
 * 签约管理中的列表数据
 */
public class SignResidentAdapter extends BaseAdapter {
    List<SignStateBean.DataBean> signStates;
    private List<SearchResidentBean.DataBean> items;
    private Context context;

    public SignResidentAdapter(Context context, List<SearchResidentBean.DataBean> items, List<SignStateBean.DataBean> signStates) {
        this.items = items;
        this.signStates = signStates;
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
        // A new row is inflated each time, so fields not set below keep the layout's defaults and
        // nothing leaks in from other rows.
        View view = View.inflate(context, R.layout.item_sign_resident, null);
        TextView tv_record_name = (TextView) view.findViewById(R.id.tv_record_name);
        TextView tv_record_qyfwb = (TextView) view.findViewById(R.id.tv_record_qyfwb);
        TextView tv_record_qytd = (TextView) view.findViewById(R.id.tv_record_qytd);
        TextView tv_record_yxq = (TextView) view.findViewById(R.id.tv_record_yxq);
        TextView sign_state = (TextView) view.findViewById(R.id.tv_state);
        SearchResidentBean.DataBean dataBean = items.get(position);
        tv_record_name.setText(dataBean.name);
        tv_record_qyfwb.setText(dataBean.packageName);
        tv_record_qytd.setText(dataBean.teamName);
        // Plain concatenation: a null date prints as "null", so a missing expireDate gives the
        // start date followed by 至null.
        tv_record_yxq.setText(dataBean.startDate + "至" + dataBean.expireDate);
        // The loop does not stop at a match, so if several states share an id the last one's name
        // is shown; with no match the label keeps its layout text.
        for(SignStateBean.DataBean validityItem : signStates){
            if (dataBean.validState == validityItem.id) {
                sign_state.setText(validityItem.name);
            }
        }
        return view;
    }
}
