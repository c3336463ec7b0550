/*
 * Stand-in for the maker's P2P engine (com.zalnotix.p2p.P2PManager), which is not published.
 * It does the engine's job in the plainest way: a task's file is fetched over HTTP from its tracker
 * at http://trackIp:trackPort/<fileId>, with progress in percent, and a finished file is marked
 * by "<fileId>.complete" beside it; sharing tells the tracker at /share?fileId=<fileId>.
 */
package com.zalnotix.p2p;

import android.content.Context;
import android.os.RemoteException;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.p2p.util.P2PDownloaderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum P2PManager {
    INSTANCE;

    private static final String TAG = "P2PEngine";
    private static final int VERSION = 1;

    private volatile Context context;
    private volatile boolean bindService = true;
    private final Set<P2PTask> running = Collections.synchronizedSet(new HashSet<P2PTask>());

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Logger.log(TAG, "init, bindService = " + bindService);
    }

    public boolean isInit() {
        return context != null;
    }

    public int getVersion() {
        return VERSION;
    }

    public void setIsBindService(boolean bindService) {
        this.bindService = bindService;
    }

    /**
     * Checks the task, then downloads on its own thread; the listener hears start, progress and
     * success or failure.
     */
    public void executeTask(final P2PTask task, final IP2PListener listener) {
        task.listener = listener;
        if (!P2PDownloaderUtils.INSTANCE.checkP2PTask(task)) {
            return;
        }
        running.add(task);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task, listener);
            }
        }, "p2p-" + task.getParams().fileId).start();
    }

    public void executeShare(final P2PTask task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                share(task.getParams());
            }
        }, "p2p-share").start();
    }

    public void cancel(P2PTask task) {
        running.remove(task);
    }

    public void cancelAll() {
        running.clear();
    }

    private void download(P2PTask task, IP2PListener listener) {
        P2PParams params = task.getParams();
        File file = new File(params.path);
        File marker = new File(file.getParentFile(), params.fileId + ".complete");
        try {
            listener.onStartTask();
            if (file.isFile() && marker.isFile()) {
                Logger.log(TAG, params.fileId + " already complete at " + file);
                share(params);
                listener.onSuccess(file.getAbsolutePath());
                return;
            }
            String reason = fetch(task, file);
            if (reason == null) {
                marker.createNewFile();
                listener.onSuccess(file.getAbsolutePath());
            } else if (running.contains(task)) {
                listener.onFail(reason);
            } else {
                listener.onCancel();
            }
        } catch (RemoteException | IOException e) {
            Logger.error(TAG, params.fileId + " " + e);
        } finally {
            running.remove(task);
        }
    }

    /**
     * Null on success, else why it failed.
     */
    private String fetch(P2PTask task, File file) {
        P2PParams params = task.getParams();
        String url = "http://" + params.trackIp + ":" + params.trackPort + "/" + params.fileId;
        Logger.log(TAG, "fetch " + url + " to " + file);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(params.timeout * 1000);
            connection.setReadTimeout(params.noData * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "tracker answered " + connection.getResponseCode();
            }
            long total = params.size > 0 ? params.size : connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (!running.contains(task)) {
                        return "cancelled";
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    int now = total > 0 ? (int) (done * 100 / total) : 0;
                    if (now != percent) {
                        percent = now;
                        task.listener.onProgress(percent);
                    }
                }
            }
            return null;
        } catch (IOException | RemoteException e) {
            return e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void share(P2PParams params) {
        String url = "http://" + params.trackIp + ":" + params.trackPort + "/share?fileId=" + params.fileId;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            Logger.log(TAG, "share " + params.path + ": tracker answered " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            Logger.error(TAG, "share " + params.fileId + " failed: " + e);
        }
    }
}
