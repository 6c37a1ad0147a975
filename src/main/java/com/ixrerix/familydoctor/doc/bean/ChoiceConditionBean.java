/*
 * Describes one ChoiceCondition table row: a data string tagged with an int type and an int
 * version, with _id as the auto-increment key.
 */
package com.ixrerix.familydoctor.doc.bean;

import com.ixrerix.familydoctor.doc.dao.annontation.Column;
import com.ixrerix.familydoctor.doc.dao.annontation.ID;
import com.ixrerix.familydoctor.doc.dao.annontation.TableName;

@TableName("ChoiceCondition")
public class ChoiceConditionBean {

    @Column("_id")
    @ID(autoincrement = true)
    public int _id;
    @Column("data")
    public String data;
    @Column("type")
    public int type;
    @Column("version")
    public int version;

    public ChoiceConditionBean() {
    }

    /**
     * Leaves _id at its default 0; the key is marked auto-increment.
     */
    public ChoiceConditionBean(String data, int type, int version) {
        this.data = data;
        this.type = type;
        this.version = version;
    }
}
