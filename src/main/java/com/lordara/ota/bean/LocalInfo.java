/*
 * Describes the device that asks for an update: its model, vendor and desktop IDs, serial number,
 * wired and Wi-Fi MAC, and its current version and small version. Like DownloadInfo it implements
 * RestfulEntity; setters and toString make up the rest.
 */
package com.lordara.ota.bean;

import com.lordara.base.legacy.http.RestfulEntity;

public class LocalInfo implements RestfulEntity {

    private String model;//机型
    private String vendorID;//客户ID
    private String desktopID;//客户的桌面ID
    private String sn;//产品序列号
    /**
     * On the no-argument constructor, mac and wifiMac start as empty strings while every other
     * field starts null; the full constructor and the setters can still store null here.
     */
    private String mac = "";//MAC地址
    private String wifiMac = "";//wifi MAC地址
    private String version;//当前版本号
    private String smallVersion;//当前小版本号


    public LocalInfo() {
    }

    /**
     * All eight parameters are Strings in field order, so two swapped arguments compile without
     * any error; match the order carefully at call sites.
     */
    public LocalInfo(String model, String vendorID, String desktopID, String sn, String mac, String wifiMac, String version, String smallVersion) {
        this.model = model;
        this.vendorID = vendorID;
        this.desktopID = desktopID;
        this.sn = sn;
        this.mac = mac;
        this.wifiMac = wifiMac;
        this.version = version;
        this.smallVersion = smallVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVendorID() {
        return vendorID;
    }

    public void setVendorID(String vendorID) {
        this.vendorID = vendorID;
    }

    public String getDesktopID() {
        return desktopID;
    }

    public void setDesktopID(String desktopID) {
        this.desktopID = desktopID;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSmallVersion() {
        return smallVersion;
    }

    public void setSmallVersion(String smallVersion) {
        this.smallVersion = smallVersion;
    }

    /**
     * Each value is wrapped in single quotes, so a null field prints as 'null', for example
     * model='null'.
     */
    @Override
    public String toString() {
        return "LocalInfo{" +
                "model='" + model + '\'' +
                ", vendorID='" + vendorID + '\'' +
                ", desktopID='" + desktopID + '\'' +
                ", sn='" + sn + '\'' +
                ", mac='" + mac + '\'' +
                ", wifiMac='" + wifiMac + '\'' +
                ", version='" + version + '\'' +
                ", smallVersion='" + smallVersion + '\'' +
                '}';
    }
}
