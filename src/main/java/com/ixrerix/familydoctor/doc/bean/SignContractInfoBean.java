/*
 * Records one signed contract: resident name and ID card number, chosen service package, sign
 * time, focus group, strings for the agreement photo, hand photo and the doctor and resident
 * signatures, and an int status, keyed by an int _id marked as auto-incrementing. The annotations
 * give the table name SignContractInfo and, for each field, a column name equal to the field's own
 * name. The bean can also pass through a Parcel, where writeToParcel and the Parcel constructor
 * move all twelve fields in one shared order.
 */
package com.ixrerix.familydoctor.doc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerix.familydoctor.doc.dao.annontation.Column;
import com.ixrerix.familydoctor.doc.dao.annontation.ID;
import com.ixrerix.familydoctor.doc.dao.annontation.TableName;

@TableName("SignContractInfo")
public class SignContractInfoBean implements Parcelable {
    /**
     * Marked as the auto-incremented id; the full constructor below never sets it, so a bean built
     * that way holds 0 here until a value is assigned.
     */
    @ID(autoincrement = true)
    @Column("_id")
    public int _id;
    @Column("uid")
    public String uid;
    @Column("residentName")
    public String residentName;
    @Column("residentIdCard")
    public String residentIdCard;
    @Column("servicePackage")
    public String servicePackage;
    @Column("signTime")
    public String signTime;
    @Column("focusGroup")
    public String focusGroup;
    @Column("agreementPhoto")
    public String agreementPhoto;
    @Column("handPhoto")
    public String handPhoto;
    @Column("doctorSignature")
    public String doctorSignature;
    @Column("residentSignature")
    public String residentSignature;
    @Column("status")
    public int status;

    public SignContractInfoBean() {
    }

    /**
     * Sets every annotated field except _id, leaving that key to the ID annotation's
     * autoincrement; the parameter order follows the field order, with status last.
     */
    public SignContractInfoBean(String uid, String residentName, String residentIdCard, String servicePackage, String signTime,
                                String focusGroup, String agreementPhoto, String handPhoto, String doctorSignature, String residentSignature, int status) {
        this.uid = uid;
        this.residentName = residentName;
        this.residentIdCard = residentIdCard;
        this.servicePackage = servicePackage;
        this.signTime = signTime;
        this.focusGroup = focusGroup;
        this.agreementPhoto = agreementPhoto;
        this.handPhoto = handPhoto;
        this.doctorSignature = doctorSignature;
        this.residentSignature = residentSignature;
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // _id goes first and status last, both as ints; the Parcel constructor must read them at
        // the same positions, or every value in between is read from the wrong slot.
        dest.writeInt(this._id);
        dest.writeString(this.uid);
        dest.writeString(this.residentName);
        dest.writeString(this.residentIdCard);
        dest.writeString(this.servicePackage);
        dest.writeString(this.signTime);
        dest.writeString(this.focusGroup);
        dest.writeString(this.agreementPhoto);
        dest.writeString(this.handPhoto);
        dest.writeString(this.doctorSignature);
        dest.writeString(this.residentSignature);
        dest.writeInt(this.status);
    }

    protected SignContractInfoBean(Parcel in) {
        this._id = in.readInt();
        this.uid = in.readString();
        this.residentName = in.readString();
        this.residentIdCard = in.readString();
        this.servicePackage = in.readString();
        this.signTime = in.readString();
        this.focusGroup = in.readString();
        this.agreementPhoto = in.readString();
        this.handPhoto = in.readString();
        this.doctorSignature = in.readString();
        this.residentSignature = in.readString();
        this.status = in.readInt();
    }

    public static final Creator<SignContractInfoBean> CREATOR = new Creator<SignContractInfoBean>() {
        @Override
        public SignContractInfoBean createFromParcel(Parcel source) {
            return new SignContractInfoBean(source);
        }

        @Override
        public SignContractInfoBean[] newArray(int size) {
            return new SignContractInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
