/*
 * Plain holder for a response giving the id and URL of an agreement photo and of a handheld photo,
 * plus status and count fields; it has no behaviour.
 */
package com.ixrerix.familydoctor.doc.bean;

public class SignPhotoBean {

    public int recordsFiltered;
    public DataBean data;
    public String message;
    public int total;
    public int recordsTotal;
    public int success;
    public int status;
    public String ts;

    public static class DataBean {

        public String agreementUrl;
        public int handheldId;
        public String handheldUrl;
        public int agreementId;
    }
}
