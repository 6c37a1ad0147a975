/*
 * Models the login response and its user record: DataBean carries the logged-in user's profile and
 * tokens, and its @TableName and @Column annotations map it to a local User table. The long
 * constructor fills every annotated field, and toString prints all of them on separate lines.
 * Column names match field names except for hidePhlEntrance, which is stored under
 * hideTempHypertension.
 */
package com.ixrerix.familydoctor.doc.bean;

import android.support.annotation.NonNull;

import com.ixrerix.familydoctor.doc.dao.annontation.Column;
import com.ixrerix.familydoctor.doc.dao.annontation.TableName;

public class UserBean {


    /**
     * total : 10
     * message : 注册成功
     * ts : 1539681966927
     * status : 0
     */

    public DataBean data;
    public int total;
    public String message;
    public String ts;
    public int status;

    /**
     * Each annotated field maps to a User column of the same name, with the one exception below;
     * when renaming a field, keep the annotation and the field in step.
     */
    @TableName("User")
    public static class DataBean {

        public DataBean() {

        }

        /**
         * Parameters map to fields by name, with two exceptions: the easyNetToken argument is
         * stored in token, and the token argument is stored in loginUuid. Callers therefore pass
         * the value meant for the token field as easyNetToken, and the login uuid as token.
         */
        public DataBean(String uid, String name, String accid,
                        int sex, String icon, String easyNetToken,
                        String specialty, String token, String unitAddress,
                        String teamLevel, String teamName, String unitName,
                        String doctorTeamID, String userName, String pwd,
                        String teamNo, int isLastLogin, String region,
                        String regionLabel, String age, String nation,
                        String nationName, String telephone, String unitID,
                        String teamLevelName, String signatureId, String signatureUrl,
                        int hidePhlEntrance,String regionId,int hideNewPhlEntrance) {
            // Near the end, the order of assignments differs from the parameter list, with
            // regionId set last. This order does not matter, because each line writes a separate
            // field.
            this.uid = uid;
            this.name = name;
            this.accid = accid;
            this.sex = sex;
            this.icon = icon;
            this.token = easyNetToken;
            this.specialty = specialty;
            this.loginUuid = token;
            this.unitAddress = unitAddress;
            this.teamLevel = teamLevel;
            this.teamName = teamName;
            this.unitName = unitName;
            this.doctorTeamID = doctorTeamID;
            this.userName = userName;
            this.pwd = pwd;
            this.teamNo = teamNo;
            this.isLastLogin = isLastLogin;
            this.region = region;
            this.regionLabel = regionLabel;
            this.age = age;
            this.nation = nation;
            this.nationName = nationName;
            this.telephone = telephone;
            this.unitID = unitID;
            this.teamLevelName = teamLevelName;
            this.signatureId = signatureId;
            this.signatureUrl = signatureUrl;
            this.hidePhlEntrance = hidePhlEntrance;
            this.hideNewPhlEntrance = hideNewPhlEntrance;
            this.regionId = regionId;
        }

        /**
         * uid : 24777bb7-065b-4d74-a855-fec046d8803f
         * age : 22
         * sex : 1
         * nation : 01
         * unitID : 0001001
         * signatureId : 1.png
         * region : 330100000000
         */

        @Column("uid")
        public String uid;
        @Column("name")
        public String name;
        @Column("accid")
        public String accid;
        @Column("sex")
        public int sex;
        @Column("icon")
        public String icon;
        /**
         * Filled from the constructor's easyNetToken argument, not from its token argument.
         */
        @Column("token")
        public String token;//医联盟token
        @Column("specialty")
        public String specialty;
        /**
         * Filled from the constructor's token argument.
         */
        @Column("loginUuid")
        public String loginUuid;//登录uuid
        @Column("unitAddress")
        public String unitAddress;
        @Column("teamLevel")
        public String teamLevel;
        @Column("teamName")
        public String teamName;
        @Column("unitName")
        public String unitName;
        @Column("doctorTeamID")
        public String doctorTeamID;
        @Column("userName")
        public String userName;
        @Column("pwd")
        public String pwd;
        @Column("teamNo")
        public String teamNo;
        /**
         * isLastLogin is an int rather than a boolean, so the column holds a number.
         */
        @Column("isLastLogin")
        public int isLastLogin;
        /**
         * region holds a code such as the sample's twelve-digit value, while regionLabel and
         * regionId are separate columns.
         */
        @Column("region")
        public String region;
        @Column("regionLabel")
        public String regionLabel;
        /**
         * age is a String in this record even though sex is an int; the sample shows age as 22.
         */
        @Column("age")
        public String age;
        @Column("nation")
        public String nation;
        @Column("nationName")
        public String nationName;
        @Column("telephone")
        public String telephone;
        @Column("unitID")
        public String unitID;
        @Column("teamLevelName")
        public String teamLevelName;
        @Column("signatureId")
        public String signatureId;
        @Column("signatureUrl")
        public String signatureUrl;
        /**
         * The column name differs from the field name: the value lives in hideTempHypertension.
         * Queries on the table must use that name, while Java code uses hidePhlEntrance.
         */
        @Column("hideTempHypertension")
        public int hidePhlEntrance;
        @Column("hideNewPhlEntrance")
        public int hideNewPhlEntrance;
        @Column("regionId")
        public String regionId;

        /**
         * Prints one field per line with labels that follow the constructor's parameter names, so
         * easyNetToken shows the token field and token shows loginUuid. unitAddress is printed
         * without quotes.
         */
        @NonNull
        @Override
        public String toString() {
            return "DataBean{" +
                    "\nuid='" + uid + '\'' +
                    ", \nname='" + name + '\'' +
                    ", \naccid='" + accid + '\'' +
                    ", \nsex=" + sex +
                    ", \nicon='" + icon + '\'' +
                    ", \neasyNetToken='" + token + '\'' +
                    ", \nspecialty='" + specialty + '\'' +
                    ", \ntoken='" + loginUuid + '\'' +
                    ", \nunitAddress=" + unitAddress +
                    ", \nteamLevel='" + teamLevel + '\'' +
                    ", \nteamName='" + teamName + '\'' +
                    ", \nunitName='" + unitName + '\'' +
                    ", \ndoctorTeamID='" + doctorTeamID + '\'' +
                    ", \nteamNo='" + teamNo + '\'' +
                    ", \nuserName='" + userName + '\'' +
                    ", \npwd='" + pwd + '\'' +
                    ", \nisLastLogin='" + isLastLogin + '\'' +
                    ", \nregion='" + region + '\'' +
                    ", \nregionLabel='" + regionLabel + '\'' +
                    ", \nage='" + age + '\'' +
                    ", \nnation='" + nation + '\'' +
                    ", \nnationName='" + nationName + '\'' +
                    ", \ntelephone='" + telephone + '\'' +
                    ", \nunitID='" + unitID + '\'' +
                    ", \nteamLevelName='" + teamLevelName + '\'' +
                    ", \nsignatureId='" + signatureId + '\'' +
                    ", \nsignatureUrl='" + signatureUrl + '\'' +
                    ", \nhidePhlEntrance='" + hidePhlEntrance + '\'' +
                    ", \nhideNewPhlEntrance='" + hideNewPhlEntrance + '\'' +
                    ", \nregionId='" + regionId + '\'' +
                    "\n} ";
        }
    }
}
