/*
 * Holds three String fields, status, message and date, which are set either one by one or all at
 * once by the constructor.
 */
package com.ixrerix.familydoctor.doc.bean;

public class NoticeBean {

    public String status;
    public String message;
    public String date;

    public NoticeBean() {
    }

    public NoticeBean(String status, String message, String date) {
        this.status = status;
        this.message = message;
        this.date = date;
    }
}
