/*
 * On every network-change broadcast, marks the network as checked, which stops
 * BootCompletedReceiver's delayed fallback from repeating the work, and then refreshes network
 * status through CustomUtils.
 */
package com.lordara.ota.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordara.ota.utils.OtaApplication;
import com.lordara.ota.utils.CustomUtils;
import com.lordara.ota.utils.OtaLog;

/**
 * 用于实现网络检测的改变
 */

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        OtaLog.logInfo("NetworkChangeReceiver", "NetworkChangeReceiver initNetWorkStatus");
        OtaApplication.networkChecked = true;
        CustomUtils.initNetworkStatus(context);
    }
}
