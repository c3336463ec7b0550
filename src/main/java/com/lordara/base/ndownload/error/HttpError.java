/*
 * Download error for HTTP failures, with id 4 and either a default or a caller-supplied message.
 */
package com.lordara.base.ndownload.error;

public class HttpError extends DownloadError {

    public HttpError() {
        super("http error");
    }

    public HttpError(String message) {
        super(message);
    }

    @Override
    public int getId() {
        return 4;
    }
}
