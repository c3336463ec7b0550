/*
 * Reports whether Ethernet or Wi-Fi is connected by querying ConnectivityManager per network type.
 * Other transports are not counted, and a missing manager gives false.
 */
package com.lordara.ota.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * 检查是否联网
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo etherNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connected = (etherNetInfo != null && etherNetInfo.isConnected())
                    || (wifiInfo != null && wifiInfo.isConnected());
        }
        return connected;
    }
}
