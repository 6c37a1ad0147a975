/*
 * Holds a paged result envelope with status, message, counts and a timestamp, plus a list of
 * DataBean family member records. Each record carries its own list of DisabilityOptionsBean
 * entries. All fields are public and set directly, and MetaBean has no fields.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.io.Serializable;
import java.util.List;

public class FamilyBean {

    public int status;
    public String message;
    public int total;
    public long ts;
    public int recordsTotal;
    public int recordsFiltered;
    public MetaBean meta;
    public List<DataBean> data;

    public static class MetaBean {
    }

    /**
     * Serializable together with its nested option type, so a member and its options can both go
     * through Java serialization.
     */
    public static class DataBean implements Serializable {

        public String contactPhone;
        public String disabilityOther;
        public String contactName;
        public String icon;
        public int isMaster;
        public String idCard;
        public String telephone;
        public String nowAddress;
        public String accid;
        public int signState;
        public int certificateType;
        public int sex;
        public String uid;
        public String name;
        public String relationship;
        public List<DisabilityOptionsBean> disabilityOptions;

        public static class DisabilityOptionsBean implements Serializable {

            public int id;
            public String name;
        }
    }
}
