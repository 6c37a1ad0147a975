package com.ixrerix.familydoctor.doc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The single-transfer response. Here data is one object, not a list as in the list beans.
 */
public class TransferInfoBean implements Serializable {


    /**
     * meta : {}
     * message : 获取成功
     * ts : 1585190073854
     * success : 1
     * status : 0
     * total : 0
     * recordsTotal : 0
     * recordsFiltered : 0
     * data : {"hasOut":true,"recordNum":"HZBA","stubCopyUrl":"存根页url","pastHistory":"院外首诊发现吧","initialImpression":"首诊印象吧rer","rehabilitation":"首次发现人药吧ek","treatment":"治疗方案吧rj","mainHpi":"主要问题吧rieie","diagnosis":"诊断吧","mainFindings":"体征记录吧ejrj","cause":["转诊原因1","转诊原因2"],"isBack":true,"transferOrderUrl":"转诊单url","isHypertension":false,"actDoctorId":"转入医生id","actDoctorName":"转入医生名称"}
     */

    public MetaBean meta;
    public String message;
    public long ts;
    public int success;
    public int status;
    public int total;
    public int recordsTotal;
    public int recordsFiltered;
    public DataBean data;

    public static class MetaBean {
    }

    /**
     * Serializable, so every field type must be too. All are primitives, String or a List of
     * String. The list object stored in cause must itself be a serializable list.
     */
    public static class DataBean implements Serializable {
        /**
         * hasOut : true
         * recordNum : HZBA
         * stubCopyUrl : 存根页url
         * pastHistory : 院外首诊发现吧
         * initialImpression : 首诊印象吧rer
         * rehabilitation : 首次发现人药吧ek
         * treatment : 治疗方案吧rj
         * mainHpi : 主要问题吧rieie
         * diagnosis : 诊断吧
         * mainFindings : 体征记录吧ejrj
         * cause : ["转诊原因1","转诊原因2"]
         * isBack : true
         * transferOrderUrl : 转诊单url
         * isHypertension : false
         * actDoctorId : 转入医生id
         * actDoctorName : 转入医生名称
         */

        public boolean hasOut;
        /**
         * Booleans read false when absent, so a missing hasOut or isBack looks the same as an
         * explicit false.
         */
        public boolean isBack;
        public String recordNum;
        public String stubCopyUrl;
        public String pastHistory;
        public String initialImpression;
        public String rehabilitation;
        public String treatment;
        public String mainHpi;
        public String diagnosis;
        public String mainFindings;
        public boolean isHypertension;
        public String transferOrderUrl;
        public String actDoctorId;
        public String actDoctorName;
        /**
         * Transfer reasons arrive as a JSON array of plain strings, e.g. two entries in the
         * sample.
         */
        public List<String> cause;

    }
}
