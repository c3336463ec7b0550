/*
 * Gathers app and device identity fields once, at construction, from the given Context and utility
 * classes, so that every report can attach the same common data. Subclasses such as HttpCommonData
 * only pass their arguments through. DownloadReporter builds one instance in init and reuses it
 * for each report.
 */
package com.lordara.base.ndownload.report;

import android.content.Context;

import com.lordara.base.app.UuidProvider;
import com.lordara.base.util.AppUtils;
import com.lordara.base.util.ChannelUtils;
import com.lordara.base.util.DeviceInfo;

public abstract class CommonReportData {
    String packageName;
    int versionCode;
    String channel;
    /**
     * DownloadReporter may overwrite this later: a value of 0 is replaced with the P2P manager's
     * version.
     */
    int clientType;
    String deviceId;
    String imei;
    String macAddress;

    String brand;
    String model;
    String osVersion;

    CommonReportData(Context context, int clientType) {
        this.packageName = context.getPackageName();
        this.versionCode = AppUtils.getVersionCode(context);
        // Filled from UuidProvider.getUuid, not from ChannelUtils.
        this.channel = UuidProvider.getUuid(context);
        this.clientType = clientType;
        this.deviceId = ChannelUtils.getDeviceId();
        this.imei = ChannelUtils.getImei(context);
        this.macAddress = ChannelUtils.getMacAddress(context);

        this.brand = DeviceInfo.getInstance().getBrand();
        this.model = DeviceInfo.getInstance().getModel();
        this.osVersion = DeviceInfo.getInstance().getOsVersion();

    }
}
