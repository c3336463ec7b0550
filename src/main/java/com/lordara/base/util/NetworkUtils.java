package com.lordara.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络信息
 */
public class NetworkUtils {

    /**
     * Read from /sys/class/net/eth0/address, "" when absent.
     */
    public static String getEthernetMac(Context context) {
        return FileUtils.readFile("/sys/class/net/eth0/address").trim();
    }

    public static String getWifiMac(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? FileUtils.readFile("/sys/class/net/wlan0/address").trim() : mac;
    }

    /**
     * The wired MAC, or the Wi-Fi MAC when there is no wired one.
     */
    public static String getMac(Context context) {
        String mac = getEthernetMac(context);
        return StringUtils.isEmpty(mac) ? getWifiMac(context) : mac;
    }

    /**
     * The MAC without separators, e.g. "00:11:22:33:44:55" gives "001122334455".
     */
    public static String getHardwareId(Context context) {
        return getMac(context).replace(":", "");
    }

    /**
     * The type of the active network, e.g. "WIFI" or "ETHERNET", "" when there is none.
     */
    public static String getNetworkId(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "" : info.getTypeName();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
