/*
 * Shows an available firmware update on a small screen and lets the user start it. onCreate reads
 * the foreground and force flags and a DownloadInfo from the launching intent's extras, and
 * initViews then fills the version, size and change-message views from that DownloadInfo. Tapping
 * the update button does one of two things. It can start the download service, after which
 * ProgressEvent and DownloadDoneEvent arrive through the event bus on the main thread to move the
 * seek bar and restore the update layout. Or it goes straight to applyTheme, which checks the
 * battery and, if that passes, posts an UpdateEvent for the downloaded file.
 */
package com.lordara.ota.mobile;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordara.base.util.PropertyUtils;
import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.event.DownloadDoneEvent;
import com.lordara.ota.event.ProgressEvent;
import com.lordara.ota.event.UpdateEvent;
import com.lordara.ota.manager.DownloadInfoManager;
import com.lordara.ota.manager.ServiceManager;
import com.lordara.ota.storage.OtaPaths;
import com.lordara.ota.utils.base.BaseActivity;
import com.lordara.ota.utils.base.AppEventBus;
import com.lordara.ota.utils.CustomUtils;
import com.lordara.ota.utils.OtaLog;
import com.lordara.tvlayout.LayoutRadio;
import com.lordara.tvlayout.TvLinearLayout;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.zalnotix.mos.ota.R;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MobileUpdateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static and shared across instances. It is set true when this screen starts the download
     * service, and cleared when the download finishes or when back is pressed in non-forced mode.
     */
    public static boolean isDownloading = false;
    private DownloadInfo downloadInfo;

    private TextView versionSizeView;
    private TextView updateMsgView;
    private SeekBar progressBar;
    private TvLinearLayout updateLayout;
    private TvLinearLayout downloadLayout;

    /**
     * Minimum battery percentage needed to install when not charging. It is read from a system
     * property with 70 as the fallback, once per activity instance at construction.
     */
    private final int powerThreshold = PropertyUtils.getInt("rw.update.electric", 70);
    private boolean forceUpdate = false;
    private boolean foreground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutRadio.initRadio(this, 240, 320);
        setContentView(R.layout.activity_mobile_update);

        // The launching intent must carry a DownloadInfo extra, because initViews reads it
        // unconditionally. Both flags default to false when absent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            foreground = bundle.getBoolean("IsForeground", false);
            forceUpdate = bundle.getBoolean("ForceUpdate", false);
            downloadInfo = (DownloadInfo) bundle.getSerializable("DownloadInfo");
        }
        DownloadInfoManager.init(this);
        initViews();
    }

    private void initViews() {
        updateLayout = (TvLinearLayout) findViewById(R.id.ll_update_view);
        downloadLayout = (TvLinearLayout) findViewById(R.id.ll_download_view);
        versionSizeView = (TextView) findViewById(R.id.tv_version_size);
        updateMsgView = (TextView) findViewById(R.id.tv_update_msg);
        progressBar = (SeekBar) findViewById(R.id.seek_bar);

        TextView nextButton = (TextView) findViewById(R.id.bt_update_next);
        TextView nowButton = (TextView) findViewById(R.id.bt_update_now);
        nextButton.setOnClickListener(this);
        nowButton.setOnClickListener(this);
        // In forced mode the "next" button is hidden and the update button gets a different label,
        // so the user has no way to postpone.
        nextButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        nowButton.setText(forceUpdate ? R.string.str_update_now : R.string.str_update);
        showVersionInfo(downloadInfo.getVersion(), downloadInfo.getLength());
        showUpdateMessage(downloadInfo.getMsg());
    }

    /**
     * Converts the byte-length string to megabytes, e.g. "52428800" gives 52428800 / 1024 / 1024 =
     * 50.0, shown as "VERSION | 50.0MB". A length that does not parse as an int, including one
     * above Integer.MAX_VALUE, is logged and shown as 0.0.
     */
    public void showVersionInfo(String version, String length) {
        float len = 0;
        try {
            len = Integer.parseInt(length) / 1024F / 1024F;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        version = CustomUtils.formatVersionDate(version).toUpperCase();
        versionSizeView.setText(String.format(Locale.getDefault(), "%s | %.1fMB", version, len));
    }

    /**
     * Joins the messages with newlines and no trailing newline, so [a, b] becomes "a\nb". A null
     * or empty list shows the no_updated_info string instead.
     */
    public void showUpdateMessage(List<String> messages) {
        StringBuilder builder = new StringBuilder();
        if (messages != null && !messages.isEmpty()) {
            for (int i = 0; i < messages.size(); i++) {
                builder.append(messages.get(i));
                if (i + 1 < messages.size()) {
                    builder.append("\n");
                }
            }
        } else {
            builder = new StringBuilder(getString(R.string.no_updated_info));
        }
        updateMsgView.setText(builder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        OtaLog.logInfo("umeng", "MobileUpdateActivity onResume " + AnalyticsConfig.getChannel(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        OtaLog.logInfo("umeng", "MobileUpdateActivity onPause");
    }

    @Override
    protected void onDestroy() {
        OtaLog.logInfo("MobileUpdateActivity", "MobileUpdateActivity onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!forceUpdate) {
            isDownloading = false;
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_update_next) {
            finish();
        } else if (v.getId() == R.id.bt_update_now) {
            // The foreground flag selects the path. True starts a download and swaps to the
            // progress layout. False treats the package as already present and goes directly to
            // the battery check and install event.
            if (foreground) {
                isDownloading = true;
                updateLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                ServiceManager.startDownLoaderService(this, downloadInfo);

            } else {
                OtaLog.logInfo("MobileUpdateActivity", "onClick update");
                applyTheme();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(DownloadDoneEvent event) {
        OtaLog.logInfo("MobileUpdateActivity", "onDownloadDoneEvent update");
        isDownloading = false;
        updateLayout.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.GONE);
        applyTheme();
    }

    /**
     * While the battery is low, nothing proceeds: the toast asks for power, and the user must tap
     * again later. Otherwise the path comes from OtaPaths for this downloadInfo and is posted in
     * an UpdateEvent with this activity as context.
     */
    public void applyTheme() {
        if (isBatteryLow()) {
            Toast.makeText(this, "为保证系统正常升级，请连接电源", Toast.LENGTH_LONG).show();

        } else {
            String path = OtaPaths.getDownloadFilePath(this, downloadInfo);
            File file = new File(path);
            OtaLog.logInfo("MobileUpdateActivity", "接收到的路径" + file.getAbsolutePath());
            AppEventBus.getInstance().post(new UpdateEvent(this, file, true));
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ProgressEvent progressEvent) {
        progressBar.setProgress(progressEvent.curProgress);
    }

    /**
     * Reports low only when the device is not charging and the level is below powerThreshold. If
     * the ro.linkin.os property is empty, the sticky battery broadcast supplies the level: level
     * 45 of scale 100 gives 45, which is below 70, so that counts as low unless charging or full.
     * If no broadcast comes back, the level stays 0 and charging stays false, which also counts as
     * low. With the property set, CustomUtils supplies both the status and the capacity.
     */
    private boolean isBatteryLow() {
        int powerLevel = 0;
        boolean changing = false;
        //未配置系统属性时通过电池广播获取电量
        if (PropertyUtils.getString("ro.linkin.os", "").isEmpty()) {
            // A null receiver only returns the last sticky battery intent; nothing is registered,
            // so nothing needs unregistering.
            Intent batteryBroadcast = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            if (batteryBroadcast != null) {
                int status = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                changing = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL);

                int level = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                powerLevel = (int) ((float) (level * 100) / scale);
            }

        } else {
            changing = "Charging".equalsIgnoreCase(CustomUtils.getPowerStatus());
            powerLevel = CustomUtils.getPowerCapacity();
        }
        OtaLog.logInfo("MobileUpdateActivity", "充电: " + changing + ", powerLevel: " + powerLevel + ", STD_POWER_LEVEL: " + powerThreshold);
        return !changing && (powerLevel < powerThreshold);
    }
}
