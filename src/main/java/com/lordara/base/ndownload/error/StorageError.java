/*
 * A DownloadError with fixed message "no enough storage" and id 6.
 */
package com.lordara.base.ndownload.error;

public class StorageError extends DownloadError {

    public StorageError() {
        super("no enough storage");
    }

    @Override
    public int getId() {
        return 6;
    }
}
