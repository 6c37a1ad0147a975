/*
 * Wraps a reply whose DataBean carries an accid and a token string, alongside the usual status,
 * count and timestamp fields.
 */
package com.ixrerix.familydoctor.doc.bean;

public class EasyNetTokenBean {

    public MetaBean meta;
    public DataBean data;
    public String message;
    public int total;
    public int status;
    public int recordsFiltered;
    public int recordsTotal;
    public String ts;

    public static class MetaBean {
    }

    public static class DataBean {

        public String accid;
        public String token;
    }
}
