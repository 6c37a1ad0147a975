/*
 * Models a list reply with the paging counts recordsTotal and recordsFiltered, a long timestamp,
 * and a list of DataBean entries that each give an organisation name, id, contact, phone and
 * address.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class AreaBean {

    public MetaBean meta;
    public String message;
    public int total;
    public int status;
    public int recordsFiltered;
    public int recordsTotal;
    public long ts;
    public List<DataBean> data;

    public static class MetaBean {
    }

    public static class DataBean {

        public String orgName;
        public String orgId;
        public String unitContacts;
        public String unitContactsPhone;
        public String unitAddress;
    }
}
