/*
 * Download error for a cancelled task, with a fixed message and id 2, which ErrorEvent reports as
 * its errorId.
 */
package com.lordara.base.ndownload.error;

public class CancelError extends DownloadError {

    public CancelError() {
        super("download task is canceled");
    }

    @Override
    public int getId() {
        return 2;
    }
}
