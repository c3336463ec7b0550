/*
 * Builds a snapshot of device identity: model, vendor ID, serial number, wired and Wi-Fi MAC, app
 * version code, system version and UUID. The values that change slowly are read once from
 * HwInfoUtils, NetworkUtils, AppUtils and UuidProvider into static fields, and every new object
 * copies them. The serial number is read again on each construction.
 */
package com.zalnotix.p2p.http.bean;

import android.content.Context;

import com.lordara.base.app.UuidProvider;
import com.lordara.base.serial.SerialNumberReader;
import com.lordara.base.util.AppUtils;
import com.lordara.base.util.NetworkUtils;
import com.lordara.base.util.StringUtils;
import com.zalnotix.p2p.util.HwInfoUtils;

public class BoxIDInfo {
    public String model;
    public String vendorID;
    public String sn;
    public String mac;
    public String wifiMac;
    public String softVersion;
    public String buildVersion;
    public String uuid;
    /**
     * A process-wide cache shared by all instances. The fields are volatile so that a value
     * written by one thread is seen by the others.
     */
    private static volatile String sModel;
    private static volatile String sWifiMac;
    private static volatile String sVendorId;
    private static volatile String sMac;
    private static volatile String sSoftVersion;
    private static volatile String sBuildVersion;
    private static volatile String sUuid;

    private BoxIDInfo(Context context) {
        // sUuid acts as the "filled" marker and is assigned last. While it is empty, for example
        // when UuidProvider returned nothing, each construction re-reads every cached value.
        if (StringUtils.isEmpty(sUuid)) {
            sModel = HwInfoUtils.getModel();
            sVendorId = HwInfoUtils.getVendorId(context);
            sMac = NetworkUtils.getMac(context);
            sWifiMac = NetworkUtils.getWifiMac(context);
            // Concatenating with an empty string turns the numeric version code into text, so 42
            // becomes "42".
            sSoftVersion = "" + AppUtils.getVersionCode(context);
            sBuildVersion = HwInfoUtils.getVersion();
            sUuid = UuidProvider.getUuid(context);
        }
        model = sModel;
        vendorID = sVendorId;
        mac = sMac;
        wifiMac = sWifiMac;
        softVersion = sSoftVersion;
        buildVersion = sBuildVersion;
        uuid = sUuid;
        sn = StringUtils.normalize(SerialNumberReader.getSn(context));
    }

    /**
     * The constructor is private, so this is the only way to create an instance. Because the
     * method is synchronized on the class, two callers cannot fill the static cache at the same
     * time.
     */
    public static synchronized BoxIDInfo newInstance(Context context) {
        return new BoxIDInfo(context);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BoxIDInfo{");
        sb.append("model='").append(model).append('\'');
        sb.append(", vendorID='").append(vendorID).append('\'');
        sb.append(", sn='").append(sn).append('\'');
        sb.append(", mac='").append(mac).append('\'');
        sb.append(", wifiMac='").append(wifiMac).append('\'');
        sb.append(", softVersion='").append(softVersion).append('\'');
        sb.append(", buildVersion='").append(buildVersion).append('\'');
        sb.append(", uuid='").append(uuid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
