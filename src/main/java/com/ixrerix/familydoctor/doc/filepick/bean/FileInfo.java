/*
 * Holds one file row: name, path, size in bytes, a display time string, a progress value and a
 * check flag. getItemType returns 1, so list adapters treat each instance as a child-level row.
 * Parcelable support lets instances travel in Intents and Bundles. writeToParcel and the private
 * Parcel constructor handle the same six fields in the same order, and CREATOR is the hook Android
 * uses to rebuild them.
 */
package com.ixrerix.familydoctor.doc.filepick.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 文件信息，是可展开列表的第1级条目（分类下的文件）
 */
public class FileInfo implements MultiItemEntity, Parcelable {
    public String fileName;
    public String filePath;
    public long fileSize;
    public String time;
    public int progress;
    /**
     * Display flag for the list check mark. ExpandableItemAdapter sets it from the shared
     * selection after each toggle.
     */
    public boolean isCheck;

    public FileInfo() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Reordering either side
     * would shift every later value.
     */
    private FileInfo(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        fileSize = in.readLong();
        time = in.readString();
        progress = in.readInt();
        // The boolean travels as a byte, and any nonzero value reads back as true.
        isCheck = in.readByte() != 0;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getTime() {
        return time;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    @Override
    public int getItemType() {
        // Type 1 marks the file level. ExpandableItemAdapter uses the multiple-choice layout for
        // any type other than 0.
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeLong(fileSize);
        dest.writeString(time);
        dest.writeInt(progress);
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
