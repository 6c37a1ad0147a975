/*
 * Holds a response listing residents picked for referral. Each resident's cause list holds
 * selectable enum options, and every option carries its own isChecked flag.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class TransferResidentBean {


    /**
     * meta : {}
     * message : 撤回成功
     * ts : 1569659870738
     * success : 1
     * status : 0
     * total : 1
     * recordsTotal : 1
     * recordsFiltered : 1
     */

    public MetaBean meta;
    public String message;
    public long ts;
    public int success;
    public int status;
    public int total;
    public int recordsTotal;
    public int recordsFiltered;
    public List<DataBean> data;

    public static class MetaBean {
    }

    public static class DataBean {
        /**
         * isHypertension : true
         * gender : 2
         * cause : [{"enumid":"enum-361438e9-b527-4ed3-ba46-50500e91cdea","enumname":"随访管理","enumvalue":"随访管理","displayOrder":"1","state":"true","isChecked":true}]
         * residentId : 77764
         * age : 81
         */


        public int gender;
        public String telephone;
        public String name;
        /**
         * residentId is a String here, unlike the long residentId in TransferListBean rows.
         */
        public String residentId;
        public int age;
        public String nowAddress;
        public boolean isHypertension;
        public String idCard;
        public List<causeBean> cause;

        public static class causeBean {

            public causeBean() {
            }

            /**
             * Stores every argument in the field of the same name. The no-arg constructor remains
             * for building an empty option and filling its fields one by one.
             */
            public causeBean(String id, String enumid, String enumname, String enumvalue, String displayOrder, String state, boolean isChecked) {
                this.id = id;
                this.enumid = enumid;
                this.enumname = enumname;
                this.enumvalue = enumvalue;
                this.displayOrder = displayOrder;
                this.state = state;
                this.isChecked = isChecked;
            }

            public String id;
            public String enumid;//coded
            public String enumname;//name
            public String enumvalue;//value
            /**
             * displayOrder and state are Strings even when they hold a number or a truth value, as
             * the sample shows with "1" and "true"; only isChecked is a real boolean.
             */
            public String displayOrder;
            public String state;
            public boolean isChecked;

        }
    }
}
