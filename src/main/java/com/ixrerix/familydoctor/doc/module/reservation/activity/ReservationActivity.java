/*
 * Shows reservation days in a ListView. initData builds a fixed schedule in memory, logs it as
 * JSON and hands it to ReservationAdapter. The list view field is filled by
 * ReservationActivity_ViewBinding. The toolbar gets a blue background, a white title and a back
 * icon. The refresh and load callbacks have empty bodies, so the list changes only when initData
 * runs.
 */
package com.ixrerix.familydoctor.doc.module.reservation.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.Reservation;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ReservationAdapter;
import unnamed.AppLog;

public class ReservationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{

    @BindView(R.id.lv_reservation)
    ListView lv_reservation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initTitleBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.register_toolbar);
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        toolbar.setTitleTextColor(getColorR(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);//默认黑色的返回按钮。
        // Tapping the navigation icon acts the same as the back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_reservation;
    }

    @Override
    public void initData() {

        // Each call builds a new list, so the adapter never shares data with an earlier one.
        ReservationAdapter reservationAdapter = new ReservationAdapter(this,loadReservations());

        lv_reservation.setAdapter(reservationAdapter);

    }
    /**
     * Builds four days, each with three shifts of two doctors, so 4 × 3 × 2 = 24 doctor entries in
     * all. For day i the week label and the date string both end with the digit i; for example, i
     * = 2 ends both with "2".
     */
    public List<Reservation> loadReservations(){
        Reservation data;
        List<Reservation> reservations = new ArrayList<>();

        for(int i=0;i<4;i++){
            data = new Reservation();
            data.week = "星期"+i;
            data.date = "2017-02-1"+i;

            List<Reservation.ShiftBean> shift = new ArrayList<>();

            // 班次
            for(int s=0;s<3;s++){
                Reservation.ShiftBean bean = new Reservation.ShiftBean();
                // s picks the shift: 0 is the morning shift, 1 the middle shift and 2 the evening
                // shift. The loop runs only s = 0..2, so every bean gets a label and doctors.
                if(s==0){
                    bean.workShiftTime = "早班";

                    List<Reservation.ShiftBean.DoctorsBean> doctors = new ArrayList<>();
                    Reservation.ShiftBean.DoctorsBean doctor = null;
                    for(int d=0;d<2;d++){
                        doctor = new Reservation.ShiftBean.DoctorsBean();
                        doctor.docName = "王五"+d;
                        // The id is d times a per-shift factor, so the morning shift gives "0" and
                        // "2", the middle shift "0" and "4", and the evening shift "0" and "8". As
                        // a result "0" appears in every shift.
                        doctor.doctorId = d * 2 +"";
                        doctors.add(doctor);
                    }
                    bean.doctors = doctors;

                }else if(s ==1){
                    bean.workShiftTime = "中班";

                    List<Reservation.ShiftBean.DoctorsBean> doctors = new ArrayList<>();
                    Reservation.ShiftBean.DoctorsBean doctor = null;
                    for(int d=0;d<2;d++){
                        doctor = new Reservation.ShiftBean.DoctorsBean();
                        doctor.docName = "李四"+d;
                        doctor.doctorId = d * 4 +"";
                        doctors.add(doctor);
                    }
                    bean.doctors = doctors;


                }else if(s == 2){
                    bean.workShiftTime = "晚班";

                    List<Reservation.ShiftBean.DoctorsBean> doctors = new ArrayList<>();
                    Reservation.ShiftBean.DoctorsBean doctor = null;
                    for(int d=0;d<2;d++){
                        doctor = new Reservation.ShiftBean.DoctorsBean();
                        doctor.docName = "赵六"+d;
                        doctor.doctorId = d * 8 +"";
                        doctors.add(doctor);
                    }
                    bean.doctors = doctors;
                }
                shift.add(bean);
            }

            data.shift = shift;

            reservations.add(data);
        }

        // Serializes the whole nested list into one string for the debug log on every call.
        AppLog.debug(JSON.toJSON(reservations).toString());

        return reservations;
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onRefresh() {

    }
}
