/*
 * Holds a result envelope whose single DataBean carries two lists: OptionsListBean choices and
 * SelectedList entries already chosen. Each option keeps its own selection flag, date string and
 * DatePickDialog reference beside its name and id.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.DatePickDialog;

public class FocusGroupBean {

    public int status;
    public String message;
    public int total;
    public long ts;
    public int recordsTotal;
    public int recordsFiltered;
    public MetaBean meta;
    public DataBean data;

    public static class MetaBean {
    }

    public static class DataBean {
        public ArrayList<OptionsListBean> optionsList;
        public ArrayList<SelectedList> selectedList;

        public static class SelectedList implements Serializable{
            public long id;
            public String name;
            public String time;
            /**
             * Starts true, as does changeable in OptionsListBean.
             */
            public boolean changeable=true;
        }
        public static class OptionsListBean implements Serializable {

            public String name;
            public int id;
            public boolean select;
            public String date;
            public DatePickDialog pickTimeDialog;
            public String code;
            /**
             * Defaults to true, and only the seven-argument constructor can set it to false.
             */
            public boolean required = true;
            public boolean hiddenTime;
            public boolean changeable=true;
            /**
             * Leaves select and hiddenTime false, name, date and code null, and required and
             * changeable true.
             */
            public OptionsListBean() {
            }

            public OptionsListBean(String name, int id) {
                this.name = name;
                this.id = id;
            }

            /**
             * Leaves code null and required at its default of true.
             */
            public OptionsListBean(String name, int id, boolean select, String date, DatePickDialog pickTimeDialog) {
                this.name = name;
                this.id = id;
                this.select = select;
                this.date = date;
                this.pickTimeDialog = pickTimeDialog;
            }

            /**
             * The only constructor that sets code and required.
             */
            public OptionsListBean(String name, int id, boolean select, String date, DatePickDialog pickTimeDialog, String code, boolean required) {
                this.name = name;
                this.id = id;
                this.select = select;
                this.date = date;
                this.pickTimeDialog = pickTimeDialog;
                this.code = code;
                this.required = required;
            }
        }
    }
}
