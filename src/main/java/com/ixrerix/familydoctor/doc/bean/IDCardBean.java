/*
 * Carries a card recognition result that can pass through an Android Parcel: three scalar fields
 * and a typed list of CardsBean entries. Both classes pair writeToParcel with a protected Parcel
 * constructor, and CREATOR hands that constructor to the framework. The write order and the read
 * order must therefore stay identical field by field.
 */
package com.ixrerix.familydoctor.doc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class IDCardBean implements Parcelable {


    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<IDCardBean> CREATOR = new Creator<IDCardBean>() {
        @Override
        public IDCardBean createFromParcel(Parcel in) {
            return new IDCardBean(in);
        }

        @Override
        public IDCardBean[] newArray(int size) {
            return new IDCardBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image_id);
        dest.writeString(request_id);
        dest.writeInt(time_used);
        // writeTypedList writes each CardsBean through its own writeToParcel; the list is read
        // back with createTypedArrayList and CardsBean.CREATOR.
        dest.writeTypedList(cards);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the written values.
        return 0;
    }

    public String image_id;
    public String request_id;
    public int time_used;
    public List<CardsBean> cards;

    public IDCardBean() {
    }

    protected IDCardBean(Parcel in) {
        image_id = in.readString();
        request_id = in.readString();
        time_used = in.readInt();
        // Reads follow the write order exactly: image_id, request_id, time_used, then cards
        // rebuilt element by element with CardsBean.CREATOR.
        cards = in.createTypedArrayList(CardsBean.CREATOR);
    }

    public static class CardsBean implements Parcelable {
        public static final Creator<CardsBean> CREATOR = new Creator<CardsBean>() {
            @Override
            public CardsBean createFromParcel(Parcel in) {
                return new CardsBean(in);
            }

            @Override
            public CardsBean[] newArray(int size) {
                return new CardsBean[size];
            }
        };

        /**
         * Writes seven Strings and then one int. A new field must go at the same position both
         * here and in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(address);
            dest.writeString(id_card_number);
            dest.writeString(race);
            dest.writeString(name);
            dest.writeString(gender);
            dest.writeString(side);
            dest.writeString(birthday);
            dest.writeInt(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String address;
        public String id_card_number;
        public String race;
        public String name;
        public String gender;
        public String side;
        public String birthday;
        public int type;

        public CardsBean() {

        }

        /**
         * Leaves side null and type 0, since neither is a parameter.
         */
        public CardsBean(String address, String id_card_number, String race,
                         String name, String gender, String birthday) {
            this.address = address;
            this.id_card_number = id_card_number;
            this.race = race;
            this.name = name;
            this.gender = gender;
            this.birthday = birthday;
        }

        protected CardsBean(Parcel in) {
            address = in.readString();
            id_card_number = in.readString();
            race = in.readString();
            name = in.readString();
            gender = in.readString();
            side = in.readString();
            birthday = in.readString();
            type = in.readInt();
        }
    }
}
