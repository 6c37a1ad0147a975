/*
 * Represents one locally stored visit record, mapped by annotations to the VisitRecord table. It
 * has an auto-increment _id key, the owning uid, the record text in data, and an isUpload flag.
 */
package com.ixrerix.familydoctor.doc.bean;

import com.ixrerix.familydoctor.doc.dao.annontation.Column;
import com.ixrerix.familydoctor.doc.dao.annontation.ID;
import com.ixrerix.familydoctor.doc.dao.annontation.TableName;

import java.io.Serializable;

@TableName("VisitRecord")
public class VisitRecord implements Serializable {
    @ID(autoincrement = true)
    @Column("_id")
    public String _id;
    @Column("uid")
    public String uid;
    @Column("data")
    public String data;
    @Column("residentName")
    public String residentName;
    @Column("cardNo")
    public String cardNo;
    @Column("addr")
    public String addr;
    public boolean isCheck;
    /**
     * isUpload is an int flag, not a boolean.
     */
    @Column("isUpload")
    public int isUpload;
    @Column("commitTime")
    public String commitTime;
    @Column("params")
    public int params;
    @Column("target")
    public String target;
    @Column("position")
    public int position;

    /**
     * The parameter list puts target before params, but each is assigned by name, so call
     * arguments must follow this signature's order.
     */
    public VisitRecord(String id, String uid, String data, String residentName,
                       String cardNo, String addr, int isUpload,
                       String commitTime, String target,
                       int params, int position) {
        this._id = id;
        this.uid = uid;
        this.data = data;
        this.residentName = residentName;
        this.cardNo = cardNo;
        this.addr = addr;
        this.isCheck = isCheck;
        this.isUpload = isUpload;
        this.commitTime = commitTime;
        this.params = params;
        this.target = target;
        this.position = position;
    }

    public VisitRecord() {

    }

    @Override
    public String toString() {
        // Prints only data, uid, residentName, cardNo and addr; the other fields are left out.
        return "VisitRecord{" +
                "\n data='" + data + "'" +
                "\n uid='" + uid + "'" +
                "\n" +
                ", residentName=" + residentName +
                "\n" +
                ", cardNo='" + cardNo + "'" +
                "\n" +
                ", addr='" + addr + "''}";
    }
}
