package com.lordara.ota.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lordara.base.util.FileUtils;
import com.lordara.base.util.TimerUtils;
import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.bean.LocalInfo;
import com.lordara.ota.event.OtaDownloadPostEvent;
import com.lordara.ota.storage.OtaPaths;
import com.lordara.ota.utils.CustomUtils;
import com.lordara.ota.utils.OtaFileUtils;
import com.lordara.ota.utils.OtaLog;
import com.lordara.ota.utils.base.AppEventBus;
import com.zalnotix.p2p.IP2PListener;
import com.zalnotix.p2p.P2PManager;
import com.zalnotix.p2p.P2PParams;
import com.zalnotix.p2p.P2PTask;

import java.io.File;

public class P2pDownloader {

    private static final String TAG = "P2pDownloader";
    private static P2pDownloader instance;
    private final int DOWNLOAD_SUCCESS = 1;
    private final int DOWNLOAD_ING = 2;
    private final int DOWNLOAD_FAIL = 3;
    private final int CREATE_FILE_SUCCESS = 4;
    private DownloadInfo downloadInfo = null;
    private P2PManager p2PManager = P2PManager.INSTANCE;
    private Context context;
    private String savepath;
    private HandleMain handleMain;
    private static boolean ISCANCELDOWNLOAD = false;
    public static boolean downloading = false;
    private File updateTagFile;
    private LocalInfo localInfo;
    private OtaDownloadPostEvent downloadPostEvent;
    private Thread fileThread;
    public static String DOWNINFOKEY = "downinfokey";

    private IP2PListener.Stub p2pListener = new IP2PListener.Stub() {

        @Override
        public void onStartTask() {
        }

        @Override
        public void onProgress(int progress) {
            OtaLog.logInfo(TAG, "downloading onProgress: " + progress);
            begin_endTime_version = CustomUtils.getPreference(context, "duration_version");
            if (!TextUtils.isEmpty(begin_endTime_version)) {
                if (!isSave) {
                    tempArray = begin_endTime_version.split("_");
                    for (int i = 0; i < tempArray.length; i++) {
                        if (i == 0) {
                            cacheBeginTime = Long.parseLong(tempArray[i]);
                        } else if (i == 1) {
                            cacheEndTime = Long.parseLong(tempArray[i]);
                        } else if (i == 2) {
                            tempVersion = tempArray[i];
                        }
                    }
                    if (tempVersion.equals(downloadInfo.getVersion())) {
                        if (beginTime - cacheBeginTime > 2 * 1000) {
                            OtaLog.logError(TAG, "tempDuration:" + (cacheEndTime - cacheBeginTime) / 1000 + "秒");
                            tempDuration = (int) ((cacheEndTime - cacheBeginTime) / 1000);
                        }
                    }
                    isSave = true;
                }
            }
            endTime = System.currentTimeMillis();
            CustomUtils.savePreference(context, "duration_version", tempBeginTime + "_" + endTime + "_" + downloadInfo.getVersion());
            isSave = true;
            duration = (int) ((System.currentTimeMillis() - beginTime) / 1000);
            if (System.currentTimeMillis() - curTime > 60000) {
                initDownloadPostEvent('\u0001', progress);
                curTime = System.currentTimeMillis();
            }
            handleMain.obtainMessage(DOWNLOAD_ING, progress).sendToTarget();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onSuccess(String path) {
            OtaLog.logInfo(TAG, "download complete file: " + path);
            duration = (int) ((System.currentTimeMillis() - beginTime) / 1000);
            initDownloadPostEvent('\u0002', 100);
            OtaLog.logDebug(TAG, "IsComplete:" + duration);
            handleMain.sendEmptyMessage(DOWNLOAD_SUCCESS);
            CustomUtils.savePreference(context, "duration_version", "");
            OtaLog.logDebug(TAG, "---下载成功---");
            String updateTagPath = CustomUtils.getOtaDirectory();
            OtaLog.logError(TAG, "updateTagPath:" + updateTagPath);
            updateTagFile = new File(updateTagPath);
            OtaLog.logDebug(TAG, "isSuccess:" + FileUtils.createFile(updateTagFile));
            FileUtils.writeFile(updateTagFile.getPath(), localInfo.getVersion() + "_" + downloadInfo.getVersion() + "_" + downloadInfo.getFileId(), false);
            String downInfo = downloadInfo.getFileId() + "," + downloadInfo.getTrackIp() + "," + downloadInfo.getTrackId() + "," + downloadInfo.getTrackPort() + "," + savepath;
            CustomUtils.savePreference(context, DOWNINFOKEY, downInfo);
            CustomUtils.savePreference(context, "DownloadSucess", "true");
        }

        @Override
        public void onFail(String message) {
            OtaLog.logInfo(TAG, "download fail message: " + message);
            handleMain.obtainMessage(DOWNLOAD_FAIL, message).sendToTarget();
        }
    };

    private P2pDownloader(Context context, DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        this.context = context;
    }

    public static P2pDownloader getInstance(Context context, DownloadInfo downloadInfo) {
        instance = new P2pDownloader(context, downloadInfo);
        return instance;
    }

    public static interface OnDownloadListener {
        void onStart(int totalSize);

        void onProgress(int totalSize, int downloadSize);

        void onSuccess();

        void onError();
    }

    public void downLoad(OnDownloadListener listener) {
        OtaLog.logDebug(TAG, "download()");
        if (!downloading) {
            ISCANCELDOWNLOAD = false;
            handleMain = new HandleMain(listener);
            downloading = true;
            beginTime = tempBeginTime = System.currentTimeMillis();
            OtaLog.logInfo(TAG, "---开始下载---" + downloadInfo.getVersion());
            if (downloadInfo != null) {
                savepath = OtaPaths.getDownloadFilePath(context, downloadInfo);
                OtaLog.logInfo("OtaP2PTag", "start P2P download downloadInfo " + downloadInfo.toString());
                OtaLog.logInfo(TAG, "---保存的路径为：---" + savepath);
                CustomUtils.savePreference(context, "p2psavepath", savepath);
                OtaLog.logInfo("OtaP2PTag", "start P2P download path " + savepath);
                P2PParams p2PParams = new P2PParams(downloadInfo.getFileId(), downloadInfo.getTrackIp(), downloadInfo.getTrackId(),
                        downloadInfo.getTrackPort(), savepath, downloadInfo.getNoData(), downloadInfo.getShareTime(),
                        lengthOf(downloadInfo), downloadInfo.getTimeout());
                p2PManager.executeTask(new P2PTask(p2PParams), p2pListener);
            }
        }
    }

    /**
     * The package length in bytes; 0 when the reply gives none.
     */
    private static int lengthOf(DownloadInfo info) {
        return TextUtils.isEmpty(info.getLength()) ? 0 : Integer.parseInt(info.getLength());
    }

    private class HandleMain extends Handler {

        private OnDownloadListener listener;

        public HandleMain(OnDownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    OtaLog.logDebug(TAG, "---下载成功---");
                    String updateTagPath = CustomUtils.getOtaDirectory();
                    OtaLog.logError(TAG, "updateTagPath:" + updateTagPath);
                    updateTagFile = new File(updateTagPath);
                    FileUtils.createFile(updateTagFile);
                    FileUtils.writeFile(updateTagFile.getPath(), localInfo.getVersion() + "_" + downloadInfo.getVersion() + "_" + downloadInfo.getFileId(), false);
                    String downInfo = downloadInfo.getFileId() + "," + downloadInfo.getTrackIp() + "," + downloadInfo.getTrackId() + "," + downloadInfo.getTrackPort() + "," + savepath;
                    CustomUtils.savePreference(context, DOWNINFOKEY, downInfo);
                    CustomUtils.savePreference(context, "DownloadSucess", "true");
                    listener.onSuccess();
                    break;
                case DOWNLOAD_ING:
                    int percent = ((Integer) msg.obj).intValue();
                    listener.onProgress(100, percent);
                    break;
                case DOWNLOAD_FAIL:
                    downloading = false;
                    listener.onError();
                    break;
                case CREATE_FILE_SUCCESS:
                    DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
                    OtaLog.logInfo("OtaP2PTag", "start P2P download.");
                    P2PParams p2PParams = new P2PParams(downloadInfo.getFileId(), downloadInfo.getTrackIp(), downloadInfo.getTrackId(),
                            downloadInfo.getTrackPort(), savepath, downloadInfo.getNoData(), downloadInfo.getShareTime(),
                            lengthOf(downloadInfo), downloadInfo.getTimeout());
                    p2PManager.executeTask(new P2PTask(p2PParams), p2pListener);
                    break;
            }
        }
    }

    public void stopDownLoad() {
        downloading = false;
        p2PManager.cancelAll();
    }

    public static boolean isDownloading() {
        return downloading;
    }

    private void initDownloadPostEvent(char downloadTag, int currentProgress) {
        downloadPostEvent = new OtaDownloadPostEvent();
        localInfo = DownloadInfoManager.getLocalInfo();

        downloadPostEvent.downloadTag = downloadTag;
        downloadPostEvent.curVersion = Long.parseLong(localInfo.getVersion());
        downloadPostEvent.upVersion = Long.parseLong(downloadInfo.getVersion());
        downloadPostEvent.fileID = downloadInfo.getFileId();
        downloadPostEvent.downloadDuration = duration + tempDuration;
        OtaLog.logDebug(TAG, "上报的时间:" + downloadPostEvent.downloadDuration + "   duration:" + duration + " tempDuration:" + tempDuration);
        downloadPostEvent.currentProgress = (char) currentProgress;
        if (TextUtils.isEmpty(downloadInfo.getLength()) || downloadInfo.getLength().equals("0")) {
            downloadPostEvent.totalByte = (int) FileUtils.fileSize(savepath);
        } else {
            downloadPostEvent.totalByte = Integer.parseInt(downloadInfo.getLength());
        }
        //更新电视信息
        downloadPostEvent.sn = Long.parseLong(localInfo.getSn());
        downloadPostEvent.vendorID = localInfo.getVendorID();
        downloadPostEvent.model = localInfo.getModel();
        downloadPostEvent.mac = localInfo.getMac();
        downloadPostEvent.wifiMac = localInfo.getWifiMac();
        AppEventBus.getInstance().post(downloadPostEvent);
    }

    private long curTime = 0;
    private long beginTime = 0;
    private long endTime = 0;
    private long tempBeginTime = 0;
    private long cacheBeginTime = 0;
    private long cacheEndTime = 0;
    private int duration = 0;
    private int tempDuration = 0;
    private String begin_endTime_version = "";
    private TimerUtils.Task sdCardTimer = new TimerUtils.Task() {
        @Override
        protected void onActive() {
            OtaFileUtils.INSTANCE.checkSdCard(context);
        }
    };
    private boolean isSave = false;
    private String tempVersion = "";
    private String[] tempArray;
}
