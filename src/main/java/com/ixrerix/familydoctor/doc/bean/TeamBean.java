/*
 * Plain holder for a paged list of teams, each with a name, a level string, a team number, a unit
 * tree code and an int id; it has no behaviour.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class TeamBean {

    public int status;
    public long ts;
    public String message;
    public MetaBean meta;
    public int total;
    public int recordsTotal;
    public int recordsFiltered;
    public List<DataBean> data;

    public static class MetaBean {
    }

    public static class DataBean {

        public String teamLevel;
        public int teamNo;
        public String unitTreeCode;
        public int id;
        public String teamName;
    }
}
