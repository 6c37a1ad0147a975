package com.ixrerix.familydoctor.doc.bean;

/**
 * Shape differs from the other wrappers: status is 1000 on success, the text is msg, and ts is a
 * date-time string.
 */
public class TransferWebViewBean {

    /**
     * id : 129090
     * status : 1000
     * msg : 操作成功
     * ts : 2019-09-30 13:53:25
     */

    public int id;
    public int status;
    public String msg;
    public String ts;
}
