/*
 * Download error for an HTTP header problem, carrying the caller's message and id 12.
 */
package com.lordara.base.ndownload.error;

public class HttpHeaderError extends DownloadError {

    public HttpHeaderError(String message) {
        super(message);
    }

    @Override
    public int getId() {
        return 12;
    }
}
