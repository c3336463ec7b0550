/*
 * Finds an already downloaded file that passes FileInspector's content check. With no directory it
 * probes the candidates from DownloadFiles in order and returns the first match; with a directory
 * it tests only that one path. Returns null when nothing matches.
 */
package com.lordara.base.ndownload.storage;

import android.content.Context;

import com.lordara.base.debug.logger.Logger;

import java.io.File;

public class FileFinder {

    private final static String TAG = FileFinder.class.getSimpleName();

    private FileFinder() {
    }

    public static File findFile(Context context, String tempFileName, String dir, String md5, String signature, boolean hasHeader) {
        File[] files;
        if (dir == null) {
            files = DownloadFiles.getCandidateFiles(context, tempFileName);
            for (File file : files) {
                Logger.debug(TAG, "possible file = " + file.getAbsolutePath());
                if (isMatch(context, file, md5, signature, hasHeader)) {
                    return file;
                }
            }
        } else {
            File targetFile = new File(dir, tempFileName);
            if (isMatch(context, targetFile, md5, signature, hasHeader)) {
                return targetFile;
            }
        }
        return null;
    }

    private static boolean isMatch(Context context, File targetFile, String md5, String signature, boolean hasHeader) {
        // Existence and readability are checked first, so the checksum or signature check runs
        // only on files that can be opened.
        return targetFile.exists() && targetFile.canRead() && FileInspector.checkFile(context, targetFile, md5, signature, hasHeader);
    }


}
