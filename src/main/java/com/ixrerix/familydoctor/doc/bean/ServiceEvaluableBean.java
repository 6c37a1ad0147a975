/*
 * Holds the reply that lists follow-up service evaluations, along with its status and message.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

/**
 * 随访服务评价列表的返回
 */
public class ServiceEvaluableBean {

    public int status;
    public String message;
    public long ts;
    public List<ServiceEvaluableData> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<ServiceEvaluableData> getData() {
        return data;
    }
}
