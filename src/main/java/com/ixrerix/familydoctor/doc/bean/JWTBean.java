/*
 * Holds a result envelope whose data carries a single token string, with ts kept as a String
 * rather than a number.
 */
package com.ixrerix.familydoctor.doc.bean;

public class JWTBean {

    public DataBean data;
    public MetaBean meta;
    public int total;
    public String message;
    public int recordsFiltered;
    public int success;
    public int recordsTotal;
    public String ts;
    public int status;
    public static class MetaBean {
    }

    public static class DataBean {

        public String jwtoken;
    }
}
