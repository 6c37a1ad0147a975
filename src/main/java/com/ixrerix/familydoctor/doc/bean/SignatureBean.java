/*
 * Plain holder for a response whose data carries a single url string, alongside the usual status,
 * message, count and timestamp fields.
 */
package com.ixrerix.familydoctor.doc.bean;

public class SignatureBean {

    public String message;
    public MetaBean meta;
    public DataBean data;
    public long ts;
    public int recordsFiltered;
    public int total;
    public int recordsTotal;
    public int success;
    public int status;

    public static class MetaBean {
    }

    public static class DataBean {

        public String url;
    }
}
