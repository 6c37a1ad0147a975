/*
 * Models a disability options reply. DataBean holds the offered options, the selected values and a
 * free-text otherDisability. OptionsListBean implements Parcelable so options can be passed
 * between Android components. writeToParcel and the Parcel constructor must keep the same field
 * order: name, id, select, changeable.
 */
package com.ixrerix.familydoctor.doc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DisabillityOptionBean {

    /**
     * meta : {}
     * data : {"optionsList":[{"name":"视力残疾","flag":true},{"name":"听力残疾","flag":true},{"name":"言语残疾","flag":true},{"name":"肢体残疾","flag":true},{"name":"智力残疾","flag":true},{"name":"精神残疾","flag":true},{"name":"多重残疾","flag":true},{"name":"其他","flag":false}],"selectedList":[0],"otherDisability":"asdw1231"}
     * message : Ok
     * total : 1
     * status : 200
     * recordsFiltered : 1
     * recordsTotal : 1
     * ts : 1526917645948
     */

    public MetaBean meta;
    public DataBean data;
    public String message;
    public int total;
    public int status;
    public int recordsFiltered;
    public int recordsTotal;
    public long ts;
    public int success;

    public static class MetaBean {
    }

    public static class DataBean {
        /**
         * optionsList : [{"name":"视力残疾","flag":true},{"name":"听力残疾","flag":true},{"name":"言语残疾","flag":true},{"name":"肢体残疾","flag":true},{"name":"智力残疾","flag":true},{"name":"精神残疾","flag":true},{"name":"多重残疾","flag":true},{"name":"其他","flag":false}]
         * selectedList : [0]
         * otherDisability : asdw1231
         */

        public String otherDisability;
        /**
         * optionsList holds OptionsListBean entries, each with a name, an id and the select and
         * changeable flags.
         */
        public ArrayList<OptionsListBean> optionsList;
        /**
         * Entries are boxed Integer values because a generic list needs objects; the sample holds
         * the single value 0.
         */
        public ArrayList<Integer> selectedList;

        public static class OptionsListBean implements Parcelable {
            /**
             * name : 视力残疾
             * flag : true
             */

            public String name;
            public boolean select;
            /**
             * changeable is true for objects built with the no-argument constructor; the
             * three-argument constructor and the Parcel constructor both overwrite it.
             */
            public boolean changeable = true;
            public int id;

            public OptionsListBean() {
            }

            /**
             * select stays false; only name, changeable and id are set.
             */
            public OptionsListBean(String name, boolean changeable, int id) {
                this.name = name;
                this.changeable = changeable;
                this.id = id;
            }

            /**
             * Reads fields in exactly the order writeToParcel wrote them. Each boolean comes back
             * from one byte, and any nonzero byte means true.
             */
            protected OptionsListBean(Parcel in) {
                name = in.readString();
                id = in.readInt();
                select = in.readByte() != 0;
                changeable = in.readByte() != 0;
            }

            /**
             * Android finds CREATOR by name to rebuild instances from a Parcel, so it must stay
             * public static final and keep this name.
             */
            public static final Creator<OptionsListBean> CREATOR = new Creator<OptionsListBean>() {
                @Override
                public OptionsListBean createFromParcel(Parcel in) {
                    return new OptionsListBean(in);
                }

                @Override
                public OptionsListBean[] newArray(int size) {
                    // Returns an array of nulls of the requested size, as Parcelable arrays
                    // require.
                    return new OptionsListBean[size];
                }
            };

            @Override
            public int describeContents() {
                // 0 means no file descriptors are written into the parcel.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeInt(id);
                // Each boolean is written as one byte, 1 or 0, to match the != 0 test on the read
                // side.
                dest.writeByte((byte) (select ? 1 : 0));
                dest.writeByte((byte) (changeable ? 1 : 0));
            }
        }
    }
}
