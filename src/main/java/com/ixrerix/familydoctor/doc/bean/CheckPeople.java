/*
 * Models the lookup reply for one person: a status envelope around a single DataBean that holds
 * identity, address, insurance, signing, team and unit details. Several DataBean fields document
 * their meaning in their own comments. The message field inside DataBean is a different value from
 * the outer message, and its comment lists signing-state codes.
 */
package com.ixrerix.familydoctor.doc.bean;

public class CheckPeople {

    public MetaBean meta;
    public DataBean data;
    public String message;
    public int total;
    public int status;
    public int recordsFiltered;
    public int recordsTotal;
    public String ts;

    public static class MetaBean {
    }

    public static class DataBean {
        public String signYear;
        /**
         * isSign is a boolean, while the signing state in message is a coded string; nothing in
         * this class keeps the two in step.
         */
        public boolean isSign;
        public long certPhotoId;
        public String certPhotoIdUrl;
        public String unitAddress;
        /**
         * 证件类型
         */
        public String certificateType;
        /**
         * 档案编号
         */
        public String healthArchivesNum;
        /**
         * 身份证号
         */
        public String idCard;
        /**
         * 居民名称
         */
        public String name;
        /**
         * 现住址
         */
        public String nowAddress;
        /**
         * 户籍地址
         */
        public String permanentAddress;
        /**
         * 参保证号
         */
        public String medicalInsranceNum;
        /**
         * 居民电话
         */
        public String residentPhone;
        /**
         * This int code is separate from the envelope's status, and this class does not define its
         * values.
         */
        public int code;
        /**
         * 签约状态 0未签约 1待签约 2已过期 3已解约 4已签约
         */
        public String message;
        public String uid;
        /**
         * residentUid is a long, while uid is a String; the two are separate fields and are set
         * independently.
         */
        public long residentUid;
        public String doctorTeamName;
        public String doctorTeamID;
        public int isAdd;
        public boolean showSigningDate;
        public String dateOfBirth;
        /**
         * 残疾状况
         */
        public String disabilityOther;
        public String medicalInsranceType;
        public int medicalInsranceTypeId;
        public String national;
        public String registeredCode;
        public int gender;
        /**
         * hasCerPhoto starts true, so it stays true unless something assigns false.
         */
        public boolean hasCerPhoto = true;
        public String unitName;

        public String unitPhone;
        public String presentCode;
        public String certificateTypeName;
        public String idCardName;
        public String idCardCode;
    }
}
