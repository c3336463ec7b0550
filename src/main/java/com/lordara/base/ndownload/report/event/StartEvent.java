/*
 * Start-of-download report event with action id 1, carrying the task's URL type, file id, URL and
 * size.
 */
package com.lordara.base.ndownload.report.event;

import com.lordara.base.ndownload.DownloadTask;

public class StartEvent extends DownloadEvent {


    public StartEvent(DownloadTask task) {
        // Size divided by 1024, truncated: 3000 gives 2.
        super(task.getUrlType(), task.getFileId(), task.getUrl(), task.getSize() / 1024);

    }

    @Override
    public int getActionId() {
        return 1;
    }
}
