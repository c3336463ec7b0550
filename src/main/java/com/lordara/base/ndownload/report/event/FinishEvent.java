package com.lordara.base.ndownload.report.event;

import com.lordara.base.ndownload.DownloadTask;

public class FinishEvent extends DownloadEvent {
    int percent;

    public FinishEvent(DownloadTask task) {
        super(task.getUrlType(), task.getUrl(), task.getUrl2(), task.getProgress() / 1024);
        int state = task.getState();
        // Long math avoids int overflow. With state 0 the percent is 0. Progress 512 and state
        // 2048 give 25.
        this.percent = state == 0 ? 0 : (int) (task.getProgress() * 100L / state);
    }

    @Override
    public int getActionId() {
        return 4;
    }
}
