/*
 * Measures volume space for a path by walking up to its nearest existing ancestor. This lets
 * callers check paths that have not been created yet.
 */
package com.lordara.base.util;

import android.os.Environment;

import java.io.File;

/**
 * 存储空间
 */
public class StorageUtils {

    public static long getTotalSize(String path) {
        File dir = existing(path);
        // 0 when path is null or no ancestor exists.
        return dir == null ? 0 : dir.getTotalSpace();
    }

    /**
     * Free bytes of the volume holding the path; a path not yet created is measured at its
     * nearest existing parent.
     */
    public static long getAvailableBytes(String path) {
        File dir = existing(path);
        return dir == null ? 0 : dir.getUsableSpace();
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardAvailable() {
        return isExternalStorageAvailable()
                && getTotalSize(Environment.getExternalStorageDirectory().getAbsolutePath()) > 0;
    }

    public static boolean hasEnoughSpace(String path, long needBytes) {
        // An unmeasurable path reports 0 available, so only a needBytes of 0 or less passes.
        return getAvailableBytes(path) >= needBytes;
    }

    private static File existing(String path) {
        // getAbsoluteFile lets the walk climb to the root instead of stopping at null after a
        // relative path's first segment. For example, /data/a/b with only /data existing climbs to
        // /data.
        File file = path == null ? null : new File(path).getAbsoluteFile();
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file;
    }
}
