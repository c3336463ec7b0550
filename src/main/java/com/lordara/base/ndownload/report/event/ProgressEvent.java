package com.lordara.base.ndownload.report.event;

import com.lordara.base.ndownload.DownloadTask;

public class ProgressEvent extends DownloadEvent {

    int durationSeconds;
    int speed;

    public ProgressEvent(DownloadTask task) {
        super(task.getUrlType(), task.getFileId(), task.getUrl(), task.getSize() / 1024);
        this.durationSeconds = task.getDurationSeconds();
        // Received KB per second, 0 when under one second elapsed. Progress 10240 over 5 s gives 2.
        this.speed = durationSeconds == 0 ? 0 : task.getProgress() / 1024 / durationSeconds;
    }

    @Override
    public int getActionId() {
        return 2;
    }
}
