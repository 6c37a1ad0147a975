/*
 * Holds a single-object result in which ts is a String and data is one DataBean rather than a
 * list. That DataBean names one resident and carries a list of ListBean visit rows, each with
 * dates, doctor, URLs and service place.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class HypertensionExeBean {

    public int status;
    public String message;
    public String errorcode;
    public int total;
    public String ts;
    public DataBean data;

    public static class DataBean {

        /**
         * An int here, while gender and age below are Strings.
         */
        public int residentId;

        public String residentName;

        public String idCard;

        public String gender;

        public String age;

        public String telephone;

        public List<ListBean> list;

        public static class ListBean {

            public String visitId;

            public String visitDate;

            public String nextVisitDate;

            public String doctorId;

            public String doctorName;

            public String updateUrl;

            public String viewUrl;

            public String visitType;

            public String target;

            public String serviceImgUrl;

            public String serviceAddress;
        }
    }
}
