/*
 * Carries a response whose data is a single sign-up application: resident identity, card photo
 * URLs, validity dates, status, a refusal reason and a nested SignInfoBean with team, unit and
 * doctor details. Only the inner DataBean and SignInfoBean can be written to a Parcel; the outer
 * envelope cannot. DataBean.writeToParcel first writes the nested SignInfoBean through
 * writeParcelable and then its own strings, and the Parcel constructor reads them back in exactly
 * that order. Three fields take JSON keys that differ from their Java names through fastjson's
 * JSONField.
 */
package com.ixrerix.familydoctor.doc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class SignContractBean {

    public int status;
    public int total;
    public int recordsTotal;
    public int recordsFiltered;
    public String message;
    public DataBean data;
    public long ts;
    public MetaBean meta;
    public int success;

    public static class DataBean implements Parcelable {

        public String applyId;
        public String residentName;
        public String idCard;
        public String iconUrl;
        public String healthCardNum;
        public String healthType;
        public String age;
        /**
         * fastjson reads and writes this field under the key cardFrontUrl, so the JSON never
         * carries a key named photoUrl.
         */
        @JSONField(name = "cardFrontUrl")
        public String photoUrl;
        /**
         * Mapped to the JSON key cardSideUrl in the same way.
         */
        @JSONField(name = "cardSideUrl")
        public String nationalEmblemUrl;
        public String startDate;
        public String endDate;
        public SignInfoBean signInfo;
        public String nationalName;
        public String telephone;
        public String homeAddress;
        public String status;
        /**
         * Mapped to the JSON key refuseReson, spelled as it stands; the annotation value must
         * match the incoming key exactly for this field to be filled.
         */
        @JSONField(name = "refuseReson")
        public String cause;


        public static class SignInfoBean implements Parcelable {

            public String teamName;
            public String signTime;
            public String signUnitName;
            public String mobile;
            public String signDoctorName;

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Five strings, read back by the Parcel constructor below in the same order.
                dest.writeString(this.teamName);
                dest.writeString(this.signTime);
                dest.writeString(this.signUnitName);
                dest.writeString(this.mobile);
                dest.writeString(this.signDoctorName);
            }

            public SignInfoBean() {
            }

            protected SignInfoBean(Parcel in) {
                this.teamName = in.readString();
                this.signTime = in.readString();
                this.signUnitName = in.readString();
                this.mobile = in.readString();
                this.signDoctorName = in.readString();
            }

            public static final Creator<SignInfoBean> CREATOR = new Creator<SignInfoBean>() {
                @Override
                public SignInfoBean createFromParcel(Parcel source) {
                    return new SignInfoBean(source);
                }

                @Override
                public SignInfoBean[] newArray(int size) {
                    return new SignInfoBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable records the class name before the content, or a null marker when
            // signInfo is null, which is why the reader must pass a class loader that can resolve
            // SignInfoBean.
            dest.writeParcelable(this.signInfo, flags);
            dest.writeString(this.applyId);
            dest.writeString(this.residentName);
            dest.writeString(this.idCard);
            dest.writeString(this.healthCardNum);
            dest.writeString(this.telephone);
            dest.writeString(this.healthType);
            dest.writeString(this.age);
            dest.writeString(this.nationalName);
            dest.writeString(this.homeAddress);
            dest.writeString(this.startDate);
            dest.writeString(this.endDate);
            dest.writeString(this.iconUrl);
            dest.writeString(this.photoUrl);
            dest.writeString(this.nationalEmblemUrl);

            // cause and status are written last, and the reader takes them at the same final
            // positions; a new field must be added at matching spots on both sides.
            dest.writeString(this.cause);

                    dest.writeString(this.status);

        }

        public DataBean() {
        }

        protected DataBean(Parcel in) {
            // Read first because it was written first; it is null here when signInfo was null on
            // the writing side.
            this.signInfo = in.readParcelable(SignInfoBean.class.getClassLoader());
            this.applyId = in.readString();
            this.residentName = in.readString();
            this.idCard = in.readString();
            this.healthCardNum = in.readString();
            this.telephone = in.readString();
            this.healthType = in.readString();
            this.age = in.readString();
            this.nationalName = in.readString();
            this.homeAddress = in.readString();
            this.startDate = in.readString();
            this.endDate = in.readString();
            this.iconUrl = in.readString();
            this.photoUrl = in.readString();
            this.nationalEmblemUrl = in.readString();

            this.cause = in.readString();

            this.status =in.readString();

        }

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
    }

    public static class MetaBean {
    }
}
