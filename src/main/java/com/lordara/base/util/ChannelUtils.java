/*
 * Gathers channel, region and device identifiers for reporting. Each one is read from a Build
 * constant, a system property or another helper.
 */
package com.lordara.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalnotix.p2p.util.HwInfoUtils;

/**
 * 渠道及设备标识
 */
public class ChannelUtils {

    public static String getChannel() {
        // The channel is the device model name, the same value getModel returns.
        return Build.MODEL;
    }

    public static boolean isOverseas() {
        return RegionUtils.isOverseas();
    }

    public static String getDeviceId() {
        // An unset or empty ro.serialno gives "".
        return PropertyUtils.get("ro.serialno", "");
    }

    public static String getAppVersion(Context context) {
        try {
            // versionName of this app's own package, or "" when the package cannot be read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getBuildVersion() {
        return HwInfoUtils.getVersion();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVendorId(Context context) {
        return HwInfoUtils.getVendorId(context);
    }

    /**
     * TV boxes have no telephony, so there is no IMEI.
     */
    public static String getImei(Context context) {
        return "";
    }

    public static String getMacAddress(Context context) {
        // Delegates to NetworkUtils.getMac, so the value may come from the wired interface or from
        // Wi-Fi.
        return NetworkUtils.getMac(context);
    }
}
