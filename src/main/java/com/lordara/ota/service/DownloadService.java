/*
 * Downloads an OTA package described by the DownloadInfo in the start intent. On the first start
 * it requires mounted external storage, then waits for a network, rechecking every 3 seconds. Once
 * connected, VersionCheckThread compares the local and offered versions and may send message 1,
 * which starts the P2P download. The listener reports progress and completion as event-bus events,
 * opens the features screen and saves the downloaded version. Handler codes: 0 retry network, 1
 * start download, 2 run version check.
 */
package com.lordara.ota.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lordara.ota.activity.FeaturesActivity;
import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.event.CheckVersionEvent;
import com.lordara.ota.event.DownloadDoneEvent;
import com.lordara.ota.event.ProgressEvent;
import com.lordara.ota.manager.DownloadInfoManager;
import com.lordara.ota.manager.P2pDownloader;
import com.lordara.ota.utils.OtaApplication;
import com.lordara.ota.utils.base.AppEventBus;
import com.lordara.ota.utils.CustomUtils;
import com.lordara.ota.utils.OtaLog;
import com.lordara.ota.utils.NetworkUtils;

public class DownloadService extends Service {

    private Context context;//上下文
    private OtaApplication app;
    private DownloadInfo downloadInfo = null;//下载封装的对象
    private VersionCheckThread versionCheckThread;//验证版本的线程
    private boolean finished = false;
    private int retryCount = 0;//重试的次数
    /**
     * Set true on each start. Cleared on success, on giving up after retries, when no DownloadInfo
     * arrived, and on destroy.
     */
    public static boolean running = false;
    private P2pDownloader downloader;//P2P下载工具类


    private final static String TAG = "DownloadService";
    /**
     * Built during field initialization on the main thread, so messages sent from
     * VersionCheckThread are handled on the main looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {//没网的状态
                // The count is only reset in onDestroy, so no-network checks add up over the
                // service's life: checks 1 to 5 reschedule, and the 6th stops the service.
                retryCount++;
                //重试的次数小于等于5次
                if (retryCount <= 5) {
                    scheduleDownload();
                } else {
                    running = false;
                    stopSelf();
                }
            } else if (msg.what == 1) {//开启程序的下载服务
                OtaLog.logWarn(TAG, "开启下载服务----");
                //得到P2P下载对象
                downloader = P2pDownloader.getInstance(context, downloadInfo);
                downloader.downLoad(downloadListener);
                downloadInfo.setVersion(downloadInfo.getVersion());
                app.setDownloadInfo(downloadInfo);
            } else if (msg.what == 2) {//检查更新版本
                if (versionCheckThread == null) {
                    versionCheckThread = new VersionCheckThread();
                }
                versionCheckThread.start();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app = (OtaApplication) getApplication();
        readDownloadInfo(intent);
        running = true;
        OtaLog.logError(TAG, "接收到对象" + downloadInfo);
        // The first start checks, once its download info is read.
        if (versionCheckThread == null) {
            checkNetworkAndStart();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 通过Intent读取下载需要的信息
     */
    private void readDownloadInfo(Intent intent) {

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                downloadInfo = (DownloadInfo) bundle.getSerializable("downloadInfo");
            }
        }
    }

    /**
     * 验证网络的可用性
     */
    private void checkNetworkAndStart() {
        // Without mounted external storage, the service stops before any network check.
        if (!CustomUtils.isExternalStorageMounted()) {
            stopSelf();
        } else {
            scheduleDownload();
        }
    }

    /**
     * 找到有网络的时机进行下载
     */
    private void scheduleDownload() {
        //有网络
        if (NetworkUtils.isNetworkConnected(context)) {
            //如果有网络直接开启下载的程序
            handler.sendEmptyMessage(2);
        } else {
            //如果没有网络3秒后重试
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * 下载监听的方法
     */
    P2pDownloader.OnDownloadListener downloadListener = new P2pDownloader.OnDownloadListener() {
        @Override
        public void onStart(int fileLength) {
            OtaLog.logInfo(TAG, "总进度" + fileLength);
        }

        @Override
        public void onProgress(int fileLength, int progress) {
            OtaLog.logInfo(TAG, "当前的下载进度" + progress);
            downloadInfo.setVersion(downloadInfo.getVersion());
            // Each progress value is forwarded as a ProgressEvent, which MobileUpdateActivity uses
            // to move its seek bar.
            AppEventBus.getInstance().post(new ProgressEvent(progress, fileLength, downloadInfo, false));
        }

        @Override
        public void onSuccess() {
            OtaLog.logInfo(TAG, "OTA包下载成功");
            // A final 100/100 event is posted before DownloadDoneEvent so progress displays end at
            // full. The version is then saved under downloadVersion.
            AppEventBus.getInstance().post(new ProgressEvent(100, 100, downloadInfo, false));
            AppEventBus.getInstance().post(new DownloadDoneEvent());
            showFeaturesDialog("true".equals(downloadInfo.getForceUpdate()));
            CustomUtils.savePreference(context, "downloadVersion", downloadInfo.getVersion());
            running = false;
        }

        @Override
        public void onError() {
        }
    };


    /**
     * 显示升级的内容
     */
    private void showFeaturesDialog(boolean forceUpdate) {
        // Opens FeaturesActivity with showDialog=true unless it reports itself running. NEW_TASK
        // is required because the start comes from a non-activity context.
        if (!FeaturesActivity.isRunning) {
            Intent intent = new Intent(getBaseContext(), FeaturesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("showDialog", true);
            OtaApplication.getInstance().startActivity(intent);
        }
    }


    /**
     * 验证版本线程
     */
    class VersionCheckThread extends Thread {
        @Override
        public void run() {
            if (downloadInfo != null) {
                String localVersion = DownloadInfoManager.getLocalInfo().getVersion();
                String downloadVersion = downloadInfo.getVersion();
                String localSmallVersion = DownloadInfoManager.getLocalInfo().getSmallVersion();
                String downloadSmallVersion = downloadInfo.getSmallVersion();
                OtaLog.logDebug(TAG, "发送下载的消息local" +
                        "Version/downloadVersion --- localSmallVersion/downloadSmallVersion: " +
                        localVersion + "/" + downloadVersion + " --- " + localSmallVersion + "/" + downloadSmallVersion);
                // For small-version packages, the download starts only when the local main version
                // is at least the offered one and the offered small version is higher: local
                // 100/1.2 against offered 100/1.3 starts it. Otherwise a CheckVersionEvent carries
                // all four values. Main versions must parse as long and small versions as double,
                // or the thread ends with NumberFormatException.
                if (downloadInfo.isSmall() && downloadSmallVersion != null) {
                    if (Long.parseLong(localVersion) >= Long.parseLong(downloadVersion) && Double.parseDouble(downloadSmallVersion) > Double.parseDouble(localSmallVersion)) {
                        //direct update
                        handler.sendEmptyMessage(1);
                    } else {
                        AppEventBus.getInstance().post(new CheckVersionEvent(localVersion, downloadVersion, localSmallVersion, downloadSmallVersion));
                    }
                } else {
                    //检查服务获得的服务端版本与本地的版本进行比较
                    if (!localVersion.equals(downloadVersion)) {
                        handler.sendEmptyMessage(1);
                        OtaLog.logDebug(TAG, "发送下载的消息");
                    }
                }
            } else {
                // With no DownloadInfo from the intent there is nothing to compare, so the service
                // stops.
                running = false;
                stopSelf();
            }
        }
    }


    /**
     * 服务创建的方法
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OtaLog.logWarn(TAG, "服务停止");
        retryCount = 0;
        if (downloader != null) {
            downloader.stopDownLoad();
        }
        running = false;
    }
}
