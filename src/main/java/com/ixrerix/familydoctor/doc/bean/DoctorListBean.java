/*
 * Models a doctor list reply in which each DataBean carries name, docId, title, specialty, icon,
 * telephone and accid strings.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class DoctorListBean {

    public MetaBean meta;
    public int total;
    public String message;
    public int status;
    public int recordsFiltered;
    public int recordsTotal;
    public String ts;
    public List<DataBean> data;

    public static class MetaBean {
    }

    public static class DataBean {

        public String docName;
        public String docId;
        public String title;
        public String specialty;
        public String icon;
        public String telephone;
        public String accid;

        public DataBean() {
        }

        /**
         * Sets only docName and docId; the other five strings stay null.
         */
        public DataBean(String docName, String docId) {
            this.docName = docName;
            this.docId = docId;
        }
    }
}
