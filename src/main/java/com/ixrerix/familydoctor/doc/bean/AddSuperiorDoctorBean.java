/*
 * Holds the parsed reply to adding a remote guidance team: a status code, a message and a
 * timestamp.
 */
package com.ixrerix.familydoctor.doc.bean;

/**
 * 新增远程指导团队的返回
 */
public class AddSuperiorDoctorBean {

    public int status;
    public String message;
    public long ts;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
