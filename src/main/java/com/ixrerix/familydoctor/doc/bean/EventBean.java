/*
 * Small message object holding a text, a status and a flag; the one-argument constructor leaves
 * status and flag at 0.
 */
package com.ixrerix.familydoctor.doc.bean;

public class EventBean {
    public EventBean() {
    }

    public EventBean(String msg) {
        this.msg = msg;
    }

    public EventBean(String msg, int status, int flag) {
        this.msg = msg;
        this.status = status;
        this.flag = flag;
    }

    public String msg;
    public int status;
    public int flag;
}
