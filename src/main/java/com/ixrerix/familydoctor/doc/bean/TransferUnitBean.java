/*
 * Holds a response listing units for referral, each row giving a tree code, a name and an id.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class TransferUnitBean {


    /**
     * meta : {}
     * message : 获取成功
     * ts : 1570353044393
     * success : 1
     * status : 0
     * total : 373
     * recordsTotal : 373
     * recordsFiltered : 373
     */

    public MetaBean meta;
    public String message;
    public long ts;
    public int success;
    public int status;
    public int total;
    public int recordsTotal;
    public int recordsFiltered;
    public List<DataBean> data;

    public static class MetaBean {
    }

    public static class DataBean {
        /**
         * unitTreeCode : 00010013
         * unitId : 00010013
         */

        public String unitTreeCode;
        public String unitName;
        public String unitId;
    }
}
