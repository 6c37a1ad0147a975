/*
 * Wraps the reply to a glucose or blood pressure submission; the counts of saved and duplicate
 * records are in data.
 */
package com.ixrerix.familydoctor.doc.bean;

/**
 * 血糖、血压数据提交的返回
 */
public class CommitGlucoseDataBean {

    public int status;
    public String message;
    public long ts;
    public CommitGlucoseData data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public CommitGlucoseData getData() {
        return data;
    }
}
