/*
 * Looks for an update.zip on removable storage reported by USBroadCastReceiver. Each start updates
 * the remembered mounted flag and path only from the extras that are present, so values carry over
 * between starts. When mounted with a non-empty path, it checks the volume root first and then
 * searches the root's entries and their children. A found file is saved in the usb_update
 * preference and announced with a ShowUsbUploadEvent.
 */
package com.lordara.ota.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lordara.ota.event.ShowUsbUploadEvent;
import com.lordara.ota.manager.DialogManager;
import com.lordara.ota.utils.base.AppEventBus;
import com.lordara.ota.utils.CustomUtils;
import com.lordara.ota.utils.OtaLog;

import java.io.File;

public class LocalOtaUpgradeService extends Service {

    private boolean mounted = false;
    private String mountPath = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OtaLog.logInfo("LocalOtaUpgradeService", "LocalOtaUpgradeService === onStartCommand()");
        if (intent != null) {
            if (intent.hasExtra("mounted")) {
                mounted = intent.getBooleanExtra("mounted", false);
            }
            if (intent.hasExtra("path")) {
                mountPath = intent.getStringExtra("path");
                OtaLog.logWarn("LocalOtaUpgradeService", "传过来的路径" + mountPath);
            }
            if (mounted && !TextUtils.isEmpty(mountPath)) {
                // The root check needs the exact name "update.zip"; the fallback search below
                // ignores case.
                File file = new File(mountPath + File.separator + "update.zip");
                if (file.exists()) {
                    showUpdateFile(file);
                } else {
                    OtaLog.logInfo("LocalOtaUpgradeService", "intent传过来的路径没找到安装包");
                    File updateFile = findUpdateFile(mountPath);
                    // The matched name could belong to a directory, so directories are rejected
                    // here.
                    if (updateFile != null && !updateFile.isDirectory() && updateFile.exists()) {
                        showUpdateFile(updateFile);
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showUpdateFile(File file) {
        OtaLog.logInfo("LocalOtaUpgradeService", "OTA更新文件存在,路径：" + file.getAbsolutePath());
        DialogManager.getInstance(getBaseContext());
        CustomUtils.savePreference(getBaseContext(), "usb_update", file.getAbsolutePath());
        AppEventBus.getInstance().post(new ShowUsbUploadEvent(true, file));
    }

    private File findUpdateFile(String mountPath) {
        File file = null;
        String zipUpdatePath = searchUpdateZip(new File(mountPath));
        if (!TextUtils.isEmpty(zipUpdatePath)) {
            file = new File(zipUpdatePath);
        }
        return file;
    }

    /**
     * Returns the first case-insensitive match in listFiles order, which is unspecified. Each
     * entry of parent is checked by name, and each directory entry has its own children checked,
     * so /mnt/usb/ota/update.zip is found but /mnt/usb/a/b/update.zip is not. Returns null for an
     * empty or unreadable directory.
     */
    private String searchUpdateZip(File parent) {
        File[] files = parent.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        for (File file : files) {
            if ("update.zip".equalsIgnoreCase(file.getName())) {
                return file.getAbsolutePath();
            } else {
                File[] parentFiles = file.listFiles();
                if (parentFiles == null || parentFiles.length == 0) {
                    continue;
                }
                for (File childFile : parentFiles) {
                    if ("update.zip".equalsIgnoreCase(childFile.getName())) {
                        return childFile.getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }
}
