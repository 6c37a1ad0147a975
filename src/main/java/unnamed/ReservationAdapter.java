/*
 * Shows a schedule list in which each row is one Reservation date with its shifts, and each shift
 * lists its doctors. Every getView call rebuilds the row from scratch, inflating one child layout
 * per shift and one per doctor. Tapping a doctor's name shows that name in a toast through the
 * activity.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.Reservation;
import com.ixrerix.familydoctor.doc.module.reservation.activity.ReservationActivity;

import java.util.List;

public class ReservationAdapter extends BaseAdapter {
    /**
     * The activity is both the inflation context and the source of the LayoutInflater for the
     * child views.
     */
    private ReservationActivity activity;
    private List<Reservation> items;

    public ReservationAdapter(ReservationActivity activity, List<Reservation> items) {
        this.items = items;
        this.activity = activity;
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
        final Reservation pb = items.get(position);
        // convertView is ignored; reusing it as is would stack the added shift and doctor views
        // onto the old ones.
        View view = View.inflate(activity, R.layout.reservation_item, null);

        TextView tv_date = (TextView) view.findViewById(R.id.tv_reservation_date);
        LinearLayout ll_pb = (LinearLayout) view.findViewById(R.id.ll_reservation_pb);

        // The shift list and each shift's doctor list are iterated directly, so neither may be
        // null; an empty list just leaves that section empty.
        for(final Reservation.ShiftBean pbmiddle : pb.shift){
            RelativeLayout rl_morning = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.reservation_item_child,null);
            TextView tv_morning = (TextView) rl_morning.findViewById(R.id.tv_reservation_pb_name);
            tv_morning.setText(pbmiddle.workShiftTime);
            LinearLayout ll_doctor = (LinearLayout) rl_morning.findViewById(R.id.ll_reservation_pb_doctor);
            for(final Reservation.ShiftBean.DoctorsBean pbchild : pbmiddle.doctors){
                RelativeLayout rl_doctor = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.reservation_item_child_doctor,null);
                TextView tv_reservation_pb_username = (TextView) rl_doctor.findViewById(R.id.tv_reservation_pb_username);
                tv_reservation_pb_username.setText(pbchild.docName);
                // The lambda captures this doctor, so each name shows its own toast.
                tv_reservation_pb_username.setOnClickListener(v -> onDoctorClick(pbchild, v));
                ll_doctor.addView(rl_doctor);
            }
            ll_pb.addView(rl_morning);
        }
        tv_date.setText(items.get(position).date);
        return view;
    }

    private void onDoctorClick(Reservation.ShiftBean.DoctorsBean pbchild, View v) {
        ToastUtils.showToastMessage(activity,pbchild.docName);
    }
}
