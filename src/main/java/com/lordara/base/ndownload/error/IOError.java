/*
 * A DownloadError carrying the caller's message, reported with id 1.
 */
package com.lordara.base.ndownload.error;

public class IOError extends DownloadError {

    public IOError(String message) {
        super(message);
    }

    @Override
    public int getId() {
        return 1;
    }
}
