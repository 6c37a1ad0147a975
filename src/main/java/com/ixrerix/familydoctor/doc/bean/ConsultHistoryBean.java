/*
 * Models consultation history: each DataBean pairs one UserBean with a list of DoctorBean entries,
 * and the outer class adds the usual status fields and timestamp.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class ConsultHistoryBean {

    public MetaBean meta;
    public String message;
    public int total;
    public int status;
    public String ts;
    public List<DataBean> data;

    public static class MetaBean {
    }

    public static class DataBean {

        public UserBean user;
        public List<DoctorBean> doctor;

        public static class UserBean {

            public String name;
            /**
             * sex is an int code, and this class does not define its values.
             */
            public int sex;
            public int age;
            public String icon;
            public String pid;
            public String groupChatId;
            public String info;
            public String date;

            /**
             * pid and groupChatId are not set by this constructor and stay null until assigned.
             */
            public UserBean(String name, int sex, int age, String icon, String info, String date) {
                this.name = name;
                this.sex = sex;
                this.age = age;
                this.icon = icon;
                this.info = info;
                this.date = date;
            }
        }

        public static class DoctorBean {

            public String docName;
            public String doctorId;

            /**
             * Only docName is set here; doctorId stays null.
             */
            public DoctorBean(String docName) {
                this.docName = docName;
            }
        }
    }
}
