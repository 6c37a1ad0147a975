/*
 * Holds one selectable address node (id, parent id, name, level) with index letters, and can be
 * sorted through compareTo and passed through a Parcel. Constructors that take a name set isSelect
 * to true unless a flag is given. clickable starts true except when read back from a Parcel.
 */
package com.ixrerix.familydoctor.doc.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class SelectAddressBean implements Parcelable, Comparable<SelectAddressBean> {
    public static final Creator<SelectAddressBean> CREATOR = new Creator<SelectAddressBean>() {
        @Override
        public SelectAddressBean createFromParcel(Parcel in) {
            return new SelectAddressBean(in);
        }

        @Override
        public SelectAddressBean[] newArray(int size) {
            return new SelectAddressBean[size];
        }
    };
    public String id;
    public String parentid;
    public String name;
    public int level;
    public boolean isSelect;
    public boolean clickable = true;
    /**
     * 索引类属性
     */
    public String letters;
    public String fullLetters;

    public SelectAddressBean() {
    }

    /**
     * Reads in writeToParcel's order, which differs from declaration order: id, parentid and name,
     * then letters and fullLetters, then two flag bytes, then level.
     */
    protected SelectAddressBean(Parcel in) {
        id = in.readString();
        parentid = in.readString();
        name = in.readString();
        letters = in.readString();
        fullLetters = in.readString();
        isSelect = in.readByte() != 0;
        clickable = in.readByte() != 0;
        level = in.readInt();
    }

    public SelectAddressBean(String name) {
        this.name = name;
        isSelect = true;
    }

    public SelectAddressBean(String name, int level) {
        this.name = name;
        this.isSelect = true;
        this.level = level;
    }

    public SelectAddressBean(String name, boolean isSelect) {
        this.name = name;
        this.isSelect = isSelect;
    }

    public SelectAddressBean(String name, boolean isSelect, int level) {
        this.name = name;
        this.isSelect = isSelect;
        this.level = level;
    }

    @Override
    public String toString() {
        return "SelectAddressBean{" +
                "id='" + id + '\'' +
                ", parentid='" + parentid + '\'' +
                ", name='" + name + '\'' +
                ", level='" + level + '\'' +
                ", isSelect=" + isSelect +
                ", clickable=" + clickable +
                '}';
    }

    /**
     * Puts entries whose letters is "#" first and those whose letters is "@" last; all others
     * compare fullLetters with String.compareTo. For example, "beijing" against "shanghai" gives a
     * negative result because 'b' precedes 's'. A null letters on this side returns -1 at once;
     * otherwise another.letters must be non-null, and the final branch also needs both fullLetters
     * values to be set.
     */
    @Override
    public int compareTo(@NonNull SelectAddressBean another) {
        if (letters == null) {
            return -1;
        } else if (letters.equals("@")
                || another.letters.equals("#")) {
            return 1;
        } else if (letters.equals("#")
                || another.letters.equals("@")) {
            return -1;
        } else {
            return fullLetters.compareTo(another.fullLetters);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.parentid);
        dest.writeString(this.name);
        dest.writeString(this.letters);
        dest.writeString(this.fullLetters);
        // Each boolean goes as one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeByte(this.clickable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.level);
    }

}
