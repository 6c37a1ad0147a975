/*
 * Holds the reply that lists contract evaluations, along with its status and message.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

/**
 * 签约评价列表的返回
 */
public class SignEvaluableBean {

    public int status;
    public String message;
    public long ts;
    public List<SignEvaluableData> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<SignEvaluableData> getData() {
        return data;
    }
}
