/*
 * Holds a generic response whose data field is typed Object, so the shape of its payload is left
 * open.
 */
package com.ixrerix.familydoctor.doc.bean;

public class UpdatePeopleBean {
    public MetaBean meta;
    public String message;
    public long ts;
    public int status;
    public int total;
    public int recordsTotal;
    public int recordsFiltered;
    public Object data;

    public static class MetaBean {

    }
}
