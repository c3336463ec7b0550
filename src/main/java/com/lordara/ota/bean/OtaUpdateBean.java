/*
 * Public-field record of one update: an update tag character, the current and target versions, the
 * file ID, the serial number and the device's vendor, model and MAC addresses. Its toString prints
 * every field.
 */
package com.lordara.ota.bean;

public class OtaUpdateBean {

    public char updateTag;

    public String curVersion;

    public String upVersion;

    public String fileID;

    /**
     * A boxed Long, so it can be null and prints as null; LocalInfo keeps sn as a String.
     */
    public Long sn;

    public String vendorID;

    public String model;

    public String mac;

    public String wifiMac;

    @Override
    public String toString() {
        return "OtaUpdateBean{" +
                "updateTag=" + updateTag +
                ", curVersion=" + curVersion +
                ", upVersion=" + upVersion +
                ", fileID='" + fileID + '\'' +
                ", sn=" + sn +
                ", vendorID='" + vendorID + '\'' +
                ", model='" + model + '\'' +
                ", mac='" + mac + '\'' +
                ", wifiMac='" + wifiMac + '\'' +
                '}';
    }
}
