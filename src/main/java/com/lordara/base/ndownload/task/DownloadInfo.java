package com.lordara.base.ndownload.task;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

/**
 * Base holder for a download's url, state, byte progress and start/end times; fields are volatile
 * so reads from other threads see the latest set value.
 */
public abstract class DownloadInfo {

    String url;

    volatile int state;

    /**
     * 数据下载量
     */
    volatile int progress;


    volatile long startTime;

    volatile long endTime;

    /**
     * @param url 下载链接
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setState(int state) {
        this.state = state;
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

    public String getUrl() {
        return url;
    }

    public int getState() {
        return state;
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
     * 1 when url is null or empty, 2 otherwise.
     */
    public int getUrlType() {
        return TextUtils.isEmpty(url) ? 1 : 2;
    }
    
}
