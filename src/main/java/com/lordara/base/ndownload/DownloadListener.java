package com.lordara.base.ndownload;

import java.io.File;

/**
 * Callbacks of a DownloadTask, delivered on the main thread.
 */
public interface DownloadListener {
    void onUpdate(DownloadTask task, int progress);

    void onFailure(DownloadTask task, String url, Exception e);

    void onSuccess(DownloadTask task, File file);
}
