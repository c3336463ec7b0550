package com.lordara.base.version.utils;

import android.content.Context;

import com.lordara.base.ndownload.storage.DownloadFiles;
import com.lordara.base.util.FileUtils;
import com.lordara.base.version.bean.AppVInfo;

import java.io.File;

/**
 * 升级 apk 的缓存目录
 */
public class PathUtils {

    /**
     * "<cache>/vupdate", created when missing; null when it cannot be created.
     */
    public static String createCachePath(Context context) {
        File dir = new File(context.getCacheDir(), "vupdate");
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
    }

    /**
     * The apk of this version when it is already in the cache with the right MD5, else null.
     */
    public static File ifUpdateDownloaded(Context context, AppVInfo info) {
        String dir = createCachePath(context);
        if (dir == null || info.download == null || info.md5 == null) {
            return null;
        }
        File apk = new File(dir, DownloadFiles.getFileName(info.download, info.p2p));
        return apk.isFile() && FileUtils.verifyChecksum(apk.getAbsolutePath(), info.md5) ? apk : null;
    }

    /**
     * Removes every other file beside the apk.
     */
    public static void deleteAllExcept(File apk) {
        File[] files = apk.getParentFile().listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.equals(apk)) {
                    FileUtils.deleteFile(file.getAbsolutePath());
                }
            }
        }
    }
}
