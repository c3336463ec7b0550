/*
 * Works out file locations for OTA downloads and holds shared request settings. ensureDownloadDir
 * picks cache or external storage from PropUtil's OS name and MTK flag, creates the folder and
 * returns its path. getDownloadDir and getDownloadFilePath build on that call, so every path
 * lookup may also create the directory. getUpgradeRootDir chooses a parent folder by similar flags
 * but creates nothing.
 */
package com.lordara.ota.storage;

import android.content.Context;
import android.os.Environment;

import com.lordara.base.util.StorageUtils;
import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.utils.CustomUtils;
import com.lordara.ota.utils.OtaLog;
import com.lordara.ota.utils.PropUtil;

import java.io.File;

/**
 * 全局配置
 */
public class OtaPaths {

    /**
     * 以分隔符结尾的下载文件夹路径
     */
    public static String getDownloadDir(Context context, DownloadInfo item) {
        return ensureDownloadDir(context, item) + File.separator;
    }

    /**
     * 返回下载文件夹的绝对路径，不存在时创建
     */
    public static String ensureDownloadDir(Context context, DownloadInfo item) {
        // Default location under the app cache; for example, version 2.0 with small version 3
        // gives <cache>/upgradeOta/2.0_3, and a null small version gives 2.0_null.
        String path = context.getCacheDir().getAbsolutePath()
                + File.separator + "upgradeOta" + File.separator + item.getVersion() + "_" + item.getSmallVersion();
        // External storage replaces the cache path only for android or yunos on a non-MTK board,
        // when storage is mounted and StorageUtils reports the card as available.
        if ((PropUtil.osName.equalsIgnoreCase("android") || PropUtil.osName.equalsIgnoreCase("yunos")) && !PropUtil.isMtkPlatform) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && StorageUtils.isSdCardAvailable()) {
                path = Environment.getExternalStorageDirectory().toString() + File.separator + "upgradeOta" + File.separator + item.getVersion() + "_" + item.getSmallVersion();
                OtaLog.logInfo("GlobalConfig", "国内原生的板子" + path);
            }
        }

        File file = new File(path);
        OtaLog.logError("GlobalConfig", "PropUtil.OS:" + PropUtil.osName);
        if (!file.exists()) {
            // When creation fails outside livetv and MTK, the LOST.DIR two levels up, beside
            // upgradeOta at the storage root, is deleted. The path is returned either way, so
            // callers must not assume the folder exists.
            boolean isOk = file.mkdirs();
            if (!isOk && !PropUtil.osName.equalsIgnoreCase("livetv") && !PropUtil.isMtkPlatform) {
                //删除lostDir
                OtaLog.logError("GlobalConfig", "lost path:" + file.getParentFile().getParent() + File.separator + "LOST.DIR");
                CustomUtils.deleteFiles(file.getParentFile().getParent() + File.separator + "LOST.DIR", true);
            }
            OtaLog.logWarn("GlobalConfig", "isOk:" + isOk);
        }
        return path;
    }

    /**
     * 升级根目录
     */
    public static String getUpgradeRootDir(Context context) {
        String path;
        // Cache wins whenever the card is unavailable or the OS is livetv or overseas_android;
        // android and yunos use external storage unless the board is MTK, and any other OS name
        // uses external storage.
        if (!StorageUtils.isSdCardAvailable() || PropUtil.osName.equalsIgnoreCase("livetv") || PropUtil.osName.equalsIgnoreCase("overseas_android")) {
            path = context.getCacheDir().getAbsolutePath() + File.separator + "upgradeOta";
        } else if (PropUtil.osName.equalsIgnoreCase("livetv") || PropUtil.osName.equalsIgnoreCase("overseas_android")) {
            path = context.getCacheDir().getAbsolutePath() + File.separator + "upgradeOta";
        } else if (PropUtil.osName.equalsIgnoreCase("android") || PropUtil.osName.equalsIgnoreCase("yunos")) {
            OtaLog.logInfo("GlobalConfig", "PropUtil.isMtkAndroidLocal：" + PropUtil.isMtkPlatform);
            if (PropUtil.isMtkPlatform) {
                path = context.getCacheDir().getAbsolutePath() + File.separator + "upgradeOta";
            } else {
                path = Environment.getExternalStorageDirectory().toString() + File.separator + "upgradeOta";
            }
        } else {
            path = Environment.getExternalStorageDirectory().toString() + File.separator + "upgradeOta";
        }
        return path;
    }

    /**
     * 获取下载文件的路径
     */
    public static String getDownloadFilePath(Context context, DownloadInfo item) {
        // Each getDownloadDir call runs ensureDownloadDir, which logs and may create the folder;
        // the result is <folder>/<fileId>.zip.
        OtaLog.logWarn("GlobalConfig", "完全路径：" + getDownloadDir(context, item) + item.getFileId() + ".zip");
        return getDownloadDir(context, item) + item.getFileId() + ".zip";
    }


    /**
     * 接口调用失败重试
     * 连接超时
     */
    public static int retryCount = 3;
    /**
     * Like retryCount, this is a non-final static, so an assignment anywhere changes the value for
     * every later reader.
     */
    public static int timeoutMillis = 30000;

    /**
     * ota升级
     */

    public static String getUpgradeUrl() {
        // Appends a fixed path to the server base URL, so a base ending in a slash would give a
        // double slash in the result.
        return PropUtil.getServerUrl() + "/v2/update/ota2";
    }


}
