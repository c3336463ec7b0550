/*
 * A DownloadError carrying the caller's message, reported with id 7.
 */
package com.lordara.base.ndownload.error;

public class URLError extends DownloadError {

    public URLError(String message) {
        super(message);
    }

    @Override
    public int getId() {
        return 7;
    }
}
