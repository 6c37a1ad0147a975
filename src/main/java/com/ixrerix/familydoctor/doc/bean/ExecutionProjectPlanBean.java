/*
 * Models the plans under one service item. Each DataBean has a numeric planId, the plan and
 * execution times with their doctor names, a creation time, isExe and a remark. In the sample,
 * exeDocName, exeTime and remark are null wherever isExe is false.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class ExecutionProjectPlanBean {


    /**
     * data : [{"planId":2754,"planTime":"2018-06-19","planDoctorName":"你","exeDocName":null,"exeTime":null,"createTime":"2018-06-19 16:16:18","isExe":false,"remark":null},{"planId":2755,"planTime":"2018-06-20","planDoctorName":"你","exeDocName":null,"exeTime":null,"createTime":"2018-06-19 16:16:19","isExe":false,"remark":null}]
     * message : Ok
     * total : 2
     * status : 200
     * recordsFiltered : 2
     * recordsTotal : 2
     * ts : 1529394441599
     * success : 2
     */

    public String message;
    public int total;
    public int status;
    public int recordsFiltered;
    public int recordsTotal;
    public long ts;
    public int success;
    public List<DataBean> data;

    public static class MetaBean {
    }

    /**
     * planId is a long here, while ExecutionPlanBean keeps planId as a String, so ids moved
     * between the two need a conversion.
     */
    public static class DataBean {
        /**
         * planId : 2754
         * planTime : 2018-06-19
         * planDoctorName : 你
         * exeDocName : null
         * exeTime : null
         * createTime : 2018-06-19 16:16:18
         * isExe : false
         * remark : null
         */

        public long planId;
        /**
         * Per the sample, planTime is a date-only string, while createTime also carries a time of
         * day.
         */
        public String planTime;
        public String planDoctorName;
        public String exeDocName;
        public String exeTime;
        public String createTime;
        public boolean isExe;
        public String remark;
    }
}
