package com.lordara.ota.manager;

import android.content.Context;

import com.lordara.ota.event.UpdateEvent;
import com.lordara.ota.utils.OtaLog;
import com.lordara.ota.utils.base.AppEventBus;

import java.io.File;

/**
 * Starts the upgrade from a local package, the way the downloaded package is installed.
 */
public class DialogManager {

    private static DialogManager instance;
    private final Context context;

    private DialogManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManager(context);
        }
        return instance;
    }

    /**
     * Posts the UpdateEvent that OtaApplication turns into UpgradeTask.
     */
    public static void reboot2Upgrade(Context context, File file, boolean isRecovery) {
        OtaLog.logInfo("DialogManager", "reboot to upgrade with " + file.getAbsolutePath());
        AppEventBus.getInstance().post(new UpdateEvent(context, file, isRecovery));
    }
}
