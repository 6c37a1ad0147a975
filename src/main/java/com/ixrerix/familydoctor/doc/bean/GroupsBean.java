/*
 * Holds a reply that carries a list of name-and-id options, along with its status and message.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

/**
 * 选项列表的返回，如重点人群、解约类型
 */
public class GroupsBean {

    public int status;
    public String message;
    public long ts;
    public List<TypeData> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<TypeData> getData() {
        return data;
    }
}
