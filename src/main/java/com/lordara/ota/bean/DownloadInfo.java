/*
 * Holds one update offer: the target version and small version, the file to fetch and its tracker
 * address, the messages to show, three timing values, and whether the install runs in the
 * foreground. It implements RestfulEntity, and it is Serializable, so instances can be written
 * with Java serialization; msg is typed as ArrayList, which is itself serializable. OtaPaths reads
 * getVersion, getSmallVersion and getFileId from it to build the download folder and the zip path.
 */
package com.lordara.ota.bean;

import com.lordara.base.legacy.http.RestfulEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class DownloadInfo implements RestfulEntity, Serializable {

    /**
     * Only setDownloadMode sets this; the long constructor leaves it null, so isForeground returns
     * false for objects built that way.
     */
    private String downloadMode;
    private String forceUpdate;
    private ArrayList<String> msg;
    private String version;
    private int trackId;
    private int trackPort;
    private String fileId;
    private String trackIp;
    /**
     * Kept as text and never parsed here, so callers that need a number must handle null or
     * non-numeric values themselves.
     */
    private String length;
    /**
     * These three defaults (240, 28800, 7200) hold after the no-argument constructor until a
     * setter changes them; the long constructor replaces all three with its arguments.
     */
    private int noData = 240;
    private int shareTime = 28800;
    private int timeout = 7200;
    private String smallVersion;
    /**
     * Defaults to false; only setSmall or the long constructor's isSmall argument changes it.
     */
    private boolean small;

    /**
     * Leaves every String and the list null, trackId and trackPort at 0, and keeps the three
     * timing defaults.
     */
    public DownloadInfo() {
    }

    /**
     * 校验是否是小版本升级
     */
    public boolean isSmall() {
        return small;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    /**
     * 小版本的version
     */
    public String getSmallVersion() {
        return smallVersion;
    }

    public void setSmallVersion(String smallVersion) {
        this.smallVersion = smallVersion;
    }

    public String getDownloadMode() {
        return downloadMode;
    }

    public void setDownloadMode(String downloadMode) {
        this.downloadMode = downloadMode;
    }


    /**
     * Worked cases: " foreground " gives true, "Foreground" gives false, and null gives false.
     */
    public boolean isForeground() {
        // No downloadMode means background. The comparison ignores surrounding whitespace but is
        // case-sensitive.
        return downloadMode != null && downloadMode.trim().equals("foreground");
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this object.
     */
    public ArrayList<String> getMsg() {
        return msg;
    }

    public void setMsg(ArrayList<String> msg) {
        this.msg = msg;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public int getTrackPort() {
        return trackPort;
    }

    public void setTrackPort(int trackPort) {
        this.trackPort = trackPort;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getTrackIp() {
        return trackIp;
    }

    public void setTrackIp(String trackIp) {
        this.trackIp = trackIp;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public int getNoData() {
        return noData;
    }

    public void setNoData(int noData) {
        this.noData = noData;
    }

    public int getShareTime() {
        return shareTime;
    }

    public void setShareTime(int shareTime) {
        this.shareTime = shareTime;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The parameters follow a different order from the fields, with fileId first and version last.
     * Several neighbouring ints (noData, shareTime, timeout, trackId, trackPort) and Strings share
     * a type, so swapped arguments still compile. Check the order at each call site.
     */
    public DownloadInfo(String fileId, String forceUpdate, String length, ArrayList<String> msg,
                        int noData, int shareTime, boolean isSmall, String smallVersion, int timeout, int trackId, String trackIp, int trackPort, String version) {
        this.fileId = fileId;
        this.forceUpdate = forceUpdate;
        this.length = length;
        this.msg = msg;
        this.noData = noData;
        this.shareTime = shareTime;
        this.small = isSmall;
        this.smallVersion = smallVersion;
        this.timeout = timeout;
        this.trackId = trackId;
        this.trackIp = trackIp;
        this.trackPort = trackPort;
        this.version = version;
    }

    /**
     * Calls isForeground, so the output also shows the derived flag; a null msg prints as null.
     */
    @Override
    public String toString() {
        return "DownloadInfo{" +
                "downloadMode='" + downloadMode + '\'' +
                ", forceUpdate='" + forceUpdate + '\'' +
                ", msg=" + msg +
                ", version='" + version + '\'' +
                ", trackId=" + trackId +
                ", trackPort=" + trackPort +
                ", fileId='" + fileId + '\'' +
                ", trackIp='" + trackIp + '\'' +
                ", length='" + length + '\'' +
                ", noData=" + noData +
                ", shareTime=" + shareTime +
                ", timeout=" + timeout +
                ", smallVersion='" + smallVersion + '\'' +
                ", small=" + small +
                ", isForeground=" + isForeground() +
                '}';
    }
}
