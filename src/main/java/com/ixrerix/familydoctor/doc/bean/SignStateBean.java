/*
 * Plain holder for a list of code, name and id entries; the three-argument DataBean constructor
 * builds an entry directly, and the no-argument one is declared alongside it because a declared
 * constructor removes Java's implicit default.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

/**
 * 签约类别
 */
public class SignStateBean {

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
        public DataBean() {
        }

        public DataBean(String code, String name, int id) {
            this.code = code;
            this.name = name;
            this.id = id;
        }

        public String code;

        public String name;
        public int id;
    }
}
