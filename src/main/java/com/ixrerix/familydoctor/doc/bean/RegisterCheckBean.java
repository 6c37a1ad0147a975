/*
 * Holds a result envelope whose single DataBean pairs an int code with contact fields, a unit
 * address, and String familyId and doctorTeamID values.
 */
package com.ixrerix.familydoctor.doc.bean;

public class RegisterCheckBean {

    public int status;
    public String message;
    public int total;
    public DataBean data;
    public MetaBean meta;
    public String ts;

    public static class MetaBean {
    }

    public static class DataBean {

        public int code;
        public String name;
        public String telephone;
        public String contactInfo;
        public String unitAddress;
        public String familyId;
        public String doctorTeamID;
    }
}
