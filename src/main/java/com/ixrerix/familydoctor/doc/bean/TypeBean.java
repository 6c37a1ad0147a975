/*
 * Holds a response whose data list holds code, name and id entries; the three-argument constructor
 * lets code build entries directly.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class TypeBean {


    public String message;
    public int total;
    public int recordsTotal;
    public int status;
    public long ts;
    public List<DataBean> data;
    public int recordsFiltered;
    public MetaBean meta;

    public static class DataBean {
        public DataBean() {
        }

        /**
         * Takes code, name and id in that order and stores each one unchanged.
         */
        public DataBean(String code, String name, int id) {
            this.code = code;
            this.name = name;
            this.id = id;
        }

        public String code;
        public String name;
        public int id;
    }

    public static class MetaBean {
    }
}
