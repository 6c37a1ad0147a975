/*
 * Pairs a display name with a numeric id, for option lists such as key population groups or
 * termination types.
 */
package com.ixrerix.familydoctor.doc.bean;

/**
 * 名称和编号组成的选项，如重点人群、解约类型
 */
public class TypeData {

    public String name;
    public int id;

    public TypeData() {
    }

    public TypeData(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns name, so Kotlin code can destructure a TypeData into its name by the component1
     * convention.
     */
    public String component1() {
        return name;
    }
}
