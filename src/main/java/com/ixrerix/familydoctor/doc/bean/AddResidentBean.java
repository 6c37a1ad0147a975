/*
 * Holds a creation reply: status fields plus a single numeric data value, keyed as in the sample
 * in the class comment.
 */
package com.ixrerix.familydoctor.doc.bean;

public class AddResidentBean {

    /**
     * meta : {}
     * data : 178
     * message : Created
     * total : 1
     * status : 201
     * ts : 20180118175348719
     */

    public MetaBean meta;
    public long data;
    public String message;
    public int total;
    public int status;
    public String ts;

    public static class MetaBean {
    }
}
