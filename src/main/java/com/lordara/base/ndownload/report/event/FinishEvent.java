package com.lordara.base.ndownload.report.event;

import com.lordara.base.ndownload.DownloadTask;

public class FinishEvent extends DownloadEvent {
    int percent;

    public FinishEvent(DownloadTask task) {
        super(task.getUrlType(), task.getFileId(), task.getUrl(), task.getProgress() / 1024);
        int size = task.getSize();
        // Long math avoids int overflow. With size 0 the percent is 0. Progress 512 and size
        // 2048 give 25.
        this.percent = size == 0 ? 0 : (int) (task.getProgress() * 100L / size);
    }

    @Override
    public int getActionId() {
        return 4;
    }
}
