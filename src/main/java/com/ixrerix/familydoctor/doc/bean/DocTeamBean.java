/*
 * Wraps a reply whose DataBean holds a loginUuid string and a list of TeamInfoBean entries, along
 * with the usual status and count fields.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class DocTeamBean {

    public DataBean data;
    public int success;
    public int total;
    public String message;
    public int status;
    public int recordsFiltered;
    public int recordsTotal;
    public String ts;

    public static class DataBean {

        public String loginUuid;
        public List<TeamInfoBean> teamInfo;

    }
}
