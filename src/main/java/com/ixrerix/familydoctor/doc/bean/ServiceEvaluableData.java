/*
 * Holds one follow-up service evaluation as it arrives in the list reply: the names involved, the
 * service time, the evaluation state and a link for viewing the evaluation.
 */
package com.ixrerix.familydoctor.doc.bean;

/**
 * 一条随访服务评价
 */
public class ServiceEvaluableData {

    public String name;
    public String containsName;
    public String teamName;
    public String signDocName;
    public String packageName;
    public String serviceTime;
    public String serviceDocName;
    /**
     * 0 已评价，其他为已回访
     */
    public int evaluateType;
    public String viewEvaluateUrl;
    /**
     * The getter for this boolean is isReadable(), not getReadable().
     */
    public boolean readable;

    public String getName() {
        return name;
    }

    public String getContainsName() {
        return containsName;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getSignDocName() {
        return signDocName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public String getServiceDocName() {
        return serviceDocName;
    }

    public int getEvaluateType() {
        return evaluateType;
    }

    public String getViewEvaluateUrl() {
        return viewEvaluateUrl;
    }

    public boolean isReadable() {
        return readable;
    }
}
