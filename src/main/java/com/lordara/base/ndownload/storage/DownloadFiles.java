/*
 * Decides where a download file lives. The file name comes from the P2P file id when one is
 * present, else from a hash of the URL, and ends in .vtd either way. getDownloadDir prefers
 * external storage and falls back to the app cache, both under the same subfolder, and returns
 * null when neither has room. getCandidateFiles lists the same two locations, cache first, for
 * FileFinder to probe.
 */
package com.lordara.base.ndownload.storage;

import android.content.Context;
import android.os.Environment;

import com.lordara.base.util.FileUtils;
import com.lordara.base.util.StorageUtils;
import com.lordara.base.util.StringUtils;
import com.zalnotix.p2p.P2PParams;

import java.io.File;

public class DownloadFiles {

    /**
     * Gives "/zalnotix/download/" with the platform separator at both ends, so callers can append
     * a bare file name.
     */
    private final static String DIR_SUFFIX = File.separator + "zalnotix" + File.separator + "download" + File.separator;

    public DownloadFiles() {
    }

    public static String getFileName(String url, P2PParams p2PParams) {
        String fileName;
        // A null params object and an empty file id both fall back to the URL hash.
        if (p2PParams == null || StringUtils.isEmpty(p2PParams.fileId)) {
            fileName = FileUtils.hash(url) + ".vtd";
        } else {
            fileName = p2PParams.fileId + ".vtd";
        }
        return fileName;
    }

    public static String getDownloadDir(Context context, long needSpace) {
        /*外置存储空间可用*/
        if (StorageUtils.isExternalStorageAvailable()) {
            // Free space is measured on the storage root, and the subfolder suffix is appended
            // only to the returned path.
            String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            /*外置存储空间足够*/
            if (StorageUtils.hasEnoughSpace(
                    externalStorageDirectory, needSpace)) {
                return externalStorageDirectory + DIR_SUFFIX;
            }
        }
        /*空间不够，内置下载*/
        String cacheDirectory = context.getCacheDir().getAbsolutePath();
        // Reached when external storage is unavailable or lacks the needed space; a null return
        // means neither location fits.
        if (StorageUtils.hasEnoughSpace(
                cacheDirectory, needSpace)) {
            return cacheDirectory + DIR_SUFFIX;
        }
        /*下载不能*/
        return null;
    }

    public static File[] getCandidateFiles(Context context, String fileName) {
        String internalStorage = context.getCacheDir().getAbsolutePath();
        String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The internal cache comes first and external storage second; FileFinder returns the first
        // match, so a matching cache copy wins.
        File[] files = {
                new File(internalStorage + DIR_SUFFIX, fileName),
                new File(externalStorage + DIR_SUFFIX, fileName)
        };
        return files;
    }

}
