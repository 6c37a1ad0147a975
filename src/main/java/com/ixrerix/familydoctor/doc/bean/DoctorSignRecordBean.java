/*
 * Models a signing record reply. Unlike the empty meta of other replies, its MetaBean carries uid
 * and signId strings. Each DataBean describes one signing, with its team, package, dates, validity
 * and evaluation fields.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class DoctorSignRecordBean {

    public int recordsFiltered;
    public String message;
    public int total;
    public int status;
    public int recordsTotal;
    public long ts;
    public MetaBean meta;
    public List<DataBean> data;

    public static class MetaBean {

        /**
         * The MetaBean uid and signId are Strings, while DataBean signId is an int, so comparing
         * them needs a conversion.
         */
        public String uid;
        public String signId;

        public MetaBean() {
        }

        public MetaBean(String uid, String signId) {
            this.uid = uid;
            this.signId = signId;
        }
    }

    public static class DataBean {
        /**
         * signId : 签约ID
         * signYear : 签约时间(年)
         * flag : 签约按钮是否可点击
         * isEvaluate : 是否有评价 0:无 1：有
         * evaluateUrl : 链接
         * hasEvaluate : 是否展示星级评价
         */
        public String uid;
        public String idCard;
        public String name;
        public int signId;
        public int signYear;
        public String signDoctorName;
        public String time;
        public String packageName;
        public String teamName;
        public String expireDate;
        public boolean flag;
        /**
         * 套餐id
         */
        public int packageId;
        /**
         * 签约开始时间
         */
        public String startDate;
        /**
         * 签约团队id
         */
        public int teamId;
        /**
         * 签约是否有效
         */
        public int validState;
        /**
         * 是否被评价
         */
        public int isEvaluate;

        public String evaluateUrl;

        /**
         * isEvaluate is an int code and hasEvaluate is a boolean; they are separate fields, and
         * nothing here keeps them in step.
         */
        public boolean hasEvaluate;

    }
}
