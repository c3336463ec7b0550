/*
 * Builds the new-version prompt in two variants that share a private constructor. In one, the
 * positive button starts the download through VManager with a DefaultVListener. In the other, it
 * installs an apk already on disk. The cancel flag sets setCancelable and decides whether a
 * negative button is added.
 */
package com.lordara.base.version.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lordara.base.util.AppUtils;
import com.lordara.base.version.VManager;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.listener.DefaultVListener;

import java.io.File;

/**
 * 新版本提示框：下载新版本，或安装已下载的 apk
 */
public class VDialog extends AlertDialog {

    private VDialog(Activity activity, AppVInfo info, boolean cancel) {
        super(activity);
        setTitle("发现新版本");
        setMessage("新版本 " + info.versionName + " (" + info.versionCode + ")");
        // When cancel is false the back key and outside taps do not close the dialog, and neither
        // create adds a negative button, so the positive button is the only way out.
        setCancelable(cancel);
    }

    /**
     * Update starts the download through VManager with the listener showing progress on this
     * dialog; closing it leaves the progress on the activity.
     */
    public static VDialog create(Activity activity, final AppVInfo info, boolean cancel, final DefaultVListener listener) {
        final VDialog dialog = new VDialog(activity, info, cancel);
        dialog.setButton(BUTTON_POSITIVE, "立即更新", new OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // setDialog is called at click time and its return value goes to start, so the
                // listener is tied to this dialog only once the user chooses to update.
                VManager.INSTANCE.start(listener.setDialog(dialog), info);
            }
        });
        if (cancel) {
            dialog.setButton(BUTTON_NEGATIVE, "稍后", new OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.setCancel(true);
                }
            });
        }
        return dialog;
    }

    /**
     * Install hands the downloaded apk to the system installer.
     */
    public static VDialog create(final Activity activity, AppVInfo info, boolean cancel, final File apk) {
        VDialog dialog = new VDialog(activity, info, cancel);
        dialog.setButton(BUTTON_POSITIVE, "立即安装", new OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                AppUtils.installApk(activity, apk.getAbsolutePath());
            }
        });
        if (cancel) {
            // A null listener still shows the button; AlertDialog dismisses on any button click,
            // so this button only closes the dialog.
            dialog.setButton(BUTTON_NEGATIVE, "稍后", (OnClickListener) null);
        }
        return dialog;
    }
}
