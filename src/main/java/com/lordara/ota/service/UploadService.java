/*
 * Reads the recorded download entry from preferences on each start, rebuilds a DownloadInfo from
 * it and from the package file on disk, and hands it to the P2pDownloader singleton with a
 * listener. Nothing is launched while the downloader reports a transfer in progress, or while the
 * static uploading flag is set. onDestroy stops the downloader and clears that flag only when no
 * download is running, and the listener's onSuccess clears the downloader's downloading flag.
 */
package com.lordara.ota.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.manager.DownloadInfoManager;
import com.lordara.ota.manager.P2pDownloader;
import com.lordara.ota.utils.CustomUtils;
import com.lordara.ota.utils.OtaLog;

import java.io.File;

public class UploadService extends Service {

    private Context context;

    private String fileId;
    private String trackIp;
    private String trackId;
    private String trackPort;
    private String filePath;
    private String infoString;

    private DownloadInfo downloadInfo = null;

    private P2pDownloader downloader;

    /**
     * Static, so it outlives each instance; it is set when a transfer is launched and cleared only
     * in onDestroy, so later starts launch nothing until then.
     */
    public static boolean uploading = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        OtaLog.logDebug("UploadService", "UploadService onStartCommand ");

        context = this;

        if (P2pDownloader.isDownloading()) {
            return START_STICKY;
        }

        // Stored as "fileId,trackIp,trackId,trackPort,filePath"
        infoString = CustomUtils.getPreference(context, P2pDownloader.DOWNINFOKEY);
        // Nothing is recorded until a package has downloaded. A recorded value needs five
        // comma-separated fields; fewer throws, and a non-numeric trackId or trackPort throws.
        if (!TextUtils.isEmpty(infoString)) {
            fileId = infoString.split(",")[0];
            trackIp = infoString.split(",")[1];
            trackId = infoString.split(",")[2];
            trackPort = infoString.split(",")[3];
            filePath = infoString.split(",")[4];

            File file = new File(filePath);
            // A recorded entry whose file is gone starts nothing.
            if (!file.exists()) return START_STICKY;

            downloadInfo = new DownloadInfo();
            downloadInfo.setFileId(fileId);
            downloadInfo.setTrackId(Integer.parseInt(trackId));
            downloadInfo.setTrackIp(trackIp);
            downloadInfo.setTrackPort(Integer.parseInt(trackPort));
            // The package lies in ".../<version>_<smallVersion>/<fileId>.zip"; the downloader
            // rebuilds that path from the versions and needs the mode and length too.
            String[] versions = file.getParentFile().getName().split("_");
            // A folder named "1.2_5" gives version "1.2" and small version "5"; a name with no
            // underscore throws.
            downloadInfo.setVersion(versions[0]);
            downloadInfo.setSmallVersion(versions[1]);
            downloadInfo.setDownloadMode("background");
            downloadInfo.setLength(String.valueOf(file.length()));

            if (!uploading) {
                uploading = true;

                // the downloader reports the transfer with the local info that this manager reads
                DownloadInfoManager.init(context);
                downloader = P2pDownloader.getInstance(context, downloadInfo);
                downloader.downLoad(downloadListener);
            }

        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // While a download runs, the downloader and the flag are left as they are.
        if (!P2pDownloader.isDownloading() && downloader != null) {
            downloader.stopDownLoad();
            uploading = false;
        }
    }

    P2pDownloader.OnDownloadListener downloadListener = new P2pDownloader.OnDownloadListener() {

        @Override
        public void onStart(int infoHash) {
        }

        @Override
        public void onProgress(int progress, int total) {
        }

        @Override
        public void onSuccess() {
            // The other callbacks are empty; only success is acted on.
            P2pDownloader.downloading = false;
        }

        @Override
        public void onError() {
        }
    };

}
