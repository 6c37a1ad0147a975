/*
 * Holds a result envelope whose data is a list of units described only by String fields: address,
 * org name and id, contact name and contact phone.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class HealthServiceBean {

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

        public String unitAddress;
        public String orgName;
        public String unitContacts;
        public String orgId;
        public String unitContactsPhone;
    }
}
