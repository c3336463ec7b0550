package com.lordara.base.ndownload.task;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

/**
 * Base holder for a download's P2P file id, size, byte progress and start/end times; fields are volatile
 * so reads from other threads see the latest set value.
 */
public abstract class DownloadInfo {

    String fileId;

    volatile int size;

    /**
     * 数据下载量
     */
    volatile int progress;


    volatile long startTime;

    volatile long endTime;

    /**
     * @param fileId P2P 文件 ID
     */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getFileId() {
        return fileId;
    }

    public int getSize() {
        return size;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Whole seconds, truncated: start 1000 ms and end 3500 ms give 2.
     */
    public int getDurationSeconds() {
        return (int) TimeUnit.MILLISECONDS.toSeconds(endTime - startTime);
    }
    
    /**
     * 1 when fileId is null or empty, 2 otherwise.
     */
    public int getUrlType() {
        return TextUtils.isEmpty(fileId) ? 1 : 2;
    }
    
}
