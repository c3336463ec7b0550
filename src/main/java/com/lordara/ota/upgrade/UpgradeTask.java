/*
 * Installs a downloaded OTA package off the UI thread. doInBackground picks a branch by board,
 * checks the package signature with RecoverySystem.verifyPackage, then passes it to
 * RecoverySystem.installPackage, which reboots into recovery. On some boards the path is rewritten
 * first. The Boolean result is false on I/O or signature errors, and onPostExecute only logs.
 */
package com.lordara.ota.upgrade;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RecoverySystem;

import com.lordara.base.util.PropertyUtils;
import com.lordara.ota.utils.OtaLog;
import com.lordara.ota.utils.PropUtil;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class UpgradeTask extends AsyncTask<Void, Boolean, Boolean> {
    private File packageFile = null;
    private boolean pending = false;
    private Context context;


    /**
     * The file must not be null, because getAbsolutePath is called here at once.
     */
    public UpgradeTask(Context baseContext, File downloadFilePath) {
        context = baseContext;
        packageFile = downloadFilePath;
        OtaLog.logWarn("UpgradeTask", "升级的绝对路径" + packageFile.getAbsolutePath());
    }

    @Override
    protected void onPreExecute() {
        OtaLog.logWarn("UpgradeTask", "onPreExecute......");
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        OtaLog.logWarn("UpgradeTask", "onPostExecute......");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // On this product nothing is verified or installed; the task only logs and returns
            // true.
            if (Build.PRODUCT.equalsIgnoreCase("full_gs702a")) {
                OtaLog.logInfo("UpgradeTask", "7029的板子重启系统");
            } else if (PropUtil.isFullGs703d) {
                String path = packageFile.getAbsolutePath();
                // For example, /storage/emulated/0/upgradeOta/a.zip becomes
                // /data/media/0/upgradeOta/a.zip; paths without that prefix pass unchanged.
                if (packageFile.getAbsolutePath().contains("/storage/emulated")) {
                    path = packageFile.getAbsolutePath().replace("/storage/emulated", "/data/media");
                    OtaLog.logInfo("UpgradeTask", "7039的板子重启系统" + path);
                }
                // Verification reads the original file, while the install gets the rewritten path;
                // a bad signature throws before installPackage runs.
                RecoverySystem.verifyPackage(packageFile, null, null);
                RecoverySystem.installPackage(context, new File(path));
            } else if (PropUtil.isRk322x || "aeon6737m_35g_d_n".equals(PropertyUtils.get("ro.product.device"))) {
                // 这些板子需要把 /storage/emulated 映射到 /data/media 再交给 recovery
                String path = packageFile.getAbsolutePath();
                if (packageFile.getAbsolutePath().contains("/storage/emulated")) {
                    path = packageFile.getAbsolutePath().replace("/storage/emulated", "/data/media");
                    OtaLog.logInfo("UpgradeTask", "3229的板子重启系统" + path);
                }
                RecoverySystem.verifyPackage(packageFile, null, null);
                RecoverySystem.installPackage(context, new File(path));
            } else {
                OtaLog.logWarn("UpgradeTask", "重启系统");
                // Boards that match no earlier check install from the original path without any
                // rewrite.
                RecoverySystem.verifyPackage(packageFile, null, null);
                RecoverySystem.installPackage(context, packageFile);
            }
        } catch (IOException e) {
            // Only these two exception types map to false; other exceptions are not caught here.
            e.printStackTrace();
            OtaLog.logWarn("UpgradeTask", "IOException===");
            return false;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            OtaLog.logWarn("UpgradeTask", "GeneralSecurityException===");
            return false;
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Boolean... values) {
        super.onProgressUpdate(values);
    }
}
