/*
 * Models a list of category nodes. Each node has a tree code, a child count, a system code, an
 * image file name, a display name and an id. In the sample the tree codes nest by prefix: the
 * parent 0000000001 has two children, 0000000001000000001 and 0000000001000000002, which matches
 * its childrenNums of 2.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class CommonHealthyBean {


    /**
     * meta : {}
     * data : [{"treeCode":"0000000001","childrenNums":2,"systemCode":"HEALTHCARE","imgUrl":"101434d789054a21a008e39370775895.png","name":"健康教育管理","id":1},{"treeCode":"0000000001000000001","childrenNums":18,"systemCode":"HEALTHCARE","imgUrl":"a5d4dc1931f44f5aaeddbde032ae679a.png","name":"个人健康教育","id":2},{"treeCode":"0000000001000000002","childrenNums":29,"systemCode":"HEALTHCARE","imgUrl":"fe3851d903bf4b158536516c59fab548.png","name":"健康教育材料","id":9}]
     * message : Ok
     * total : 3
     * status : 200
     * recordsFiltered : 3
     * recordsTotal : 3
     */

    public MetaBean meta;
    public String message;
    public int total;
    public int status;
    public int recordsFiltered;
    public int recordsTotal;
    public String ts;
    public List<DataBean> data;

    public static class MetaBean {
    }

    /**
     * treeCode is kept as a String, so its leading zeros and its prefix nesting survive; parsed as
     * a number, those zeros would be lost.
     */
    public static class DataBean {
        /**
         * treeCode : 0000000001
         * childrenNums : 2
         * systemCode : HEALTHCARE
         * imgUrl : 101434d789054a21a008e39370775895.png
         * name : 健康教育管理
         * id : 1
         */

        public String treeCode;
        public int childrenNums;
        public String systemCode;
        public String imgUrl;
        public String name;
        public int id;
    }
}
