/*
 * Event carrying a DownloadInfo through a setter; info stays null until setInfo is called, and
 * toString prints it inline.
 */
package com.lordara.ota.event;

import com.lordara.ota.bean.DownloadInfo;

/**
 * The server offered this update.
 */
public class DownloadInfoEvent {
    private DownloadInfo info;

    public DownloadInfo getInfo() {
        return info;
    }

    public void setInfo(DownloadInfo info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "DownloadInfoEvent{info=" + info + '}';
    }
}
