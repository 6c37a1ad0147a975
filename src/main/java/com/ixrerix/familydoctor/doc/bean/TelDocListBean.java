/*
 * Holds one decoded response for a doctor list: the wrapper's status counters sit beside a list of
 * DataBean rows, each pairing server fields with flags used only by the view.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class TelDocListBean {


    /**
     * meta : {}
     * message : 获取成功
     * ts : 1597824883372
     * success : 1
     * status : 0
     * total : 1
     * recordsTotal : 1
     * recordsFiltered : 1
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
         * accid : 99b740061d054e1e81fee5055222a971
         * count : 1
         * doctorId : 25338
         * specialty : 心内科
         * teamId : 861
         * teamName : 测试团队6
         */

        public String accid;

        /**
         * Starts at -1, so a row whose response omits count can still be told apart from one that
         * reports zero.
         */
        public int count = -1;
        public String doctorId;
        public String docName;
        public String icon;
        public String specialty;//专长
        public long teamId;
        public String teamName;
        public String telephone;//电话
        public String title;
        //是否是标题
        public boolean isTitle;

        /**
         * isChecked and isSelectDoctor appear in no sample response and stay false until something
         * assigns them.
         */
        public boolean isChecked;
        public boolean isSelectDoctor;
    }
}
