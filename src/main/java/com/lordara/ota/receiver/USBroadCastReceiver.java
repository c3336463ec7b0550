/*
 * Forwards storage mount and removal broadcasts to LocalOtaUpgradeService and the event bus. On
 * mount, the service receives mounted=true with the volume path, and a UsbMountEvent carries the
 * same path. On eject or removal, the service receives mounted=false, and a UsbEjectEvent is
 * posted after the service is started.
 */
package com.lordara.ota.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lordara.ota.event.UsbEjectEvent;
import com.lordara.ota.event.UsbMountEvent;
import com.lordara.ota.service.LocalOtaUpgradeService;
import com.lordara.ota.utils.base.AppEventBus;
import com.lordara.ota.utils.OtaLog;

public class USBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, LocalOtaUpgradeService.class);
        // Any other action matches no case, so the prepared service intent is never started. The
        // data Uri is the mount point, and its path is where the service looks for update.zip.
        switch (intent.getAction()) {
            case Intent.ACTION_MEDIA_MOUNTED: {//media已经挂载可以正常使用

                Uri uri = intent.getData();
                serviceIntent.putExtra("mounted", true);
                serviceIntent.putExtra("path", uri.getPath());
                OtaLog.logInfo("USBroadCastReceiver", "usb挂载" + uri.getPath());
                AppEventBus.getInstance().post(new UsbMountEvent(uri.getPath()));
                context.startService(serviceIntent);

                break;
            }
            case Intent.ACTION_MEDIA_EJECT:
            case Intent.ACTION_MEDIA_REMOVED: {//待卸载的sd卡或其它设备  unmounted状态

                Uri uri = intent.getData();
                serviceIntent.putExtra("mounted", false);
                serviceIntent.putExtra("path", uri.getPath());
                if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
                    OtaLog.logInfo("USBroadCastReceiver", "usb移除" + uri.getPath());
                } else {
                    OtaLog.logInfo("USBroadCastReceiver", "usbRemove" + uri.getPath());
                }
                context.startService(serviceIntent);

                AppEventBus.getInstance().post(new UsbEjectEvent());
                break;
            }
        }
    }
}
