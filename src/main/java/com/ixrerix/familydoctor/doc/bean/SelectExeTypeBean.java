/*
 * Holds a response envelope (status, total, error code, message and a timestamp string) wrapping a
 * list of title/target/url entries, and lets both the envelope and each entry travel through an
 * Android Parcel. The outer writeToParcel writes its scalar fields and then hands the list to
 * writeTypedList, which calls DataBean.writeToParcel for each element. The protected Parcel
 * constructor reads the same values back in the same order and rebuilds the list through
 * DataBean.CREATOR, so a change to the field order in one method must be mirrored in its reader.
 */
package com.ixrerix.familydoctor.doc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class SelectExeTypeBean implements Parcelable {

    public int status;
    public int total;
    public String errorcode;
    public String message;
    public String ts;
    public ArrayList<DataBean> data;

    public static class DataBean implements Parcelable {

        public String title;
        public String target;
        public String url;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Three strings in a fixed order; the Parcel constructor below reads them in this same
            // order, so title, target and url must stay aligned on both sides.
            dest.writeString(this.title);
            dest.writeString(this.target);
            dest.writeString(this.url);
        }

        public DataBean() {
        }

        protected DataBean(Parcel in) {
            this.title = in.readString();
            this.target = in.readString();
            this.url = in.readString();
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

        @Override
        public String toString() {
            return "DataBean{" +
                    "title='" + title + '\'' +
                    ", target='" + target + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeInt(this.total);
        dest.writeString(this.errorcode);
        dest.writeString(this.message);
        dest.writeString(this.ts);
        // writeTypedList writes a count and then each element; a null list is written as a
        // negative count, for which createTypedArrayList returns null, so data comes back null
        // rather than empty.
        dest.writeTypedList(this.data);
    }


    public SelectExeTypeBean() {
    }

    protected SelectExeTypeBean(Parcel in) {
        this.status = in.readInt();
        this.total = in.readInt();
        this.errorcode = in.readString();
        this.message = in.readString();
        this.ts = in.readString();
        this.data = in.createTypedArrayList(DataBean.CREATOR);
    }

    public static final Parcelable.Creator<SelectExeTypeBean> CREATOR = new Parcelable.Creator<SelectExeTypeBean>() {
        @Override
        public SelectExeTypeBean createFromParcel(Parcel source) {
            return new SelectExeTypeBean(source);
        }

        @Override
        public SelectExeTypeBean[] newArray(int size) {
            return new SelectExeTypeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
