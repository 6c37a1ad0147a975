/*
 * Tracks one downloadable file: its source url, where it is saved, its size, selection state,
 * download state, progress and speed. It implements Parcelable so a bean can be passed between
 * Android components. writeToParcel and the Parcel constructor must read and write the same nine
 * fields in the same order.
 */
package com.ixrerix.familydoctor.doc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadFileBean implements Parcelable {


    /**
     * id
     * url :
     * filePath:
     * fileName :text1.txt
     * fileSize :1024
     * isChecked:false
     * downloadFinish:0 下载完成  1：下载中  3:下载失败 4：暂停下载
     *
     */

    public String id;

    public String url;

    public String fileName;

    public String filePath;

    public long fileSize;

    public boolean isChecked;

    /**
     * A newly constructed bean holds 0 here, the first code listed in the class comment, until a
     * caller sets it.
     */
    public int downloadFinish;//下载完成  1：下载中  3:下载失败 4：暂停下载

    /**
     * This class does not fix the range of progress; in the parcel it comes right after isChecked.
     */
    public int progress;
    public String speed;//下载速率


    /**
     * id, filePath and speed stay null, and isChecked, downloadFinish and progress stay false or
     * 0, until set.
     */
    public DownloadFileBean(String url, String fileName, long fileSize) {
        this.url = url;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    /**
     * Must mirror writeToParcel field for field. A Parcel stores no names, so swapping a pair such
     * as progress and downloadFinish would make each read the other's value.
     */
    protected DownloadFileBean(Parcel in) {
        id = in.readString();
        url = in.readString();
        fileName = in.readString();
        filePath = in.readString();
        fileSize = in.readLong();
        isChecked = in.readByte() != 0;
        progress = in.readInt();
        downloadFinish = in.readInt();
        speed = in.readString();
    }

    public static final Creator<DownloadFileBean> CREATOR = new Creator<DownloadFileBean>() {
        @Override
        public DownloadFileBean createFromParcel(Parcel in) {
            return new DownloadFileBean(in);
        }

        @Override
        public DownloadFileBean[] newArray(int size) {
            return new DownloadFileBean[size];
        }
    };


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(url);
        parcel.writeString(fileName);
        parcel.writeString(filePath);
        parcel.writeLong(fileSize);
        // isChecked is written as one byte, 1 or 0, to match the != 0 test on read.
        parcel.writeByte((byte) (isChecked ? 1 : 0));
        parcel.writeInt(progress);
        parcel.writeInt(downloadFinish);
        parcel.writeString(speed);
    }

    @Override
    public String toString() {
        // filePath is printed last although it is parcelled fourth; the order here affects only
        // the text.
        return "DownloadFileBean{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", isChecked=" + isChecked +
                ", downloadFinish=" + downloadFinish +
                ", progress=" + progress +
                ", speed='" + speed + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }
}
