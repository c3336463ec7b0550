/*
 * Gathers device, app and network identifiers together with the event name and payload into the
 * object that ReportRequest posts as its body.
 */
package com.lordara.base.reporter;

import android.content.Context;

import com.lordara.base.serial.SerialNumberReader;
import com.lordara.base.util.ChannelUtils;
import com.lordara.base.util.NetworkUtils;

public class ReportBody {

    /**
     * This is a field initializer, so it runs before the constructor body and needs no Context.
     */
    String deviceId = ChannelUtils.getDeviceId();
    String appVersion;
    String channel;
    String hardwareId;
    String networkId;
    String eventName;
    Object payload;

    protected ReportBody(Context context, String event, Object payload) {
        this.appVersion = ChannelUtils.getAppVersion(context);
        // channel is filled from the serial-number reader, not from ChannelUtils.
        this.channel = SerialNumberReader.getSn(context);
        this.hardwareId = NetworkUtils.getHardwareId(context);
        this.networkId = NetworkUtils.getNetworkId(context);
        this.eventName = event;
        this.payload = payload;
    }


}
