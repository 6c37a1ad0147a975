/*
 * Describes one row of the BloodGlucose table. Each field marked with Column maps to the column of
 * that name, and _id is marked as the auto-increment key. isCheck has no Column mark, so it is
 * held only in memory and never stored.
 */
package com.ixrerix.familydoctor.doc.bean;

import com.ixrerix.familydoctor.doc.dao.annontation.Column;
import com.ixrerix.familydoctor.doc.dao.annontation.ID;
import com.ixrerix.familydoctor.doc.dao.annontation.TableName;

import java.io.Serializable;

@TableName("BloodGlucose")
public class BloodGlucose implements Serializable {
    @Column("_id")
    @ID(autoincrement = true)
    public String _id;
    @Column("uid")
    public String uid;
    @Column("residentName")
    public String residentName;
    @Column("cardNo")
    public String cardNo;
    @Column("data")
    public String data;
    /**
     * isUpload is stored as an int column; this class does not fix which values it takes.
     */
    @Column("isUpload")
    public int isUpload;
    @Column("addr")
    public String addr;
    @Column("commitTime")
    public String commitTime;
    /**
     * isCheck has no Column mark, so it starts false on every object and is not persisted.
     */
    public boolean isCheck;

    public BloodGlucose() {
    }

    /**
     * The parameter order puts addr before data, unlike the field order, so positional callers
     * must follow this parameter list and not the fields.
     */
    public BloodGlucose(String _id, String uid, String residentName, String cardNo, String addr, String data, int isUpload, String commitTime) {
        this._id = _id;
        this.uid = uid;
        this.residentName = residentName;
        this.cardNo = cardNo;
        this.data = data;
        this.isUpload = isUpload;
        this.addr = addr;
        this.commitTime = commitTime;
    }
}
