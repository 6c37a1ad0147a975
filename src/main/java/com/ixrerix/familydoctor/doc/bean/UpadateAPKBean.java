package com.ixrerix.familydoctor.doc.bean;

/**
 * data : {"forcedUpdate": 0, "versionCode": 0,
 * "url": "string", "version": "string",
 * "updateMsg": "string"
 * }
 * meta : {}
 * message : string
 * ts : 0
 * status : 0
 * recordsTotal : 0
 * total : 0
 * recordsFiltered : 0
 */
public class UpadateAPKBean {

    /**
     * ts is a String here, while most wrappers use a long.
     */
    public DataBean data;
    public MetaBean meta;
    public String message;
    public String ts;
    public int status;
    public int recordsTotal;
    public int total;
    public int recordsFiltered;


    public static class MetaBean {
    }

    public static class DataBean {

        /**
         * forcedUpdate is an int flag, 0 in the sample. versionCode is numeric; version is free
         * text.
         */
        public int forcedUpdate;
        public int versionCode;
        public String url;
        public String version;
        public String updateMsg;

    }
}
