/*
 * Holds a delete reply: a DataBean with id and isValid, plus an errorcode string whose value 102
 * the class comment documents.
 */
package com.ixrerix.familydoctor.doc.bean;

public class DeleteHypertensionBean {

    /**
     * data : {"id":1,"isValid":1}
     * total : 0
     * message : ok
     * status : 200
     * ts : 1507685159353
     * errorcode:"102"(解约失败，存在就医信息，无法解约)
     */

    public DataBean data;
    public int total;
    public String message;
    public int status;
    public String ts;
    public String errorcode;

    public static class DataBean {
        /**
         * id : 1
         * isValid : 1
         */

        public int id;
        public int isValid;
    }
}
