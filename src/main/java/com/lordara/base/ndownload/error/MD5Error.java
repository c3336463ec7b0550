/*
 * A DownloadError with fixed message "md5 check fail" and id 3.
 */
package com.lordara.base.ndownload.error;

public class MD5Error extends DownloadError {

    public MD5Error() {
        super("md5 check fail");
    }

    @Override
    public int getId() {
        return 3;
    }
}
