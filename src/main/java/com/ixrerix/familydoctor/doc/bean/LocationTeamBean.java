/*
 * Holds a result envelope whose list rows merge region fields (code, name, id, area) with unit
 * fields (org, address, contact). Unlike the row in FuzzyQueryBean, regionArea here is an int.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class LocationTeamBean {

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

        public String regionCode;
        public String regionName;
        public String orgName;
        public String unitAddress;
        public String unitContacts;
        public String orgId;
        public String unitContactsPhone;
        public String id;
        public int regionArea;
    }
}
