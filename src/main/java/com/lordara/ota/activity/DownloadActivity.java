/*
 * Runs the system-update screen, which checks for a new version over the network, shows download
 * progress and offers an update file found on a USB drive. onCreate registers a battery receiver,
 * loads the stored USB path and starts a version check 500 ms later. After that, event-bus
 * handlers drive the screen by toggling the loading view, the current-version text and check
 * button, the progress area and the dialogs. Whenever usbFile points at a real file, the handlers
 * show the USB upgrade dialog in place of the network views. Battery state from the receiver
 * decides which form that dialog takes, and onStop always ends the screen.
 */
package com.lordara.ota.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordara.base.util.PropertyUtils;
import com.lordara.ota.adapter.CommentAdapter;
import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.event.CancelDownloadEvent;
import com.lordara.ota.event.CheckVersionEvent;
import com.lordara.ota.event.ConnectErrorEvent;
import com.lordara.ota.event.DownloadInfoEvent;
import com.lordara.ota.event.NoResponseEvent;
import com.lordara.ota.event.ProgressEvent;
import com.lordara.ota.event.ShowUsbUploadEvent;
import com.lordara.ota.event.UsbEjectEvent;
import com.lordara.ota.manager.DialogManager;
import com.lordara.ota.manager.DownloadInfoManager;
import com.lordara.ota.manager.ServiceManager;
import com.lordara.ota.utils.OtaApplication;
import com.lordara.ota.utils.TestConstant;
import com.lordara.ota.utils.CustomUtils;
import com.lordara.ota.utils.OtaLog;
import com.lordara.ota.utils.NetworkUtils;
import com.lordara.ota.utils.base.BaseActivity;
import com.lordara.ota.view.AutoScrollListView;
import com.lordara.ota.view.CircleProgressBar;
import com.lordara.ota.view.NotifyDialog;
import com.lordara.tvlayout.LayoutRadio;
import com.lordara.tvlayout.TvLinearLayout;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.zalnotix.mos.ota.R;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {

    private Button checkButton;
    private TextView currentVersionView, progressText, downloadTipsView;
    private AutoScrollListView commentList;

    /**
     * Both dialogs are built lazily and set back to null once dismissed, and the show methods test
     * for null so that a second copy never opens. A non-null updateDialog also makes the error
     * dialog cancelable and keeps its Back button from closing the screen.
     */
    private NotifyDialog updateDialog, errorDialog;

    private TvLinearLayout newVersionLayout, loadingLayout;
    private LinearLayout progressLayout;
    /**
     * Null means there is no usable USB update file. isUsbFileExist re-checks the disk on each
     * call, because the file can disappear while this reference is still held.
     */
    private File usbFile;
    private String currentVersion;
    /**
     * Static, so it is shared by every instance and outlives a finished screen. DownloadInfoEvent
     * always overwrites it, while ProgressEvent only fills it in when it is still null.
     */
    private static String targetVersion;
    private OtaApplication app;
    private DownloadInfo downloadInfo;
    /**
     * foreground and forceUpdate are set only by DownloadInfoEvent. Together with downloading,
     * they decide whether Back asks before leaving and whether onStop stops the downloader
     * service.
     */
    private boolean foreground = false;
    private boolean forceUpdate = false;

    private Context context;
    private CommentAdapter commentAdapter = null;
    CircleProgressBar progressBar;

    NotifyDialog backgroundDialog;

    /**
     * powerLevel is a percentage kept current by BatteryReceiver, and normalPowerLevel is the
     * lowest percentage allowed for a USB upgrade when the device is not charging. Because
     * powerLevel starts at 0, the battery counts as low until the first battery broadcast arrives,
     * unless the device is charging.
     */
    int powerLevel = 0;
    int normalPowerLevel = 70;
    boolean charging = false;
    private boolean powerCheckEnabled = false;

    /**
     * Set to true by the first progress value above zero and back to false at 100.
     */
    boolean downloading = false;
    /**
     * Registered in applyTheme during onCreate and unregistered in onDestroy. Unregistering a
     * receiver that was never registered throws, so onDestroy relies on applyTheme having run.
     */
    BatteryReceiver batteryReceiver = new BatteryReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared again in onStop, so this flag is true only while the screen is on view.
        OtaApplication.downloadScreenOpen = true;
        LayoutRadio.initRadio(this, 1920, 1080);
        setContentView(R.layout.activity_download);
        // Must run before showUpdateDialog can read powerCheckEnabled or normalPowerLevel, and it
        // also registers the battery receiver.
        applyTheme();
        DownloadInfoManager.init(this);
        context = this;
        initViews();

        // If the stored path names a directory or a missing file, usbFile becomes null and no USB
        // upgrade is offered at start.
        String path = CustomUtils.getPreference(this,"usb_update");
        usbFile = new File(path);
        if (!isUsbFileExist())
            usbFile = null;
        OtaLog.logDebug("DownloadActivity", "插入的u 盘的路径："+path);
        checkButton.setOnClickListener(this);
        // The check runs 500 ms after creation. If a USB file is valid by then, the loading and
        // new-version views are hidden and the USB dialog takes their place, although the network
        // check has still been started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkNewVersion();
                if (isUsbFileExist()) {
                    loadingLayout.setVisibility(View.GONE);
                    newVersionLayout.setVisibility(View.GONE);
                    showUpdateDialog();
                    OtaLog.logDebug("DownloadActivity", "isUsbFileExist():" + isUsbFileExist());
                }
            }
        }, 500);
        // setupComments reads app; it is only reached from ProgressEvent, after this assignment.
        app = (OtaApplication) getApplication();
        // Records the end point of a startup timing measurement.
        TestConstant.INSTANCE.endTime = SystemClock.uptimeMillis();
        TestConstant.INSTANCE.diffTime();
    }

    /**
     * True only when usbFile is non-null, is not a directory and exists on disk. Every USB
     * decision calls this again, because the drive can go away between events.
     */
    private boolean isUsbFileExist(){

        if (null == usbFile) {
            return false;
        }
        else if (usbFile.isDirectory()){
            return false;
        }
        else if (!usbFile.exists()){
            return false;
        }
        else {
            return true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        OtaLog.logInfo("umeng","DownloadActivity onResume "+ AnalyticsConfig.getChannel(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        OtaLog.logInfo("umeng","DownloadActivity onPause");
    }

    /**
     * 得到本地当前版本
     */
    private String getLocalVersion() {
        // DownloadInfoManager is initialised in onCreate before initViews calls this.
        return DownloadInfoManager.getLocalInfo().getVersion() ;
    }

    private void initViews() {
        loadingLayout = (TvLinearLayout) findViewById(R.id.ll_update_loading);
        // Shown from the start; the first version or progress event hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        newVersionLayout = (TvLinearLayout) findViewById(R.id.llNewVersion);
        checkButton = (Button) findViewById(R.id.btn_check);
        currentVersionView = (TextView) findViewById(R.id.tv_current);
        progressLayout = (LinearLayout) findViewById(R.id.llProgress);
        currentVersion = getLocalVersion();
        currentVersionView.setText(CustomUtils.formatVersionDate(currentVersion));

        downloadTipsView = (TextView) findViewById(R.id.tv_pb_download_tips);
        progressText = (TextView) findViewById(R.id.tvProgress);
        progressBar = (CircleProgressBar) findViewById(R.id.pb);

        commentList = (AutoScrollListView) findViewById(R.id.lv_comment);
        // Not focusable, so remote-control focus stays on the buttons while the list scrolls by
        // itself.
        commentList.setSelected(false);
        commentList.setFocusable(false);
    }

    /**
     * Loads release notes from app.init(). It returns unchanged when the info is null or its
     * version is empty, and it attaches an adapter only when there is at least one message.
     * Auto-scroll starts 2 s later. It is called only on the first progress event that makes the
     * progress area visible.
     */
    private void setupComments() {
        ArrayList<String> comments = new ArrayList<>();
        downloadInfo = app.init();
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.getVersion())) return;
        comments = downloadInfo.getMsg();
        if (comments.size() > 0) {
            commentAdapter = new CommentAdapter(this, comments);
            commentList.setAdapter(commentAdapter);
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentList.startAutoScroll(1, 60);
                }
            }, 2000);
        }
    }

    /**
     * Uses one of two comparisons. With no small version, the current version and check button
     * appear if the trimmed local version equals targetVersion or the server version is older; for
     * example, server "105" and local "110" gives 105 < 110, so they are shown. With small
     * versions, they appear if the local big version is older or the server small version is not
     * newer; for example, local 3/1.5 and server 3/1.2 gives 1.2 <= 1.5, so they are shown. Both
     * paths end by offering a valid USB file.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(CheckVersionEvent event) {
        OtaLog.logDebug("DownloadActivity", "收到最新版本的信息");
        loadingLayout.setVisibility(View.GONE);
        dismissErrorDialog();
        if (event.serverSmallVersion == null) {
            if (currentVersion.trim().equals(targetVersion) || Long.parseLong(event.serverVersion) < Long.parseLong(event.localVersion)) {
                currentVersionView.setVisibility(View.VISIBLE);
                currentVersionView.setText(CustomUtils.formatVersionDate(event.localVersion));
                checkButton.setVisibility(View.VISIBLE);
                checkButton.requestFocus();
            }
            if (isUsbFileExist())
                showUpdateDialog();
        } else {
            long localBigVersion = Long.parseLong(event.localVersion);
            long serverBigVersion = Long.parseLong(event.serverVersion);
            double localSmallVersion = Double.parseDouble(event.localSmallVersion);
            double serverSmallVersion = Double.parseDouble(event.serverSmallVersion);
            if (localBigVersion < serverBigVersion || serverSmallVersion <= localSmallVersion) {
                currentVersionView.setVisibility(View.VISIBLE);
                currentVersionView.setText(CustomUtils.formatVersionDate(event.localVersion));
                checkButton.setVisibility(View.VISIBLE);
                checkButton.requestFocus();
            }
            if (isUsbFileExist())
                showUpdateDialog();
        }
    }

    /**
     * 请求成功，但是没有内容
     *
     */
    @Subscribe
    public void onEventMainThread(NoResponseEvent event) {
        OtaLog.logWarn("DownloadActivity", "请求成功，没有内容");
        // Posts the UI changes to the main thread, whichever thread delivered the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new-version area is skipped when a USB file is present, because the USB
                // dialog replaces it.
                if (!isUsbFileExist())
                    newVersionLayout.setVisibility(View.VISIBLE);
                checkButton.setText(getString(R.string.check_new_version));
                dismissErrorDialog();
                loadingLayout.setVisibility(View.GONE);
                currentVersionView.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.VISIBLE);
                checkButton.requestFocus();
                OtaLog.logWarn("DownloadActivity", "隐藏下载进度条");
                progressLayout.setVisibility(View.GONE);
                if (isUsbFileExist())
                    showUpdateDialog();
            }
        });
    }

    /**
     * 请求超时
     *
     */
    @Subscribe
    public void onEventMainThread(ConnectErrorEvent event) {
        // Ignored while the progress area is visible, so a running download is not covered by an
        // error dialog.
        if (progressLayout.getVisibility() != View.VISIBLE) {
            OtaLog.logWarn("DownloadActivity", "请求超时");
            loadingLayout.setVisibility(View.GONE);
            showNetworkErrorDialog();
        }
    }

    @Subscribe
    public void onEventMainThread(ProgressEvent event) {
        // These steps run even when downloadErr is set. In that case, they and the USB check at
        // the end are the only effects.
        loadingLayout.setVisibility(View.GONE);
        currentVersionView.setVisibility(View.GONE);
        dismissErrorDialog();
        if (!event.downloadErr) {
            OtaLog.logWarn("DownloadActivity", "当前的进度" + event.curProgress + "总进度" + event.total);
            if (targetVersion == null) {
                targetVersion = event.downloadInfo.getVersion();
            }
            checkButton.setVisibility(View.GONE);
            //不显示而且没有接收到usb插入的广播的时候----要求下载界面显示
            if (!progressLayout.isShown() && !isUsbFileExist()) {
                // Because of the isShown test, the release notes are built only once per visible
                // progress area.
                progressLayout.setVisibility(View.VISIBLE);
                setupComments();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 文件下载是没问题的
                    if (event.curProgress > 0) {
                        progressText.setText(event.curProgress + "%");
                        downloading = true;
                        // Maps the percentage to the bar's 0 to 1 range; for example, 37 becomes
                        // 0.37f.
                        float process = (float) event.curProgress / 100;
                        progressBar.setProgress(process);
                    }
                    // At 100 the bar is filled, downloading is cleared and the done text is shown.
                    // The screen then closes unless a USB file is waiting, in which case the USB
                    // dialog stays up.
                    if (event.curProgress == 100) {
                        progressBar.setProgress(1.0f);
                        downloading = false;
                        downloadTipsView.setText(context.getString(R.string.downloaded));
                        if (!isUsbFileExist())
                        finish();
                    }
                }
            });
        }
        // Runs for every progress event, errors included; showUpdateDialog does nothing once its
        // dialog exists.
        if (isUsbFileExist())
            showUpdateDialog();
    }


    /**
     * Resetting to null lets showNetworkErrorDialog build a fresh dialog next time.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * 接收到usb插入的升级广播
     *
     */
    @Subscribe
    public void onEventMainThread(ShowUsbUploadEvent event) {
        // Replaces any earlier file. If the dialog is already open it is not rebuilt, but its
        // confirm button still reads this field when clicked.
        usbFile = event.getFile();
        dismissErrorDialog();
        OtaLog.logWarn("DownloadActivity", "接收到U盘的升级文件" + event.getFile().getAbsolutePath());
        if (progressLayout.isShown()) {
            progressLayout.setVisibility(View.GONE);
        }
        showUpdateDialog();
    }

    /**
     * Builds the dialog only once, hiding the version text, check button and new-version area. If
     * the power check is on and the battery is low, only a confirm button that closes the screen
     * is shown. Example: threshold 70, level 65 and not charging gives the power prompt. Otherwise
     * the user picks upgrade now or later. Battery state is read only when the dialog is built.
     */
    private void showUpdateDialog() {
        if (updateDialog == null) {
            currentVersionView.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
            newVersionLayout.setVisibility(View.GONE);
            updateDialog = new NotifyDialog(this);
            updateDialog.setCancelable(false);
            if(powerCheckEnabled&&isBatteryLow()) {
                updateDialog.setCancelVisible(false)
                        .setConfirmVisible(true)
                        .setConfirmText(getResources().getString(R.string.confirm))
                        .setIcon(R.mipmap.ic_dialog_failed_blue)
                        .setMessage("为保证系统正常升级，请连接电源")
                        .setClickListener(new NotifyDialog.NotifyClickListener() {
                            @Override
                            public void onDialogClick(NotifyDialog notify, View v, boolean confirm) {
                                if (confirm) {
                                    finish();
                                }
                            }
                        }).show();
            } else {
                updateDialog.setCancelVisible(true)
                        .setCancelText(getResources().getString(R.string.upgrade_later))
                        .setConfirmVisible(true)
                        .setConfirmText(getResources().getString(R.string.upgrade_now))
                        .setIcon(R.mipmap.ic_dialog_update)
                        .setMessage(getResources().getString(R.string.usb_upgrade))
                        .setClickListener(new NotifyDialog.NotifyClickListener() {
                            @Override
                            public void onDialogClick(NotifyDialog notify, View v, boolean confirm) {
                                if (confirm) {//立即升级
                                    // Re-checked at click time because the drive may have been
                                    // removed while the dialog was open; if the file is gone, the
                                    // click starts nothing.
                                    if(isUsbFileExist()){
                                        DialogManager.reboot2Upgrade(context, usbFile, true);
                                    }
                                } else {//下次升级
                                    finish();
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * When the network is connected, the message reports a failed check with the network icon.
     * When it is not, the message reports a connection failure with the themed failed icon. Retry
     * restarts the check. Back closes the screen unless the USB dialog is open, in which case only
     * this dialog closes.
     */
    private void showNetworkErrorDialog() {
        if (errorDialog == null) {
            int icon = R.mipmap.ic_dialog_network;
            String msg;
            if (NetworkUtils.isNetworkConnected(context)) {
                msg = getResources().getString(R.string.checking_new_version_failed);
            } else {
                msg = getResources().getString(R.string.network_connecttion_failed);
                icon = blueTheme?R.mipmap.ic_dialog_failed_blue:R.mipmap.ic_dialog_failed;
            }

            errorDialog = new NotifyDialog(this);
            errorDialog.setCancelable(updateDialog!=null);
            errorDialog.setMessage(msg)
                    .setConfirmText(getResources().getString(R.string.please_retry))
                    .setCancelText(getResources().getString(R.string.back))
                    .setIcon(icon)
                    .setClickListener(new NotifyDialog.NotifyClickListener() {
                        @Override
                        public void onDialogClick(NotifyDialog notify, View v, boolean confirm) {
                            if (confirm) {
                                startCheckUpdate();
                                dismissErrorDialog();
                            } else {
                                if(updateDialog == null){
                                    finish();
                                }else{
                                    dismissErrorDialog();
                                }
                            }
                        }
                    }).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventAsync(UsbEjectEvent event) {
        OtaLog.logWarn("DownloadActivity", "U盘退出");
        if (usbFile != null) {
            usbFile = null;
            resetToLoading();
        }
    }

    /**
     * usb重置
     */
    private void resetToLoading(){
        // Hides the progress area and dismisses and nulls the update dialog, so a later USB event
        // can build it again. Then it shows the loading view and restarts the check.
        if (progressLayout.isShown()) {
            progressLayout.setVisibility(View.GONE);
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        currentVersionView.setVisibility(View.GONE);
        checkButton.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        checkNewVersion();
    }

    @Subscribe
    public void onEventAsync(DownloadInfoEvent event) {
           OtaLog.logInfo("DownloadInfoManager","onEventAsync DownloadInfoEvent activity:"+event.toString());
            targetVersion = event.getInfo().getVersion();
            foreground = event.getInfo().isForeground();
            forceUpdate = event.getInfo().getForceUpdate().equals("true");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        usbFile = null;
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        dismissErrorDialog();
        updateDialog = null;
        errorDialog = null;
        unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check:
                startCheckUpdate();
                break;
        }
    }


    /**
     * Called from the check button and from the error dialog's retry. It leaves only the loading
     * view visible while the check runs.
     */
    private void startCheckUpdate() {
        currentVersionView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        OtaLog.logWarn("DownloadActivity", "检测最新版本中");
        newVersionLayout.setVisibility(View.GONE);
        checkNewVersion();
        progressLayout.setVisibility(View.GONE);
        checkButton.setVisibility(View.GONE);
    }

    /**
     * 清除下次更新提示，重新获取下载信息并检测新版本
     */
    private void checkNewVersion() {
        // The steps run in order: clear the stored next_update_hint, stop any running downloader,
        // ask for download info, then start the check service.
        CustomUtils.savePreference(this, "next_update_hint", "");
        ServiceManager.stopDownLoaderService(context, null);
        DownloadInfoManager.getDownloadInfo();

        //启动检测更新服务
        ServiceManager.startCheckNewVersionService(context);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (foreground && downloading && !forceUpdate) {
            ServiceManager.stopDownLoaderService(this, null);
        }

        OtaApplication.downloadScreenOpen = false;
        OtaApplication.upgradeEnabled = false;
        // The activity always finishes once it stops, so it never waits in the background. The
        // screen flags are cleared each time.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Escape are always consumed. During a foreground download they open a confirm
        // dialog first; otherwise they close the screen. Other keys go to the base class.
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            if (foreground && downloading) {
                showBackgroundDownloadDialog();
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void showBackgroundDownloadDialog() {
        // For a non-forced download the text warns that leaving cancels it, which matches onStop
        // stopping the service; for a forced one it says the download continues in the background.
        // Confirm closes the screen, cancel stays on it. A new dialog is built on each press.
        String msg = (!forceUpdate) ? context.getResources().getString(R.string.cancel_download_in_the_background) :
                context.getResources().getString(R.string.download_in_the_background);
        backgroundDialog = new NotifyDialog(context);
        backgroundDialog.setCancelable(true);
        backgroundDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                backgroundDialog.dismiss();
            }
        });
        backgroundDialog.setMessage(msg)
                .setIcon(R.mipmap.ic_dialog_update)
                .setConfirmText(getResources().getString(R.string.confirm))
                .setCancelText(getResources().getString(R.string.back))
                .setClickListener(new NotifyDialog.NotifyClickListener() {
                    @Override
                    public void onDialogClick(NotifyDialog notify, View v, boolean confirm) {
                        if (confirm) {
                            backgroundDialog.dismiss();
                            finish();
                        } else {
                            backgroundDialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * 取消下载要求
     */
    @Subscribe
    public void onEventAsync(CancelDownloadEvent event) {
        // Closing the screen leads to onStop, which applies its own rule for stopping the
        // downloader.
        finish();
    }

    public void applyTheme() {
        // Reads two system properties: whether the power check is enabled (default false) and the
        // minimum battery percentage (default 70).
        powerCheckEnabled = PropertyUtils.getBoolean("rw.zalnotix.mobiledevice",false);
        normalPowerLevel = PropertyUtils.getInt("rw.update.electric",70);

        // Four actions are registered, but the receiver handles only ACTION_BATTERY_CHANGED.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(batteryReceiver,filter);
    }

    /**
     * Returns false only when the power check is enabled and the device is either charging or at
     * or above the threshold. With the check off it returns true, but its only caller tests
     * powerCheckEnabled first.
     */
    private boolean isBatteryLow(){
        if(powerCheckEnabled) {
            OtaLog.logInfo("DownloadActivity","充电"+charging+"\tpowerLevel:"+powerLevel+"\tnormalPowerLevel:"+normalPowerLevel);
            if(charging||powerLevel>=normalPowerLevel)
                return false;
        }
        return true;
    }

    /**
     * Keeps powerLevel and charging current from battery-changed broadcasts; every other action
     * arrives here and is ignored.
     */
    class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            StringBuffer sb = new StringBuffer();
            // 判断它是否是为电量变化的Broadcast Action
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 获取当前电量
                int level = intent.getIntExtra("level", 0);
                // 电量的总刻度
                int scale = intent.getIntExtra("scale", 100);

                // Integer math turns the level into a percentage that rounds down; for example,
                // level 45 of scale 50 gives 90, and level 7 of scale 9 gives 700 / 9 = 77.
                powerLevel = level*100/scale;

                OtaLog.logDebug("power","电量:"+powerLevel);
                sb.append("\n当前电量:" + (intent.getIntExtra("level", 0)));
                sb.append("\n电池电量:" + intent.getIntExtra("scale", 100));
                String status = null;
                // Only the unknown, charging and not-charging states set charging. Any other
                // status, such as full or discharging, leaves the previous value in place and logs
                // a null status.
                switch (intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        status = "未知道状态";
                        charging = false;
                        break;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        status = "充电状态";
                        charging = true;
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        status = "未充电";
                        charging = false;
                        break;
                    default:
                        break;
                }
                sb.append("\n当前状态：").append(status);

                OtaLog.logDebug("DownloadActivity", sb.toString());

            }
        }

    }
}
