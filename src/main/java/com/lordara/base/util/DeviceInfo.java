/*
 * Lazily created singleton that answers device and app identity questions for the current
 * Application. Its instance methods either read Build constants directly or call
 * SerialNumberReader, NetworkUtils, ChannelUtils and AppUtils with the stored context.
 */
package com.lordara.base.util;

import android.content.Context;
import android.os.Build;

import com.lordara.base.app.BaseApplication;
import com.lordara.base.serial.SerialNumberReader;

/**
 * 设备信息，基于当前 Application
 */
public class DeviceInfo {

    /**
     * Created on first getInstance and kept for the life of the process.
     */
    private static DeviceInfo instance;
    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * synchronized so that threads racing on first use still share one instance.
     * BaseApplication.getInstance must already return the app, because the context is captured
     * here once and never replaced.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo(BaseApplication.getInstance());
        }
        return instance;
    }

    public String getSn() {
        return SerialNumberReader.getSn(context);
    }

    public String getWifiMac() {
        // Every getter reads afresh on each call; nothing apart from the context is cached.
        return NetworkUtils.getWifiMac(context);
    }

    public String getNetMac() {
        return NetworkUtils.getEthernetMac(context);
    }

    public String getVendorId() {
        return ChannelUtils.getVendorId(context);
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getDevice() {
        return Build.DEVICE;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getVersionName() {
        return ChannelUtils.getAppVersion(context);
    }

    public int getVersionCode() {
        return AppUtils.getVersionCode(context);
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}
