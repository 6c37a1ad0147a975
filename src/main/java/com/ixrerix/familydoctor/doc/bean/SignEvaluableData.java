/*
 * Holds one contract evaluation: the resident, the contract year and time, the team, the contract
 * doctor and the package, plus the evaluation state and a link for viewing it.
 */
package com.ixrerix.familydoctor.doc.bean;

/**
 * 一条签约评价
 */
public class SignEvaluableData {

    public String name;
    public String signYear;
    public String teamName;
    public String signDocName;
    public String packageName;
    public String signTime;
    /**
     * 0 已评价，其他为已回访
     */
    public int evaluateType;
    public String viewEvaluateUrl;
    public boolean readable;

    public String getName() {
        return name;
    }

    public String getSignYear() {
        return signYear;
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

    public String getSignTime() {
        return signTime;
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
