/*
 * Plain holder for a paged list of sign-up applications, each giving resident identity and contact
 * fields, a creation time, an int audit status and the boolean isSign flag; it has no behaviour of
 * its own.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class SignContractListBean {

    public int status;
    public long ts;
    public String message;
    public int total;
    public MetaBean meta;
    public int recordsTotal;
    public int recordsFiltered;
    public List<DataBean> data;
    public int success;

    public static class MetaBean {
    }

    public static class DataBean {

        public String residentName;
        public String idCard;
        public String telephone;
        public String age;
        public String applyId;
        public String gender;
        public String dataBirth;
        public String createTime;
        public int auditStatus;
        public boolean isSign;//  false 未签署    true 已签署

    }
}
