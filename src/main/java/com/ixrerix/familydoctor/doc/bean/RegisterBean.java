/*
 * Holds a result envelope whose single DataBean carries three Strings, uid, accid and token, with
 * ts as a String.
 */
package com.ixrerix.familydoctor.doc.bean;

public class RegisterBean {

    public int status;
    public String message;
    public int total;
    public DataBean data;
    public MetaBean meta;
    public String ts;

    public static class MetaBean {
    }

    public static class DataBean {

        public String uid;
        public String accid;
        public String token;
    }
}
