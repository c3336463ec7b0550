/*
 * Snapshot of device identity fields. Model, vendor id, wired and Wi-Fi MAC, app version code,
 * build version, UUID and channel are read once into static volatile caches and copied into every
 * new instance. The serial number is read again on each construction. Instances come only from the
 * synchronized factory, which also serializes the first fill of the caches.
 */
package com.lordara.base.bean;

import android.content.Context;

import com.lordara.base.app.UuidProvider;
import com.lordara.base.serial.SerialNumberReader;
import com.lordara.base.util.AndroidUtils;
import com.lordara.base.util.AppUtils;
import com.lordara.base.util.ChannelUtils;
import com.lordara.base.util.NetworkUtils;
import com.lordara.base.util.StringUtils;

public class BoxIDInfo {
    private static volatile String sModel;
    private static volatile String sVendorId;
    private static volatile String sMac;
    private static volatile String sWifiMac;
    private static volatile String sSoftVersion;
    private static volatile String sBuildVersion;
    private static volatile String sUuid;
    private static volatile String sChannel;

    public String model;
    public String vendorID;
    public String sn;
    public String mac;
    public String wifiMac;
    public String softVersion;// appVersion
    public String buildVersion;
    public String uuid;
    public String channel;

    // 设备信息只在首次创建时读取，之后复用缓存
    private BoxIDInfo(Context context) {
        // sUuid alone marks whether the caches are filled; if UuidProvider returns null or an
        // empty string, every later construction reads all eight values again.
        if (StringUtils.isEmpty(sUuid)) {
            sModel = ChannelUtils.getModel();
            sVendorId = ChannelUtils.getVendorId(context);
            sMac = NetworkUtils.getMac(context);
            sWifiMac = NetworkUtils.getWifiMac(context);
            // Concatenation with an empty string turns the numeric version code into its decimal
            // text, for example 12 into "12".
            sSoftVersion = "" + AppUtils.getVersionCode(context);
            sBuildVersion = ChannelUtils.getBuildVersion();
            sUuid = UuidProvider.getUuid(context);
            sChannel = AndroidUtils.getChannel(context);
        }

        this.model = sModel;
        this.vendorID = sVendorId;
        this.mac = sMac;
        this.wifiMac = sWifiMac;
        this.softVersion = sSoftVersion;
        this.buildVersion = sBuildVersion;
        this.uuid = sUuid;
        this.channel = sChannel;
        // Unlike the cached fields, the serial number is read again on each construction and
        // passed through StringUtils.normalize.
        this.sn = StringUtils.normalize(SerialNumberReader.getSn(context));
    }

    /**
     * Static synchronized, so the class lock guards the constructor's check and fill of the static
     * caches.
     */
    public synchronized static BoxIDInfo newInstance(Context context) {
        return new BoxIDInfo(context);
    }

    @Override
    public String toString() {
        // Prints all nine public fields in declaration order, including both MAC addresses, the
        // serial number and the UUID.
        return "BoxIDInfo{" +
                "model='" + model + '\'' +
                ", vendorID='" + vendorID + '\'' +
                ", sn='" + sn + '\'' +
                ", mac='" + mac + '\'' +
                ", wifiMac='" + wifiMac + '\'' +
                ", softVersion='" + softVersion + '\'' +
                ", buildVersion='" + buildVersion + '\'' +
                ", uuid='" + uuid + '\'' +
                ", channel='" + channel + '\'' +
                '}';
    }
}
