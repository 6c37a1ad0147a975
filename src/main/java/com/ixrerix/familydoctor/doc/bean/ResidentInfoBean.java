/*
 * Holds one resident record that is both tagged for table storage, with TableName and per-field
 * Column tags, and Parcelable. writeToParcel and the protected Parcel constructor move all
 * eighteen fields in one fixed order, and CREATOR hands that constructor to the framework. The
 * long constructor fills every field except _id.
 */
package com.ixrerix.familydoctor.doc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerix.familydoctor.doc.dao.annontation.Column;
import com.ixrerix.familydoctor.doc.dao.annontation.ID;
import com.ixrerix.familydoctor.doc.dao.annontation.TableName;

@TableName("ResidentInfo")
public class ResidentInfoBean implements Parcelable {
    /**
     * createFromParcel delegates to the protected constructor; newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<ResidentInfoBean> CREATOR = new Creator<ResidentInfoBean>() {
        @Override
        public ResidentInfoBean createFromParcel(Parcel in) {
            return new ResidentInfoBean(in);
        }

        @Override
        public ResidentInfoBean[] newArray(int size) {
            return new ResidentInfoBean[size];
        }
    };
    /**
     * Tagged as an autoincrement ID. No constructor here sets it, so an object built in code holds
     * 0 until it is assigned, while the Parcel path carries the value across.
     */
    @Column("_id")
    @ID(autoincrement = true)
    public int _id;
    @Column("uid")
    public String uid;
    @Column("residentName")
    public String residentName;
    @Column("certificateType")
    public String certificateType;
    @Column("certificateNumber")
    public String certificateNumber;
    @Column("sex")
    public int sex;
    @Column("birthday")
    public String birthday;
    @Column("nation")
    public String nation;
    @Column("address")
    public String address;
    @Column("phone")
    public String phone;
    @Column("healthRecords")
    public String healthRecords;
    @Column("medicalInsuranceType")
    public String medicalInsuranceType;
    @Column("medicalInsuranceNumber")
    public String medicalInsuranceNumber;
    /**
     * A single String here, not a list.
     */
    @Column("disabilityOption")
    public String disabilityOption;
    @Column("idCardPhoto")
    public String idCardPhoto;
    @Column("medicalInsurancePhoto")
    public String medicalInsurancePhoto;
    @Column("commitTime")
    public String commitTime;
    @Column("status")
    public int status;

    public ResidentInfoBean() {
    }

    /**
     * Takes seventeen values in field order after _id. Only sex and status are ints, so swapping
     * two neighbouring String arguments still compiles.
     */
    public ResidentInfoBean(String uid, String residentName, String certificateType, String certificateNumber, int sex, String birthday, String nation, String address, String phone, String healthRecords, String medicalInsuranceType, String medicalInsuranceNumber, String disabilityOption, String idCardPhoto, String medicalInsurancePhoto, String commitTime, int status) {
        this.uid = uid;
        this.residentName = residentName;
        this.certificateType = certificateType;
        this.certificateNumber = certificateNumber;
        this.sex = sex;
        this.birthday = birthday;
        this.nation = nation;
        this.address = address;
        this.phone = phone;
        this.healthRecords = healthRecords;
        this.medicalInsuranceType = medicalInsuranceType;
        this.medicalInsuranceNumber = medicalInsuranceNumber;
        this.disabilityOption = disabilityOption;
        this.idCardPhoto = idCardPhoto;
        this.medicalInsurancePhoto = medicalInsurancePhoto;
        this.commitTime = commitTime;
        this.status = status;
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written.
        return 0;
    }

    /**
     * Writes int _id, then uid through certificateNumber as Strings, int sex, birthday through
     * commitTime as Strings, and int status last. The Parcel constructor must read in exactly this
     * order, or values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeString(this.uid);
        dest.writeString(this.residentName);
        dest.writeString(this.certificateType);
        dest.writeString(this.certificateNumber);
        dest.writeInt(this.sex);
        dest.writeString(this.birthday);
        dest.writeString(this.nation);
        dest.writeString(this.address);
        dest.writeString(this.phone);
        dest.writeString(this.healthRecords);
        dest.writeString(this.medicalInsuranceType);
        dest.writeString(this.medicalInsuranceNumber);
        dest.writeString(this.disabilityOption);
        dest.writeString(this.idCardPhoto);
        dest.writeString(this.medicalInsurancePhoto);
        dest.writeString(this.commitTime);
        dest.writeInt(this.status);
    }

    /**
     * Mirrors writeToParcel read for read. A field added on one side but not the other misaligns
     * every later value: for example, an extra String written before sex would leave readInt for
     * sex reading data written for that String.
     */
    protected ResidentInfoBean(Parcel in) {
        this._id = in.readInt();
        this.uid = in.readString();
        this.residentName = in.readString();
        this.certificateType = in.readString();
        this.certificateNumber = in.readString();
        this.sex = in.readInt();
        this.birthday = in.readString();
        this.nation = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
        this.healthRecords = in.readString();
        this.medicalInsuranceType = in.readString();
        this.medicalInsuranceNumber = in.readString();
        this.disabilityOption = in.readString();
        this.idCardPhoto = in.readString();
        this.medicalInsurancePhoto = in.readString();
        this.commitTime = in.readString();
        this.status = in.readInt();
    }
}
