/*
 * Holds a result envelope with status, message, counts, a success field and a timestamp. Its data
 * is a list of DataBean rows, each combining a person's identity fields with team, package and
 * sign fields.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class FamilyManagerSignBean {

    public int status;
    public String message;
    public int total;
    public long ts;
    public int recordsTotal;
    public int recordsFiltered;
    public int success;
    public MetaBean meta;
    public List<DataBean> data;

    public static class MetaBean {
    }

    /**
     * Mixes int ids with String fields; validateState and familyId are strings, not numbers.
     */
    public static class DataBean {

        public String name;
        public String idCard;
        public int teamId;
        public int haveSign;
        public int signId;
        public int packageId;
        public String teamName;
        public String packageName;
        public String validateState;
        public String time;
        public String signDoctorName;
        public String familyId;
        public int uid;
        public int haveFamily;
    }
}
