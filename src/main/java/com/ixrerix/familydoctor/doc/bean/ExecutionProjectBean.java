/*
 * Models the list of service items for execution. Each DataBean names a content item and gives its
 * counts of executed and unexecuted plans, its tree code, and the package, item and resident ids
 * it belongs to. DataBean is Serializable, so single rows can be passed using Java serialization.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.io.Serializable;
import java.util.List;

public class ExecutionProjectBean {
    /**
     * data : [{"cotainsName":"儿童基本信息","executionPlan":0,"unexecutedPlan":0,"count":-1,"treeCode":"0000000002000000002","isStyle":true,"packageId":1204,"containsId":1,"itemId":3,"paramsValue":"2,1","paramsKey":"feecode","itemItemContainsId":1,"isTitle":true}]
     * message : Ok
     * total : 1
     * status : 200
     * recordsFiltered : 1
     * recordsTotal : 1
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
     * DataBean is Serializable while the outer class is not, so single rows can be serialized but
     * whole replies cannot.
     */
    public static class DataBean implements Serializable {
        /**
         * cotainsName : 儿童基本信息
         * executionPlan : 0
         * unexecutedPlan : 0
         * count : -1
         * treeCode : 0000000002000000002
         * packageId : 1204
         * containsId : 1
         * itemId : 3
         * paramsValue : 2,1
         * paramsKey : feecode
         * itemItemContainsId : 1
         * isTitle : true
         */

        public String cotainsName;
        public String target;
        public long executionPlan;
        public long unexecutedPlan;
        /**
         * count starts at -1, the value the sample also shows, so an unset count can be told apart
         * from a real 0.
         */
        public int count = -1;
        public String treeCode;
        /**
         * paramsValue is a String because the sample holds a comma list, 2,1.
         */
        public String paramsValue;
        public String paramsKey;
        public long itemItemContainsId;
        public boolean isTitle;
        public long residentId;
        public long containsId;
        public long itemId;
        public long packageId;
        public String packageName;
        public boolean hideExeButton;
        public String message;
        /**
         * phEnabled starts true, so a row counts as enabled unless something sets it false.
         */
        public boolean phEnabled = true;
        public String phlUrl;
        public boolean hasPlan;
        public int executionCount;
        public long serviceObject;
        public int serviceTimes;
    }


}
