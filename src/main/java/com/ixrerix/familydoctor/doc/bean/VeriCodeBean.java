package com.ixrerix.familydoctor.doc.bean;

/**
 * 获取验证码的回调
 */
public class VeriCodeBean {


    /**
     * meta : {}
     * message : 获取成功
     * ts : 1540298459039
     * status : 0
     * total : 0
     * recordsTotal : 0
     * recordsFiltered : 0
     * data : {"veriCode":"hbJbbS"}
     */

    public MetaBean meta;
    public String message;
    public long ts;
    public int status;
    public int total;
    public int recordsTotal;
    public int recordsFiltered;
    public DataBean data;

    public static class MetaBean {
    }

    /**
     * veriCode is mixed-case text such as "hbJbbS", so it stays a String.
     */
    public static class DataBean {
        /**
         * veriCode : hbJbbS
         */

        public String veriCode;
    }
}
