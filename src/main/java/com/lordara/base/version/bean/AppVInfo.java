/*
 * Holds version-update data from the version server. It is passed between processes as a
 * Parcelable and can be printed as JSON with Gson. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, and the P2P parameters travel as a Serializable.
 */
package com.lordara.base.version.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.zalnotix.p2p.P2PParams;

/**
 * 新版本信息，由版本服务器下发，并在进程间传递
 */
public class AppVInfo implements Parcelable {

    public int versionCode;
    public String versionName;
    /** apk 下载地址 */
    public String download;
    public String md5;
    public P2PParams p2p;
    /** 紧急更新：下载完成后直接安装 */
    public boolean urgentVersion;
    /** 不高于此版本时强制更新 */
    public int minForceUpdateVersion;
    /** 不高于此版本时提示更新 */
    public int minUpdateVersion;

    public AppVInfo() {
    }

    /**
     * The reads must mirror writeToParcel field for field, so a new field has to go at the same
     * position in both methods.
     */
    protected AppVInfo(Parcel in) {
        versionCode = in.readInt();
        versionName = in.readString();
        download = in.readString();
        md5 = in.readString();
        p2p = (P2PParams) in.readSerializable();
        // The boolean travels as an int: 1 means true, and any nonzero value reads back as true.
        urgentVersion = in.readInt() != 0;
        minForceUpdateVersion = in.readInt();
        minUpdateVersion = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(download);
        dest.writeString(md5);
        // writeSerializable accepts null, so a missing p2p block reads back as null.
        dest.writeSerializable(p2p);
        dest.writeInt(urgentVersion ? 1 : 0);
        dest.writeInt(minForceUpdateVersion);
        dest.writeInt(minUpdateVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String toJson() {
        // A new Gson is built on each call. It writes the public instance fields, including p2p,
        // and skips the static CREATOR by its default exclusion of static fields.
        return new Gson().toJson(this);
    }

    public static final Creator<AppVInfo> CREATOR = new Creator<AppVInfo>() {
        @Override
        public AppVInfo createFromParcel(Parcel in) {
            return new AppVInfo(in);
        }

        @Override
        public AppVInfo[] newArray(int size) {
            return new AppVInfo[size];
        }
    };
}
