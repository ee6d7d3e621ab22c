/*
 * Holds three strings, a file name, an id and a cover, and implements Parcelable so instances can
 * be written into a Parcel and rebuilt from one.
 */
package com.elvania.electronic.signature.util.oss;

import android.os.Parcel;
import android.os.Parcelable;

public class OssFile implements Parcelable {

    private String fileName, fileId, cover;

    public String getCover() {
        return cover;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public OssFile() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is name, id, cover. The Parcel constructor must read in that same order,
        // because Parcel values are positional and any mismatch would swap fields.
        dest.writeString(this.fileName);
        dest.writeString(this.fileId);
        dest.writeString(this.cover);
    }

    protected OssFile(Parcel in) {
        this.fileName = in.readString();
        this.fileId = in.readString();
        this.cover = in.readString();
    }

    /**
     * The framework calls this to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<OssFile> CREATOR = new Creator<OssFile>() {
        @Override
        public OssFile createFromParcel(Parcel source) {
            return new OssFile(source);
        }

        @Override
        public OssFile[] newArray(int size) {
            return new OssFile[size];
        }
    };

}
