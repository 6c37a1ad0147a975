package com.ixrerix.familydoctor.doc.bean;

public class DeletePeopleBean {


    /**
     * meta : {}
     * data : null
     * message : Ok
     * total : 0
     * status : 200
     * recordsFiltered : 0
     * recordsTotal : 0
     * ts : 1520820237310
     */

    public MetaBean meta;
    /**
     * Typed as Object since the sample response carries null in data.
     */
    public Object data;
    public String message;
    public int total;
    public int status;
    public int recordsFiltered;
    public int recordsTotal;
    public long ts;

    public static class MetaBean {
    }
}
