/*
 * Models the list of certificate types with its paging counts; each DataBean pairs a string code
 * and a display name with an int id. Both classes implement Serializable, so a loaded list can be
 * passed whole wherever Java serialization is used.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.io.Serializable;
import java.util.List;

public class CertificateTypeBean implements Serializable {

    /**
     * data : [{"code":"1","name":"居民身份证","id":1},{"code":"2","name":"港澳居民来往内地通行证","id":2},{"code":"3","name":"军官证","id":3},{"code":"4","name":"中华人民共和国境外永久居住证","id":4},{"code":"5","name":"台湾居民来往大陆通行证","id":5},{"code":"6","name":"户口簿","id":6},{"code":"7","name":"军人证","id":7},{"code":"8","name":"学生证","id":8},{"code":"9","name":"护照","id":9},{"code":"10","name":"武警警官证","id":10},{"code":"11","name":"外国人永久居住证","id":11},{"code":"12","name":"其他","id":12}]
     * recordsFiltered : 12
     * message : Ok
     * total : 12
     * status : 200
     * recordsTotal : 12
     */

    public int recordsFiltered;
    public String message;
    public int total;
    public int status;
    public int recordsTotal;
    public long ts;
    public List<DataBean> data;

    /**
     * DataBean must stay Serializable along with the outer class, because serializing the outer
     * object also serializes every element of data.
     */
    public static class DataBean implements Serializable {
        /**
         * code : 1
         * name : 居民身份证
         * id : 1
         */

        public String code;
        public String name;
        public int id;

        public DataBean() {
        }

        /**
         * Lets entries be built in code with the same three values a reply entry carries.
         */
        public DataBean(String code, String name, int id) {
            this.code = code;
            this.name = name;
            this.id = id;
        }
    }
}
