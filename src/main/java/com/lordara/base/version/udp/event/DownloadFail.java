/*
 * Version event for a failed download, holding the failure message and whether the network was
 * connected when it was built.
 */
package com.lordara.base.version.udp.event;

import android.content.Context;

import com.lordara.base.util.NetworkUtils;

public class DownloadFail extends VersionEvent {

    String msg;
    boolean network;

    public DownloadFail(Context context, String msg) {
        this.msg = msg;
        this.network = NetworkUtils.isConnected(context);
    }

    @Override
    public int getActionId() {
        return 5;
    }
}
