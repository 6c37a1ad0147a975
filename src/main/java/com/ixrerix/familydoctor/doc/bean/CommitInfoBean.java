/*
 * Wraps a submit reply whose DataBean carries an int code and a tid string. In the sample, tid
 * holds a redirect path rather than a bare id.
 */
package com.ixrerix.familydoctor.doc.bean;

public class CommitInfoBean {


    /**
     * meta : {}
     * data : {"code":0,"tid":"redirect:transactions/8a61ccba6063f145c9674ac0c11ac23c.json"}
     * message : Ok
     * total : 1
     * status : 200
     * ts : 1513310143189
     */

    public MetaBean meta;
    public DataBean data;
    public String message;
    public int total;
    public int status;
    /**
     * ts is a String here, even though the sample value is all digits.
     */
    public String ts;

    public static class MetaBean {
    }

    public static class DataBean {
        /**
         * code : 0
         * tid : redirect:transactions/8a61ccba6063f145c9674ac0c11ac23c.json
         */

        public int code;
        public String tid;
    }
}
