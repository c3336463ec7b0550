package com.lordara.base.ndownload.error;

/**
 * Base of download failures; the id goes out in error reports.
 */
public abstract class DownloadError extends Exception {

    public DownloadError(String message) {
        super(message);
    }

    public abstract int getId();
}
