/*
 * Base for download report events. It stores the task type, URL, file name and size in KB, and
 * fixes event code 1795 for every subclass.
 */
package com.lordara.base.ndownload.report.event;

public abstract class DownloadEvent extends ReportEvent {

    int taskType;
    String url;
    String fileName;
    int sizeKb;

    public DownloadEvent(int urlType, String url, String fileName, int sizeKb) {
        this.taskType = urlType;
        this.url = url;
        this.fileName = fileName;
        this.sizeKb = sizeKb;
    }


    @Override
    public short getEventCode() {
        return 1795;
    }

}
