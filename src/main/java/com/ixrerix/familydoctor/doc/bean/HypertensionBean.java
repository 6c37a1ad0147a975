/*
 * Holds a result envelope with a showTotal flag and a success field beside the usual status and
 * counts, plus a list of resident rows. In each row gender is an int while age is kept as a
 * String.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class HypertensionBean {

    public int status;
    public String message;
    public boolean showTotal;
    public int success;
    public int total;
    public long ts;
    public int recordsTotal;
    public int recordsFiltered;
    public MetaBean meta;
    public List<DataBean> data;

    public static class MetaBean {
    }

    public static class DataBean {

        public String addDoctorName;

        public String addTime;

        public String name;

        public String cerTypeName;

        public String residentId;

        public int gender;

        public String idCard;

        public String age;
    }
}
