/*
 * Models a paged list of referral records: the outer class carries the response status and counts,
 * each DataBean row describes one resident's referral, and its accessory and images lists hold
 * attachment entries. Rows are Serializable, while both attachment types are also Parcelable so
 * they can travel in an Android Parcel on their own. Each parcel constructor must read fields in
 * exactly the order its writeToParcel writes them.
 */
package com.ixrerix.familydoctor.doc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransferListBean {


    /**
     * meta : {}
     * message : 你已登录
     * ts : 1568076972684
     * success : 1
     * status : 0
     * total : 4
     * recordsTotal : 4
     * recordsFiltered : 4
     */

    public MetaBean meta;
    public String message;
    public long ts;
    public int success;
    public int status;
    public int total;
    public int recordsTotal;
    public int recordsFiltered;
    public List<DataBean> data;

    public static class MetaBean {
    }

    public static class DataBean implements Serializable {
        /**
         * accessory : []
         * cause : 转诊原因
         * officeCode : 08
         * officeName : 过敏
         * gender : 1
         * images : []
         * recTreeCode : 00040024
         * actUnitId : 2559
         * referralId : 64
         * timeOfApplication : 2019-09-09 19:24:49
         * residentId : 211
         * appUnitId : 2580
         * appUnitCode : 00040024
         * recUnitId : 00040024
         * age : 8
         * transferStateName : 完成上转
         * transferTypeName : 上转
         * transferState : TRANSFER_OVER
         * actTreeCode : 00040044
         * backReferralId :
         * transferType : 1
         * referralTime :
         */

        public String cause;
        public String officeCode;
        public String orderNo;
        public String officeName;
        public String telephone;
        public String recTreeCode;
        public String actUnitId;
        /**
         * referralId and residentId are longs, while the other ids, such as actUnitId and
         * backReferralId, are Strings; the sample shows backReferralId and referralTime as empty
         * strings.
         */
        public long referralId;
        public long residentId;
        public String recUnitName;
        public String nowAddress;
        public String appUnitId;
        public String appUnitCode;
        public int age;
        public String transferStateName;
        public String transferTypeName;
        public String transferState;
        public String actTreeCode;
        public String name;
        public String backReferralId;
        /**
         * transferType is numeric, while transferTypeName and transferStateName carry display
         * text; the sample pairs type 1 with its matching name and the state TRANSFER_OVER.
         */
        public int transferType;
        public String referralTime;
        public String actUnitName;
        public int gender;
        public String timeOfApplication;
        public String appUnitName;
        public String recUnitId;
        /**
         * Both lists are declared with the concrete ArrayList type and may be empty, as the
         * sample's accessory : [] shows.
         */
        public ArrayList<AccessoryBean> accessory;
        public ArrayList<ImagesBean> images;


        public static class AccessoryBean implements Serializable, Parcelable {
            /**
             * id : e50b3c8b-58b8-4eeb-a57c-71c317d6d27d
             * fileSize: 92762
             */

            public String url;
            public String id;
            public long fileSize;
            public String fileName;

            public AccessoryBean() {
            }

            /**
             * Reads url, id, fileSize and fileName in the same order that writeToParcel writes
             * them. Reordering either method alone misaligns every later field, for example
             * reading the long fileSize as if it were a string.
             */
            protected AccessoryBean(Parcel in) {
                url = in.readString();
                id = in.readString();
                fileSize = in.readLong();
                fileName = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(url);
                dest.writeString(id);
                dest.writeLong(fileSize);
                dest.writeString(fileName);
            }

            @Override
            public int describeContents() {
                // Returns 0 because no field is a file descriptor.
                return 0;
            }

            /**
             * Android looks up this static CREATOR by name to rebuild entries from a parcel;
             * newArray only sizes the typed array.
             */
            public static final Creator<AccessoryBean> CREATOR = new Creator<AccessoryBean>() {
                @Override
                public AccessoryBean createFromParcel(Parcel in) {
                    return new AccessoryBean(in);
                }

                @Override
                public AccessoryBean[] newArray(int size) {
                    return new AccessoryBean[size];
                }
            };
        }

        public static class ImagesBean implements Serializable, Parcelable {
            /**
             * id : e50b3c8b-58b8-4eeb-a57c-71c317d6d27d
             */

            public String url;
            public String id;

            public ImagesBean() {
            }

            /**
             * The same order rule as in AccessoryBean applies: url is read before id because
             * writeToParcel writes url first.
             */
            protected ImagesBean(Parcel in) {
                url = in.readString();
                id = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(url);
                dest.writeString(id);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Rebuilds ImagesBean entries from a parcel in the same way as AccessoryBean.CREATOR.
             */
            public static final Creator<ImagesBean> CREATOR = new Creator<ImagesBean>() {
                @Override
                public ImagesBean createFromParcel(Parcel in) {
                    return new ImagesBean(in);
                }

                @Override
                public ImagesBean[] newArray(int size) {
                    return new ImagesBean[size];
                }
            };
        }
    }
}
