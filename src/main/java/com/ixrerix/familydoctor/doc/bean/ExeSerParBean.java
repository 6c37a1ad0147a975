/*
 * Models a service execution reply. DataBean holds one person's details and a list of ListBean
 * records. Each record is one executed service, with its doctor, time, address, images, next visit
 * date and view, detail and evaluation links.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class ExeSerParBean {

    public MetaBean meta;
    public DataBean data;
    public String message;
    public int total;
    public int status;
    public int recordsFiltered;
    public int recordsTotal;
    public long ts;
    public int success;

    public static class MetaBean {
    }

    public static class DataBean {

        public String age;
        public int sex;
        public String name;
        public String telephone;
        public String idCard;
        /**
         * DataBean has both sex and gender as ints, and nothing in this class ties one to the
         * other.
         */
        public int gender;
        public List<ListBean> list;

        public static class ListBean {

            public String serExeId;
            public String doctorId;
            public String doctorName;
            public String serviceTime;
            public String serviceExecutionId;
            public String serviceAddress;
            public String serviceImgUrl;
            public String nextVisitDate;
            public String evaluateUrl;
            public String viewUrl;
            public String target;
            public String targetName;
            public String serviceDetailsUrl;
            public boolean hasEvaluate;
            public int isEvaluate;
            public String executionImgUrl;
            /**
             * isOld is a plain boolean that stays false until set.
             */
            public boolean isOld;
        }
    }
}
