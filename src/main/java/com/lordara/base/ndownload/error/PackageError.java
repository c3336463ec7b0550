/*
 * A DownloadError with fixed message "package check fail" and id 5.
 */
package com.lordara.base.ndownload.error;

public class PackageError extends DownloadError {

    public PackageError() {
        super("package check fail");
    }

    @Override
    public int getId() {
        return 5;
    }
}
