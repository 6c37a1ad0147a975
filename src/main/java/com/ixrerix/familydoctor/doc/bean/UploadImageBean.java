/*
 * Describes one image upload by id and url; progress starts at -1, which means no percentage has
 * been recorded yet.
 */
package com.ixrerix.familydoctor.doc.bean;

public class UploadImageBean {

    public UploadImageBean(String url) {
        this.url = url;
    }

    public UploadImageBean(String url, String id) {
        this.url = url;
        this.id = id;
    }

    public UploadImageBean() {

    }

    public String id;
    public String url;
    //记录上传的百分比
    public int progress=-1;

}
