package com.lordara.base.ndownload.report.event;

import com.lordara.base.ndownload.DownloadTask;
import com.lordara.base.ndownload.error.DownloadError;

public class ErrorEvent extends DownloadEvent {

    int percent;
    int errorId;

    public ErrorEvent(DownloadTask task, DownloadError error) {
        // Size is state in KB, truncated: 4096 gives 4.
        super(task.getUrlType(), task.getUrl(), task.getUrl2(), task.getState() / 1024);
        int state = task.getState();
        int progress = task.getProgress();
        // Long math avoids overflow. Progress 1000 and state 4000 give 25; state 0 gives 0.
        this.percent = state == 0 ? 0 : (int) (progress * 100L / state);
        this.errorId = error.getId();
    }

    @Override
    public int getActionId() {
        return 3;
    }
}
