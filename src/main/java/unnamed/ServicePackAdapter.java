/*
 * Turns service package items into list rows showing the package name, its price and a breakdown
 * of prices by fee type. Each getView call inflates a new row and wires its button to
 * selectServicePack. That method looks up the running activity of the same class as the adapter's
 * context before posting the chosen item.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.ServicePackBean;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Lists service packages. The button in each row posts that package through EventBus and
 * closes the screen that holds the list.
 */
public class ServicePackAdapter extends BaseAdapter {
    private List<ServicePackBean.DataBean> items;
    private Context context;

    public ServicePackAdapter(Context context, List<ServicePackBean.DataBean> items) {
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
        View view = View.inflate(context, R.layout.item_service_pack, null);
        TextView tv_service_pack_info = (TextView) view.findViewById(R.id.tv_service_pack_info);
        TextView tv_item_service_pack_name = (TextView) view.findViewById(R.id.tv_item_service_pack_name);
        TextView tv_item_service_pack_price = (TextView) view.findViewById(R.id.tv_item_service_pack_price);
        Button bt_watch_pack_info = (Button) view.findViewById(R.id.bt_watch_pack_info);
        ServicePackBean.DataBean dataBean = items.get(position);
        tv_item_service_pack_name.setText(dataBean.packageName);
        // The price is the number followed by 元; for example, charge 100 gives "100元".
        tv_item_service_pack_price.setText(dataBean.charge + "元");
        StringBuilder sb = new StringBuilder();
        // Builds one line per fee type, each ending in a newline; for example, a fee type named A
        // costing 30 adds "A：30元". An empty packagePrices list gives empty text, and a null list
        // throws.
        for (ServicePackBean.DataBean.PackagePricesBean packagePricesBean : dataBean.packagePrices) {
            sb.append(packagePricesBean.feeWayName).append("：").append(packagePricesBean.feeWayCharge).append("元\n");
        }
        tv_service_pack_info.setText(sb.toString());
        bt_watch_pack_info.setOnClickListener(v -> selectServicePack(dataBean, v));
        return view;
    }

    private void selectServicePack(ServicePackBean.DataBean bean, View v) {
        // Looks up an activity by the class of the context given to the constructor; a null result
        // shows a toast instead of posting.
        Activity activity = APP.getActivityOfClass(context.getClass());
        if (activity != null) {
            EventBus.getDefault().post(bean);
            activity.finish();
        } else {
            ToastUtils.showMessage(APP.context, "数据错误，请重新打开些界面后重试");
        }
    }
}
