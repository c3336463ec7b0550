/*
 * Polls for a new version every five minutes while started. Each onStartCommand cancels the
 * previous TimerTask and schedules a fresh one on a shared static Timer: first run after 300000
 * ms, then every checkInterval. The task only posts a message, so the check itself
 * (DownloadInfoManager.init followed by getDownloadInfo) runs on the handler's thread. onDestroy
 * cancels and drops the timer.
 */
package com.lordara.ota.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lordara.ota.manager.DownloadInfoManager;
import com.lordara.ota.utils.OtaLog;

import java.util.Timer;
import java.util.TimerTask;

public class CheckNewVersionService extends Service {

    private Context context;
    private CheckVersionHandler handler;
    private long checkInterval = 1000 * 60 * 5;
    private CheckVersionTask checkTask = null;
    static Timer timer = null;
    /**
     * Becomes true only once a scheduled check has run, not on start; onDestroy clears it.
     */
    public static boolean running = false;
    public final int checkMessageType = 1;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //启动定时器实现定时任务
        if (timer == null) {
            timer = new Timer();
        }

        if (checkTask != null) {
            checkTask.cancel();
        }
        // Created in onStartCommand, which runs on the main thread, so the handler is bound to the
        // main looper.
        handler = new CheckVersionHandler();
        checkTask = new CheckVersionTask();
        timer.schedule(checkTask, 300000, checkInterval);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (checkTask != null) {
            checkTask.cancel();
        }
        OtaLog.logWarn("CheckNewVersionService", "定时服务销毁");
        running = false;
    }

    class CheckVersionTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own thread; sending the message hands the work to the handler.
            handler.sendEmptyMessage(checkMessageType);
        }
    }

    private class CheckVersionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case checkMessageType: {
                    DownloadInfoManager.init(context);
                    DownloadInfoManager.getDownloadInfo();
                    OtaLog.logWarn("CheckNewVersionService", "定时服务获取新版本中----");
                    running = true;
                    break;
                }
            }
        }
    }
}
