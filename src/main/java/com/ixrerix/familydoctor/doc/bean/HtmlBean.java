/*
 * Describes one offline public health form: its display name, the page to open, an int parameter
 * and its index in the form list. All fields are final.
 */
package com.ixrerix.familydoctor.doc.bean;

/**
 * 离线公卫表单：名称、页面、参数（如月龄）和在表单列表中的位置
 */
public class HtmlBean {

    private final String name;
    private final String target;
    private final int params;
    private final int position;

    /**
     * Builds a form that takes no parameter by passing 0 as params, for example HtmlBean(name,
     * target, 3) has params 0 and position 3.
     */
    public HtmlBean(String name, String target, int position) {
        this(name, target, 0, position);
    }

    public HtmlBean(String name, String target, int params, int position) {
        this.name = name;
        this.target = target;
        this.params = params;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public String getTarget() {
        return target;
    }

    public int getParams() {
        return params;
    }

    public int getPosition() {
        return position;
    }
}
