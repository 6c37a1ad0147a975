/*
 * Holds a submission reply's counts. In the sample, success is 2 while total is 5, so success can
 * be lower than total.
 */
package com.ixrerix.familydoctor.doc.bean;

public class CommitDateBean {

    /**
     * message : Ok
     * total : 5
     * success : 2
     * status : 200
     * recordsFiltered : 2
     * recordsTotal : 2
     */

    public String message;
    public int total;
    public int success;
    public int status;
    public int recordsFiltered;
    public int recordsTotal;
    public long ts;
}
