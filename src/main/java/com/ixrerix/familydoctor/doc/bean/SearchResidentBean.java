package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class SearchResidentBean {

    public int status;
    public String message;
    public int total;
    public long ts;
    public int recordsTotal;
    public int recordsFiltered;
    public MetaBean meta;
    public List<DataBean> data;

    public static class MetaBean {
    }

    public static class DataBean {

        public String name;
        public String startDate;
        public int teamId;
        public int packageId;
        public String teamName;
        public int signId;
        public String expireDate;
        public String packageName;
        public int signYear;
        public String time;
        public int uid;
        public int validState;
    }
}
