/*
 * Binds signing records to recycled list rows showing name, package, team, signing time, signing
 * doctor, an optional validity period and a state badge. Rows are reused through a
 * SignRecordViewHolder kept in the view tag, so every getView call resets each field it may have
 * changed before, including the background, the validity visibility and the badge. The badge text,
 * icon and colour come from matching the record's validState against the signStates list passed
 * in.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.DoctorSignRecordBean;
import com.ixrerix.familydoctor.doc.bean.SignStateBean;

import java.util.List;

public class SignRecordAdapter extends BaseAdapter {

    private List<DoctorSignRecordBean.DataBean> items;
    private Context context;
    /**
     * Lookup table for the state badge: entries are matched on id and styled by code.
     */
    private List<SignStateBean.DataBean> signStates;

    public SignRecordAdapter(Context context, List<DoctorSignRecordBean.DataBean> items, List<SignStateBean.DataBean> signStates) {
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
        SignRecordViewHolder vh;
        // A recycled view carries its holder in the tag; a row is inflated and its holder created
        // and stored only when convertView is null.
        if (convertView != null) {
            vh = (SignRecordViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.item_sign_resident, null);
            vh = new SignRecordViewHolder(convertView);
            convertView.setTag(vh);
        }

        // Position 3 takes the e9e9e9 drawable and position 4 the cae6fe one. Both branches set
        // the background because a recycled row keeps its old one.
        if (position % 2 != 0) {
            vh.backgroundLayout.setBackground(ResUtils.getResources().getDrawable(R.drawable.sign_list_view_touch_bg_e9e9e9));
        } else {
            vh.backgroundLayout.setBackground(ResUtils.getResources().getDrawable(R.drawable.sign_list_view_touch_bg_cae6fe));
        }

        DoctorSignRecordBean.DataBean dataBean = items.get(position);
        // A null or empty value shows the data-error string; a missing signing doctor shows its
        // own fixed text instead.
        setTextOrDefault(vh.nameView, dataBean.name, context.getString(R.string.tv_data_error));
        setTextOrDefault(vh.packageView, dataBean.packageName, context.getString(R.string.tv_data_error));
        setTextOrDefault(vh.teamView, dataBean.teamName, context.getString(R.string.tv_data_error));
        setTextOrDefault(vh.signTimeView, dataBean.time, context.getString(R.string.tv_data_error));
        setTextOrDefault(vh.signDoctorView, dataBean.signDoctorName, "旧版本签约，未设置");
        // The period is shown only when both dates are present, as start 至 expire; visibility is
        // set both ways because the row may be recycled.
        if (TextUtils.isEmpty(dataBean.startDate) || TextUtils.isEmpty(dataBean.expireDate)) {
            vh.validityLayout.setVisibility(View.GONE);
        } else {
            vh.validityLayout.setVisibility(View.VISIBLE);
            setTextOrDefault(vh.validityView, dataBean.startDate + "至" + dataBean.expireDate, context.getString(R.string.tv_data_error));
        }

        // Stops at the first state whose id equals validState. stateView is cleared first, so with
        // no match, or with a code not listed below, it shows no icon or badge colour.
        vh.stateView.setText("");
        vh.stateView.setCompoundDrawables(null, null, null, null);
        vh.stateView.setBackground(null);
        for (SignStateBean.DataBean validityItem : signStates) {
            if (dataBean.validState == validityItem.id) {
                vh.stateView.setText(validityItem.name);
                switch (validityItem.code) {
                    // Each known code pairs an icon with a background drawable; the mapping is
                    // fixed here, so any other code needs its own case to be styled.
                    case "Parameter.Validity.Normal":
                        setStateIcon(vh.stateView, R.mipmap.yiqian);
                        vh.stateView.setBackground(ResUtils.getResources().getDrawable(R.drawable.bg_item_tv_48bb45));
                        break;
                    case "Parameter.Validity.Transfer":
                        setStateIcon(vh.stateView, R.mipmap.zhuanqian);
                        vh.stateView.setBackground(ResUtils.getResources().getDrawable(R.drawable.bg_item_tv_44a0ed));
                        break;
                    case "Parameter.Validity.Terminate":
                        setStateIcon(vh.stateView, R.mipmap.jieyue);
                        vh.stateView.setBackground(ResUtils.getResources().getDrawable(R.drawable.bg_item_tv_90908f));
                        break;
                    case "Parameter.Validity.Pending":
                        setStateIcon(vh.stateView, R.mipmap.daishenhe);
                        vh.stateView.setBackground(ResUtils.getResources().getDrawable(R.drawable.bg_item_tv_d3c201));
                        break;
                    case "Parameter.Validity.BeConfirmed":
                        setStateIcon(vh.stateView, R.mipmap.daiqueren);
                        vh.stateView.setBackground(ResUtils.getResources().getDrawable(R.drawable.bg_item_tv_d744ed));
                        break;
                }
                break;
            }
        }
        return convertView;
    }

    /**
     * Picks between a value and its fallback; null and "" both count as missing.
     */
    private void setTextOrDefault(TextView tv, String text, String defualtText) {
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        } else {
            tv.setText(defualtText);
        }
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so they are first set to a 30 by
     * 30 dp square converted to pixels; the icon goes above the text.
     */
    private void setStateIcon(TextView tv, int iconId) {
        int iconWidth = DensityUtils.dip2px(context, 30);
        int iconHeight = DensityUtils.dip2px(context, 30);
        Drawable drawable = ResUtils.getResources().getDrawable(iconId);
        drawable.setBounds(0, 0, iconWidth, iconHeight);
        tv.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Looks up all nine child views once per inflated row.
     */
    class SignRecordViewHolder {
        TextView nameView;
        TextView packageView;
        TextView teamView;
        TextView validityView;
        TextView stateView;
        LinearLayout backgroundLayout;
        LinearLayout validityLayout;
        TextView signTimeView;
        TextView signDoctorView;

        public SignRecordViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.tv_record_name);
            packageView = (TextView) convertView.findViewById(R.id.tv_record_qyfwb);
            teamView = (TextView) convertView.findViewById(R.id.tv_record_qytd);
            validityView = (TextView) convertView.findViewById(R.id.tv_record_yxq);
            stateView = (TextView) convertView.findViewById(R.id.tv_state);
            backgroundLayout = (LinearLayout) convertView.findViewById(R.id.ll_bg);
            validityLayout = (LinearLayout) convertView.findViewById(R.id.ll_record_validity);
            signTimeView = (TextView) convertView.findViewById(R.id.tv_record_sign_time);
            signDoctorView = (TextView) convertView.findViewById(R.id.tv_record_sign_doc_name);
        }


    }
}
