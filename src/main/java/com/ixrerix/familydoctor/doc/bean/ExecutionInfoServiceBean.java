/*
 * Holds the reply about upcoming service plans; it has no getters, so callers read data.planCount,
 * startTime, endTime and msg directly.
 */
package com.ixrerix.familydoctor.doc.bean;

/**
 * 近期服务计划的返回：未完成的计划数及其时间范围
 */
public class ExecutionInfoServiceBean {

    public int status;
    public String message;
    public long ts;
    public DataBean data;

    public static class DataBean {
        public int planCount;
        public String startTime;
        public String endTime;
        public String msg;
    }
}
