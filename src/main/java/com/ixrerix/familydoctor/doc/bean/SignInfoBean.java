/*
 * Holds a response whose data is one resident's signing record: identity and contact details,
 * insurance and certificate data, the chosen package, the team and unit, validity dates and
 * several boolean permission flags. Only the inner DataBean is Parcelable. Its writeToParcel emits
 * all forty-six fields in a fixed order of strings, ints, longs and one-byte booleans, and the
 * protected Parcel constructor reads them back in the identical order, so the two lists must stay
 * in lockstep. The 21-argument constructor fills only the resident's profile fields, leaving
 * package, team, unit and date fields at their defaults.
 */
package com.ixrerix.familydoctor.doc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SignInfoBean {

    public int status;
    public long ts;
    public String message;
    public MetaBean meta;
    public int total;
    public DataBean data;
    public int recordsTotal;
    public int recordsFiltered;

    public static class MetaBean {
    }

    public static class DataBean implements Parcelable {

        public int signId;
        /**
         * residentId, photoSign and certPhotoId are longs written with writeLong and read with
         * readLong; changing one of these types needs the write and the read changed together.
         */
        public long residentId;
        public String residentName;
        public String idCard;
        public String contactName;
        public String contactPhone;
        public String healthArchivesNum;
        public int packageId;
        public String packageName;
        public String packageUrl;
        public String expireDate;
        public String startDate;
        public int teamId;
        public String teamName;
        public String teamLevel;
        public String unitName;
        public String unitAddress;
        public String unitPhone;
        public int signYear;
        public String certificateType;
        public long photoSign;
        public String photoSignUrl;
        public String signingDate;
        public String dateOfBirth;
        public String nowAddress;
        public String groups;
        public int gender;
        public String telephone;
        public String disabilityOther;
        public String national;
        public String medicalInsranceNum;
        public String medicalInsranceType;
        public int medicalInsranceTypeId;
        public long certPhotoId;
        public String certificateName;
        public String certPhotoIdUrl;
        public String presentCode;
        public String permanentAddress;
        public String registeredCode;
        public boolean isSign;// 是否签约 true 是
        /**
         * changeable, isRelieve and changeSign start as true, so a bean from either constructor
         * reports them as allowed until something sets them false; renewable and showSigningDate
         * start false.
         */
        public boolean changeable = true;// 是否可修改 true 可
        public boolean renewable;// 是否可续签 true 可
        public boolean isRelieve = true;//是否可解约  true 可
        public boolean changeSign = true;
        public boolean showSigningDate;

        public int settlementStatus;


        public DataBean() {

        }

        /**
         * Fills the profile, certificate, insurance and code fields only; signId, the package,
         * team, unit, date, contact and settlement fields stay zero or null, and the three flags
         * initialised to true stay true.
         */
        public DataBean(long residentId, String residentName, String idCard, String nowAddress,
                        String groups, int gender, String telephone, String disabilityOther,
                        String national, String certificateType, String dateOfBirth, long certPhotoId,
                        String certPhotoIdUrl, boolean isSign, String healthArchivesNum, String medicalInsranceType, String medicalInsranceNum,
                        int medicalInsranceTypeId, String presentCode, String permanentAddress, String registeredCode) {
            this.idCard = idCard;
            this.nowAddress = nowAddress;
            this.groups = groups;
            this.gender = gender;
            this.telephone = telephone;
            this.disabilityOther = disabilityOther;
            this.residentName = residentName;
            this.national = national;
            this.residentId = residentId;
            this.certificateType = certificateType;
            this.dateOfBirth = dateOfBirth;
            this.certPhotoId = certPhotoId;
            this.certPhotoIdUrl = certPhotoIdUrl;
            this.isSign = isSign;
            this.healthArchivesNum = healthArchivesNum;
            this.medicalInsranceType = medicalInsranceType;
            this.medicalInsranceNum = medicalInsranceNum;//医保卡号
            this.medicalInsranceTypeId = medicalInsranceTypeId;//医保类型ID
            this.presentCode = presentCode;
            this.permanentAddress = permanentAddress;
            this.registeredCode = registeredCode;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The first value is teamName, not an id; the Parcel constructor also starts with
            // teamName, and each typed write here has a read of the same type at the same position
            // below.
            dest.writeString(this.teamName);
            dest.writeString(this.unitName);
            dest.writeString(this.idCard);
            dest.writeString(this.contactName);
            dest.writeInt(this.packageId);
            dest.writeString(this.nowAddress);
            dest.writeString(this.groups);
            dest.writeInt(this.gender);
            dest.writeString(this.unitPhone);
            dest.writeInt(this.signYear);
            dest.writeString(this.telephone);
            dest.writeInt(this.signId);
            dest.writeString(this.unitAddress);
            dest.writeString(this.disabilityOther);
            dest.writeString(this.teamLevel);
            dest.writeString(this.residentName);
            dest.writeInt(this.teamId);
            dest.writeString(this.national);
            dest.writeString(this.expireDate);
            dest.writeLong(this.residentId);
            dest.writeString(this.packageName);
            dest.writeString(this.contactPhone);
            dest.writeString(this.startDate);
            dest.writeString(this.certificateType);
            dest.writeString(this.packageUrl);
            dest.writeString(this.medicalInsranceNum);
            dest.writeString(this.medicalInsranceType);
            dest.writeInt(this.medicalInsranceTypeId);
            dest.writeString(this.dateOfBirth);
            dest.writeLong(this.certPhotoId);
            dest.writeString(this.certPhotoIdUrl);
            dest.writeString(this.photoSignUrl);
            dest.writeLong(this.photoSign);
            // Each boolean becomes one byte, 1 for true and 0 for false, and the reader turns any
            // non-zero byte back into true; renewable is written after isRelieve and changeSign,
            // not next to changeable, and the reader follows that same order.
            dest.writeByte(this.isSign ? (byte) 1 : (byte) 0);
            dest.writeByte(this.changeable ? (byte) 1 : (byte) 0);

            dest.writeByte(this.isRelieve ? (byte) 1 : (byte) 0);
            dest.writeByte(this.changeSign ? (byte) 1 : (byte) 0);
            dest.writeByte(this.renewable ? (byte) 1 : (byte) 0);
            dest.writeString(this.healthArchivesNum);
            dest.writeString(this.certificateName);
            dest.writeByte(this.showSigningDate ? (byte) 1 : (byte) 0);
            dest.writeString(this.signingDate);

            // presentCode, permanentAddress, registeredCode and settlementStatus close the stream;
            // a new field must be appended here and read at the matching spot at the end of the
            // Parcel constructor.
            dest.writeString(this.presentCode);
            dest.writeString(this.permanentAddress);
            dest.writeString(this.registeredCode);

            dest.writeInt(this.settlementStatus);
        }

        /**
         * Reads values in the exact sequence writeToParcel wrote them, for example teamName,
         * unitName, idCard and contactName, then packageId as an int; a read of the wrong type or
         * a skipped read misaligns every later field.
         */
        protected DataBean(Parcel in) {
            this.teamName = in.readString();
            this.unitName = in.readString();
            this.idCard = in.readString();
            this.contactName = in.readString();
            this.packageId = in.readInt();
            this.nowAddress = in.readString();
            this.groups = in.readString();
            this.gender = in.readInt();
            this.unitPhone = in.readString();
            this.signYear = in.readInt();
            this.telephone = in.readString();
            this.signId = in.readInt();
            this.unitAddress = in.readString();
            this.disabilityOther = in.readString();
            this.teamLevel = in.readString();
            this.residentName = in.readString();
            this.teamId = in.readInt();
            this.national = in.readString();
            this.expireDate = in.readString();
            this.residentId = in.readLong();
            this.packageName = in.readString();
            this.contactPhone = in.readString();
            this.startDate = in.readString();
            this.certificateType = in.readString();
            this.packageUrl = in.readString();
            this.medicalInsranceNum = in.readString();
            this.medicalInsranceType = in.readString();
            this.medicalInsranceTypeId = in.readInt();
            this.dateOfBirth = in.readString();
            this.certPhotoId = in.readLong();
            this.certPhotoIdUrl = in.readString();

            this.photoSignUrl = in.readString();
            this.photoSign = in.readLong();
            this.isSign = in.readByte() != 0;
            this.changeable = in.readByte() != 0;
            this.isRelieve = in.readByte() != 0;
            this.changeSign = in.readByte() != 0;
            this.renewable = in.readByte() != 0;
            this.healthArchivesNum = in.readString();
            this.certificateName = in.readString();
            this.showSigningDate = in.readByte() != 0;
            this.signingDate = in.readString();
            this.presentCode = in.readString();
            this.permanentAddress = in.readString();
            this.registeredCode = in.readString();
            this.settlementStatus = in.readInt();
        }

        /**
         * CREATOR lets Parcel-based APIs rebuild a DataBean through the Parcel constructor;
         * newArray only allocates an empty array of the requested size.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
