/*
 * Plain holder for a paged list of signing records, each with a name and time, user, sign, team
 * and package ids, team and package names, the sign year and start and expiry dates; it has no
 * behaviour.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class SignRecordBean {

    public int status;
    public long ts;
    public String message;
    public MetaBean meta;
    public int total;
    public int recordsTotal;
    public int recordsFiltered;
    public List<DataBean> data;

    public static class MetaBean {
    }

    public static class DataBean {

        public String name;
        public String time;

        public int uid;
        public int signId;
        public int teamId;
        public int packageId;
        public String teamName;
        public String packageName;
        public int signYear;
        public String startDate;
        public String expireDate;
    }
}
