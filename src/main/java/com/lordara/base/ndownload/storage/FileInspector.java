/*
 * Static checks used around a download: URL validity, free space, exact length, MD5 checksum and
 * APK signature. checkFile turns the checksum and signature checks into the single match test that
 * FileFinder applies to candidate files.
 */
package com.lordara.base.ndownload.storage;

import android.content.Context;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.util.AppUtils;
import com.lordara.base.util.FileUtils;
import com.lordara.base.util.StorageUtils;
import com.lordara.base.util.UrlValidator;

import java.io.File;

public class FileInspector {

    public static boolean isValid(String url) {
        return UrlValidator.isValidUrl(url);
    }

    public static boolean hasEnoughSpace(String filePath, long needSpace) {
        // A null path counts as not enough space instead of being passed on to StorageUtils.
        if (filePath == null) {
            return false;
        }
        // Read only for the debug log; the result comes from StorageUtils.hasEnoughSpace.
        long availableBytes = StorageUtils.getAvailableBytes(filePath);
        Logger.debug("Inspector", "available = " + availableBytes + ", need " + needSpace);
        return StorageUtils.hasEnoughSpace(filePath, needSpace);
    }

    public static boolean hasSize(File file, long contentLength) {
        // The length must equal contentLength exactly, so a partial or oversized file fails.
        return file.exists() && file.length() == contentLength;
    }

    public static boolean matchesChecksum(File file, String md5) {
        return FileUtils.verifyChecksum(file.getAbsolutePath(), md5);
    }

    public static boolean matchesTag(Context context, File file, String signature) {
        // A null signature never matches; otherwise it is compared with the signature read from
        // the file as an APK.
        return signature != null && signature.equals(AppUtils.getApkSignature(context, file.getAbsolutePath()));
    }

    /**
     * Only one check decides: md5 if given, else signature if given, else the flag alone. With
     * the flag true and no checksum or signature, any existing readable file matches.
     */
    public static boolean checkFile(Context context, File file, String md5, String signature, boolean hasMd5) {
        boolean match;
        if (md5 != null) {
            match = matchesChecksum(file, md5);
        } else {
            if (signature != null) {
                match = matchesTag(context, file, signature);
            } else {
                match = hasMd5;
            }
        }
        return match;
    }

}
