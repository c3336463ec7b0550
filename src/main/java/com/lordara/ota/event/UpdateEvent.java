package com.lordara.ota.event;

import android.content.Context;

import java.io.File;

/**
 * Report the upgrade status and, when isRecovery is set, install the file through recovery.
 */
public class UpdateEvent {
    public Context context;
    public File file;
    public boolean isRecovery;

    public UpdateEvent(Context context, File file, boolean isRecovery) {
        this.context = context;
        this.file = file;
        this.isRecovery = isRecovery;
    }
}
