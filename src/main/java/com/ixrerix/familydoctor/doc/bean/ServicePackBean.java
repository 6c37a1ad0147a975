/*
 * Plain data holder for a paged list of service packages, each with a name, a charge, unit and
 * team ids, an add time and a list of fee options with their own charges; it has no behaviour of
 * its own.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class ServicePackBean {

    public int status;
    public long ts;
    public String message;
    public MetaBean meta;
    public int total;
    public int recordsTotal;
    public int recordsFiltered;
    public List<DataBean> data;

    public static class MetaBean {
    }

    public static class DataBean {

        public long id;
        public String packageName;
        public double charge;
        public String viewUrl;
        public String packageCode;
        public String doctorTeamId;
        public String unitId;
        public String unitCode;
        public String addTime;
        public List<PackagePricesBean> packagePrices;

        public static class PackagePricesBean {

            public double feeWayCharge;
            /**
             * 收费方式 唯一代码
             */
            public double feeWayId;
            /**
             * 收费名称
             */
            public String feeWayName;
        }
    }
}
