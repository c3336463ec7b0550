/*
 * Bundles a progress value and its total with the DownloadInfo being fetched and an error flag;
 * the fields are public and are set here only through the constructor.
 */
package com.lordara.ota.event;

import com.lordara.ota.bean.DownloadInfo;

/**
 * Download progress of the update package, in percent of total.
 */
public class ProgressEvent {
    public int curProgress;
    public int total;
    public DownloadInfo downloadInfo;
    public boolean downloadErr;

    public ProgressEvent(int curProgress, int total, DownloadInfo downloadInfo, boolean downloadErr) {
        this.curProgress = curProgress;
        this.total = total;
        this.downloadInfo = downloadInfo;
        this.downloadErr = downloadErr;
    }
}
