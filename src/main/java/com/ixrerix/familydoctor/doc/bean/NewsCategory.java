/*
 * Holds one category row in which each field carries a Column tag naming a column, under the
 * TableName tag on the class.
 */
package com.ixrerix.familydoctor.doc.bean;

import com.ixrerix.familydoctor.doc.dao.annontation.Column;
import com.ixrerix.familydoctor.doc.dao.annontation.TableName;

@TableName("NewsCategory")
public class NewsCategory {

    @Column("key")
    public int key;
    @Column("sort")
    public int sort = 1;
    /**
     * The column tag is "value" while the field is shortValue; toString also labels it value.
     */
    @Column("value")
    public String shortValue;
    @Column("type")
    public String type;
    @Column("isFixed")
    public int isFixed;
    @Column("position")
    public int position = 1;
    /**
     * Stored as the String "1", unlike the int defaults of sort and position.
     */
    @Column("isFourFixed")
    public String isFourFixed = "1";

    @Override
    public String toString() {
        return "NewsCategory{" +
                "\nkey='" + key + '\'' +
                "\n, sort=" + sort +
                "\n, value='" + shortValue + '\'' +
                "\n, type='" + type + '\'' +
                "\n, isFixed=" + isFixed +
                "\n, position=" + position +
                "\n, isFourFixed='" + isFourFixed + '\'' +
                '}';
    }
}
