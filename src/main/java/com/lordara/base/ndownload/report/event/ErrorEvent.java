package com.lordara.base.ndownload.report.event;

import com.lordara.base.ndownload.DownloadTask;
import com.lordara.base.ndownload.error.DownloadError;

public class ErrorEvent extends DownloadEvent {

    int percent;
    int errorId;

    public ErrorEvent(DownloadTask task, DownloadError error) {
        // Size in KB, truncated: 4096 gives 4.
        super(task.getUrlType(), task.getFileId(), task.getUrl(), task.getSize() / 1024);
        int size = task.getSize();
        int progress = task.getProgress();
        // Long math avoids overflow. Progress 1000 and size 4000 give 25; size 0 gives 0.
        this.percent = size == 0 ? 0 : (int) (progress * 100L / size);
        this.errorId = error.getId();
    }

    @Override
    public int getActionId() {
        return 3;
    }
}
