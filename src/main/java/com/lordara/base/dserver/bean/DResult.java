/*
 * Serializable snapshot of device identity and app version, filled by the constructor from the
 * DeviceInfo singleton.
 */
package com.lordara.base.dserver.bean;

import com.lordara.base.util.DeviceInfo;

import java.io.Serializable;

public class DResult implements Serializable {
    /**
     * 唯一性序列号
     */
    private String sn;

    /**
     * WIFIMAC地址
     */
    private String wifiMac;

    /**
     * 有线端MAC地址
     */
    private String netMac;

    /**
     * 厂商ID
     */
    private String vendorID;

    /**
     * 机型名称
     */
    private String model;

    /**
     * 设备名称
     */
    private String device;

    /**
     * App version name and code as DeviceInfo reports them.
     */
    private String versionName;

    private int versionCode;

    /**
     * app 包名
     */
    private String packageName;

    /**
     * Values are read once here, so an instance keeps what DeviceInfo returned when it was built,
     * even if those values change later.
     */
    public DResult() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        sn = deviceInfo.getSn();
        wifiMac = deviceInfo.getWifiMac();
        netMac = deviceInfo.getNetMac();
        vendorID = deviceInfo.getVendorId();
        model = deviceInfo.getModel();
        device = deviceInfo.getDevice();
        versionName = deviceInfo.getVersionName();
        versionCode = deviceInfo.getVersionCode();
        packageName = deviceInfo.getPackageName();
    }
}
