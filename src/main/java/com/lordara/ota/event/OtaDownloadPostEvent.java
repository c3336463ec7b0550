/*
 * Holds one download telemetry record as public fields filled in by the caller; downloadTag and
 * currentProgress are 16-bit unsigned chars that hold numbers rather than characters.
 */
package com.lordara.ota.event;

/**
 * Download telemetry (UDP event 0x0500); the field types decide the byte layout.
 */
public class OtaDownloadPostEvent {
    /** 1 while downloading, 2 when done */
    public char downloadTag;
    public long curVersion;
    public long upVersion;
    public String fileID;
    /** seconds */
    public int downloadDuration;
    /** percent */
    public char currentProgress;
    public int totalByte;
    public long sn;
    public String vendorID;
    public String model;
    public String mac;
    public String wifiMac;

    @Override
    public String toString() {
        // The char fields are cast to int so they print as numbers; without the casts, a value
        // like 2 would print as a control character.
        return "OtaDownloadPostEvent{" +
                "downloadTag=" + (int) downloadTag +
                ", curVersion=" + curVersion +
                ", upVersion=" + upVersion +
                ", fileID='" + fileID + '\'' +
                ", downloadDuration=" + downloadDuration +
                ", currentProgress=" + (int) currentProgress +
                ", totalByte=" + totalByte +
                ", sn=" + sn +
                ", vendorID='" + vendorID + '\'' +
                ", model='" + model + '\'' +
                ", mac='" + mac + '\'' +
                ", wifiMac='" + wifiMac + '\'' +
                '}';
    }
}
