/*
 * Holds a result envelope whose data is a list of region entries, each with a code, a name, a
 * String id and a double area value.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class FuzzyQueryBean {

    public int status;
    public String message;
    public int total;
    public long ts;
    public int recordsTotal;
    public int recordsFiltered;
    public MetaBean meta;
    public List<DataBean> data;

    public static class MetaBean {
    }

    public static class DataBean {

        public String regionCode;
        public String regionName;
        public String id;
        public double regionArea;
    }
}
