package com.ixrerix.familydoctor.doc.bean;

/**
 * 更新高血压下次随访时间
 * data: {data: 0(0：成功；1：需要更新高血压信息s，请先更新)},message: "操作成功",status: 1000,total: 1,ts: "2020-06-25 00:00:00"
 */
public class UpdateHypertensionNextDateBean {

    /**
     * errorcode : 0
     * data : {"data":0}
     * message : 操作成功
     * status : 1000
     * total : 1
     * ts : 2020-06-25 00:00:00
     */

    public String errorcode;
    public DataBean data;
    public String message;
    public int status;
    public int total;
    public String ts;

    /**
     * data.data is 0 on success. It is 1 when the hypertension information must be updated first.
     */
    public static class DataBean {
        /**
         * data : 0
         */

        public int data;
    }
}
