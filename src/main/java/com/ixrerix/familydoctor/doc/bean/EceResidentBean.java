/*
 * Models a list of residents. Each DataBean gives uid, sign and package ids, identity and
 * certificate type, contact, time, validation state, agreement link and doctor name.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class EceResidentBean {

    public MetaBean meta;
    public String message;
    public int total;
    public int status;
    public String ts;
    public List<DataBean> data;

    public static class MetaBean {
    }

    public static class DataBean {

        public String uid;
        public String signId;
        public String packageId;
        public String packageName;
        public String idCard;
        public String cerTypeName;
        public String name;
        /**
         * age is a String, while sex and validateState are ints; every value is kept as received,
         * with no conversion.
         */
        public String age;
        public String telephone;
        public String time;
        public int sex;
        public String validateName;
        public int validateState;
        public String agreementUrl;
        public String signDoctorName;
    }
}
