/*
 * Copies the broadcast's ota.offline boolean into the static PropUtil.isOffline and logs it. An
 * intent without that extra sets the flag to false.
 */
package com.lordara.ota.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordara.ota.utils.OtaLog;
import com.lordara.ota.utils.PropUtil;

public class OfflineBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PropUtil.isOffline = intent.getBooleanExtra("ota.offline", false);
        OtaLog.logInfo("OfflineBroadcastReceiver", "isOffline:" + PropUtil.isOffline);
    }
}
