/*
 * Holds one page of follow-up visit plans. The field named data is typed MetaBean, which wraps the
 * dataList rows and a hasNextPage flag for paging.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

/**
 * 随访首页
 *
 * ts
 * :
 * 1589192048103
 * success
 * :
 * 0
 * total
 * :
 * 0
 * recordsTotal
 * :
 * 0
 * recordsFiltered
 * :
 * 0
 */
public class VisitPlanBean {


    public MetaBean data;
    public String message;
    public int status;
    public long ts;
    public int total;
    public int recordsTotal;
    public int recordsFiltered;
    public int errorcode;


    public static class MetaBean {

        public List<DataBean> dataList;
        /**
         * Sent by the server alongside the rows; it stays false if the response omits it.
         */
        public boolean hasNextPage;
    }

    public static class DataBean {
        public String idCard;
        public String nextProject;
        public String planVisitDate;
        public String residentId;
        public String residentName;
        public String visitGroupType;
        public String staffName;

    }
}
