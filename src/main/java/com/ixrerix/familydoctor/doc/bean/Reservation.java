/*
 * Nests a day, given as date and week strings, over a list of shifts, each with an id, time text
 * and a list of doctors.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class Reservation {

    public String date;
    public String week;
    public List<ShiftBean> shift;

    public static class ShiftBean {
        public int shiftId;
        public String workShiftTime;
        public List<DoctorsBean> doctors;

        public static class DoctorsBean {
            public String docName;
            public String doctorId;
        }
    }
}
