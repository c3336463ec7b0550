/*
 * Starts and stops the OTA services with explicit intents, each start skipped when that service's
 * static running flag is already set. Starting a download first stops the upload service, then
 * passes the DownloadInfo to DownloadService as a serializable extra.
 */
package com.lordara.ota.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.service.CheckNewVersionService;
import com.lordara.ota.service.DownloadService;
import com.lordara.ota.service.UploadService;
import com.lordara.ota.utils.OtaLog;

public class ServiceManager {
    private static final String TAG_DOWNLOAD_SERVICE = "DownloadService";
    private static final String TAG_CHECK_UPDATE_SERVICE = "CheckNewVersionService";

    public static void startDownLoaderService(Context context, DownloadInfo downloadInfo) {
    	// When DownloadService already runs, the upload service is also left running.
    	if (!DownloadService.running) {
	        Intent uploadIntent = new Intent(context, UploadService.class);
	        context.stopService(uploadIntent);
	
	        Intent downloadIntent = new Intent(context, DownloadService.class);
	        Bundle bundle = new Bundle();
	        // The receiving service has to read the extra under this same key.
	        bundle.putSerializable("downloadInfo", downloadInfo);
	        downloadIntent.putExtras(bundle);
	        context.startService(downloadIntent);
	        
	        OtaLog.logWarn(TAG_DOWNLOAD_SERVICE, "开启下载的服务");
    	}
    }
    
    public static void stopDownLoaderService(Context context, DownloadInfo downloadInfo) {
        // Stops DownloadService without checking its running flag.
        Intent downloadIntent = new Intent(context, DownloadService.class);
        context.stopService(downloadIntent);
    }
    
    public static void startCheckNewVersionService(Context context) {
    	if (!CheckNewVersionService.running) {
	        Intent checkServiceIntent = new Intent(context, CheckNewVersionService.class);
	        context.startService(checkServiceIntent);
	        
	        OtaLog.logWarn(TAG_CHECK_UPDATE_SERVICE, "开启定时检查更新的服务");
    	}
    }
}
