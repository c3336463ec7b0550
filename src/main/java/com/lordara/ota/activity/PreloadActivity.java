/*
 * Asks the user whether to download a system update and passes the answer to the rest of the app
 * through the event bus. Confirming sets the application's download flags, opens DownloadActivity
 * and posts a start-download event a second later, while declining or cancelling posts a cancel
 * event and closes the screen. upgradeEnabled is set on creation and cleared on stop unless the
 * download was confirmed.
 */
package com.lordara.ota.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.lordara.base.app.BaseActivity;
import com.lordara.base.util.PropertyUtils;
import com.lordara.ota.event.CancelDownloadEvent;
import com.lordara.ota.event.StartDownloadEvent;
import com.lordara.ota.utils.OtaApplication;
import com.lordara.ota.utils.base.AppEventBus;
import com.lordara.ota.view.NotifyDialog;
import com.zalnotix.mos.ota.R;

public class PreloadActivity extends BaseActivity {

    private NotifyDialog loadingDialog;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView so the views inflate with the chosen theme.
        applyTheme();
        setContentView(R.layout.activity_preload);
        context = this;
        OtaApplication.upgradeEnabled = true;
        showDownloadDialog();
    }

    /**
     * The property defaults to "black". "blue" selects the projector style and any other non-empty
     * value the other style, while an empty value leaves the theme as declared.
     */
    private void applyTheme() {
        String theme = PropertyUtils.getString("ro.zalnotix.theme", "black");
        if (!TextUtils.isEmpty(theme)) {
            switch (theme) {
                case "blue":
                    setTheme(R.style.AppManager_Theme_Projector);
                    break;
                case "black":
                default:
                    setTheme(R.style.AppManager_Theme_Pub);
                    break;
            }
        }
    }

    /**
     * 显示下载提示对话框
     */
    private void showDownloadDialog() {
        // The dialog appears 200 ms after creation, on a Handler tied to the main looper because
        // onCreate runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new NotifyDialog(PreloadActivity.this);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        AppEventBus.getInstance().post(new CancelDownloadEvent());
                        PreloadActivity.this.finish();
                    }
                });
                loadingDialog.setCancelable(true);
                loadingDialog.setMessage(getResources().getString(R.string.system_update))
                        .setConfirmText(getResources().getString(R.string.download))
                        .setCancelText(getResources().getString(R.string.download_cancel))
                        .setIcon(R.mipmap.ic_dialog_update)
                        .setClickListener(new NotifyDialog.NotifyClickListener() {
                            @Override
                            public void onDialogClick(NotifyDialog dialog, View view, boolean isConfirm) {
                                // downloadStarted is set before finish so onStop keeps
                                // upgradeEnabled true. The start event is delayed by a second,
                                // after DownloadActivity has been launched.
                                if (isConfirm) {
                                    OtaApplication.downloadScreenOpen = true;
                                    OtaApplication.upgradeEnabled = true;
                                    downloadStarted = true;
                                    PreloadActivity.this.finish();
                                    Intent intent = new Intent();
                                    intent.setClass(PreloadActivity.this.context, DownloadActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    PreloadActivity.this.context.startActivity(intent);
                                    loadingDialog.dismiss();
                                    AppEventBus.getInstance().postDelayed(new StartDownloadEvent(), 1000);
                                } else {
                                    AppEventBus.getInstance().post(new CancelDownloadEvent());
                                    loadingDialog.dismiss();
                                    PreloadActivity.this.finish();
                                }
                            }
                        })
                        .show();
            }
        }, 200);
    }

    /**
     * Set only on confirm and read in onStop.
     */
    boolean downloadStarted = false;

    @Override
    protected void onStop() {
        super.onStop();
        if (!downloadStarted) {
            OtaApplication.upgradeEnabled = false;
        }
    }
}
