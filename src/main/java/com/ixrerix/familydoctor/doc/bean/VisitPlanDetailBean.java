package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

/**
 * 随访首页
 *    "errorcode":"0",
 *       "data":
 *        {
 *         "recordsFiltered":10,"recordsTotal":10,
 *         "total":0,
 *         "status":0,
 *         "ts":1589361700937,
 *         "message":"获取成功",
 *             success":0,
 *          "data":{},
 *         "meta":
 *            {
 *              "idCard":"",
 *              "telephone":"",
 *              "nationalName":"",
 *              "gender":"",
 *              "age":"",
 *              "nowAddress":"",
 *              "list":
 *              [
 *               {
 *                  "unitName":"",
 *                  "target":"",
 *                  "doctorName":“”,
 *                  "visitType":"",
 *                 "visitDate":"",
 *                 "visitId":"",
 *                 "viewUrl":"",
 *                 "updateUrl":"",
 *                 },
 *          }
 *   }
 */
public class VisitPlanDetailBean {


    /**
     * errorcode : 0
     * data : {"recordsFiltered":10,"recordsTotal":10,"total":0,"status":0,"ts":1589361700937,"message":"获取成功","success":0,"data":{},"meta":{}}
     * message : 获取成功
     * status : 0
     * total : 0
     * recordsTotal : 10
     * recordsFiltered : 10
     * ts : 1589361700937
     */

    public int errorcode;
    /**
     * data is read straight into MetaBean: the resident details plus the list of visits.
     */
    public MetaBean data;
    public String message;
    public int status;
    public int total;
    public int recordsTotal;
    public int recordsFiltered;
    public long ts;


    public static class MetaBean {
        /**
         * idCard :
         * telephone :
         * nationalName :
         * gender :
         * age :
         * nowAddress :
         * list :
         */

        public String idCard;
        public String telephone;
        public String nationalName;
        /**
         * gender and age are Strings here, while TransferResidentBean uses ints for them.
         */
        public String gender;
        public String age;
        public String nowAddress;
        /**
         * residentId and residentName are not in the sample; null unless sent.
         */
        public String residentId;
        public String residentName;
        /**
         * Null, not empty, when "list" is absent.
         */
        public List<DataBean> list;

    }

    /**
     * One visit entry. viewUrl and updateUrl are separate per record.
     */
    public static class DataBean {
        /**
         * unitName :
         * target :
         * doctorName :“”
         * visitType :
         * visitDate :
         * visitId :
         * viewUrl :
         * updateUrl :
         */

        public String unitName;
        public String target;
        public String doctorName;
        public String visitType;
        public String visitDate;
        public String visitId;
        public String viewUrl;
        public String updateUrl;



    }
}
