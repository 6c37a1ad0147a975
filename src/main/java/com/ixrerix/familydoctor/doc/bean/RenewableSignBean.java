/*
 * Holds a result envelope whose single DataBean gives success and failure item counts, two display
 * flags and a list of residents with id, name and certificate.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class RenewableSignBean {

    public int status;
    public int total;
    public long ts;
    public int recordsTotal;
    public int recordsFiltered;
    public String message;
    public int success;
    public DataBean data;

    public static class DataBean {

        public int failureItems;
        public int successItems;
        public boolean showFailedInfo;
        /**
         * Starts true, while showFailedInfo starts false.
         */
        public boolean replaceInfo=true;

        public List<ResidentListBean> residentList;

        public static class ResidentListBean {

            public String userId;
            public String name;
            public String certificate;
        }
    }
}
