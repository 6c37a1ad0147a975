/*
 * Stores one doctor team's details (team id, name, level and level name, and the unit's name, id,
 * address and telephone) under a String id marked as auto-incrementing. The annotations name the
 * table TeamInfo and give each field a column name. writeToParcel and the Parcel constructor move
 * all ten strings in one order, and toString prints every field.
 */
package com.ixrerix.familydoctor.doc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerix.familydoctor.doc.dao.annontation.Column;
import com.ixrerix.familydoctor.doc.dao.annontation.ID;
import com.ixrerix.familydoctor.doc.dao.annontation.TableName;

@TableName("TeamInfo")
public class TeamInfoBean implements Parcelable {
    /**
     * The Java field is id but its Column value is _id, unlike the other fields, whose Column
     * values equal their own names.
     */
    @ID(autoincrement = true)
    @Column("_id")
    public String id;
    @Column("uid")
    public String uid;
    @Column("doctorTeamID")
    public String doctorTeamID;
    @Column("teamName")
    public String teamName;
    @Column("teamLevel")
    public String teamLevel;
    @Column("teamLevelName")
    public String teamLevelName;
    @Column("unitName")
    public String unitName;
    @Column("unitID")
    public String unitID;
    @Column("unitAddress")
    public String unitAddress  ;
    @Column("unitTelephone")
    public String unitTelephone  ;

    public TeamInfoBean() {
    }

    /**
     * Sets nine of the ten fields; teamLevel is not a parameter and stays null on beans built
     * here, while toString and the Parcel still carry it.
     */
    public TeamInfoBean(String id, String uid, String doctorTeamID, String teamName, String teamLevelName, String unitName, String unitID, String unitAddress, String unitTelephone) {
        this.id = id;
        this.uid = uid;
        this.doctorTeamID = doctorTeamID;
        this.teamName = teamName;
        this.teamLevelName = teamLevelName;
        this.unitName = unitName;
        this.unitID = unitID;
        this.unitAddress = unitAddress;
        this.unitTelephone = unitTelephone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten strings in a fixed order, read back in the same order by the Parcel constructor; a
        // null field comes back as null because writeString and readString both carry null.
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.doctorTeamID);
        dest.writeString(this.teamName);
        dest.writeString(this.teamLevel);
        dest.writeString(this.teamLevelName);
        dest.writeString(this.unitName);
        dest.writeString(this.unitID);
        dest.writeString(this.unitAddress);
        dest.writeString(this.unitTelephone);
    }

    protected TeamInfoBean(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.doctorTeamID = in.readString();
        this.teamName = in.readString();
        this.teamLevel = in.readString();
        this.teamLevelName = in.readString();
        this.unitName = in.readString();
        this.unitID = in.readString();
        this.unitAddress = in.readString();
        this.unitTelephone = in.readString();
    }

    public static final Creator<TeamInfoBean> CREATOR = new Creator<TeamInfoBean>() {
        @Override
        public TeamInfoBean createFromParcel(Parcel source) {
            return new TeamInfoBean(source);
        }

        @Override
        public TeamInfoBean[] newArray(int size) {
            return new TeamInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TeamInfoBean{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", doctorTeamID='" + doctorTeamID + '\'' +
                ", teamName='" + teamName + '\'' +
                ", teamLevel='" + teamLevel + '\'' +
                ", teamLevelName='" + teamLevelName + '\'' +
                ", unitName='" + unitName + '\'' +
                ", unitID='" + unitID + '\'' +
                ", unitAddress='" + unitAddress + '\'' +
                ", unitTelephone='" + unitTelephone + '\'' +
                '}';
    }
}
