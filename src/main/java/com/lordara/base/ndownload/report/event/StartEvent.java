package com.lordara.base.ndownload.report.event;

import com.lordara.base.ndownload.DownloadTask;

public class StartEvent extends DownloadEvent {


    public StartEvent(DownloadTask task) {
        // Size is state divided by 1024, truncated: 3000 gives 2.
        super(task.getUrlType(), task.getUrl(), task.getUrl2(), task.getState() / 1024);

    }

    @Override
    public int getActionId() {
        return 1;
    }
}
