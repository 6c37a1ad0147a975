/*
 * Holds a result envelope with an errorcode String and a single DataBean giving a long id, a path,
 * and place and photo strings.
 */
package com.ixrerix.familydoctor.doc.bean;

public class PhlUploadDataBean {

    public int status;
    public String message;
    public String errorcode;
    public int total;
    public DataBean data;
    public long ts;


    public static class DataBean {

        public String visitPlace;
        public String visitScenePhoto;
        public long id;
        public String path;
    }
}
