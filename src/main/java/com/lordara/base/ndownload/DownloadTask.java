/*
 * Downloads one file. It first reuses a matching local file, then tries P2P when P2P params with a
 * positive size are given, and falls back to HTTP through OkHttp. run() executes on the
 * scheduler's executor, and P2P and HTTP callbacks arrive on their own threads. Every outcome is
 * posted through ProgressHandler to the main looper, where the final state is set, the scheduler
 * is told and listeners are called. The state never returns to waiting, and the setters apply only
 * while waiting. Results can be checked against an MD5 or a package name before success is
 * reported.
 */
package com.lordara.base.ndownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.ndownload.error.DownloadError;
import com.lordara.base.ndownload.error.HttpError;
import com.lordara.base.ndownload.error.HttpHeaderError;
import com.lordara.base.ndownload.error.IOError;
import com.lordara.base.ndownload.error.MD5Error;
import com.lordara.base.ndownload.error.PackageError;
import com.lordara.base.ndownload.error.StorageError;
import com.lordara.base.ndownload.error.URLError;
import com.lordara.base.ndownload.report.DownloadReporter;
import com.lordara.base.ndownload.report.event.ErrorEvent;
import com.lordara.base.ndownload.report.event.FinishEvent;
import com.lordara.base.ndownload.report.event.ProgressEvent;
import com.lordara.base.ndownload.report.event.StartEvent;
import com.lordara.base.ndownload.storage.DownloadFiles;
import com.lordara.base.ndownload.storage.FileFinder;
import com.lordara.base.ndownload.storage.FileInspector;
import com.lordara.base.ndownload.task.DownloadInfo;
import com.lordara.base.util.FileUtils;
import com.lordara.base.util.NetworkUtils;
import com.lordara.base.util.StorageUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.zalnotix.p2p.IP2PListener;
import com.zalnotix.p2p.P2PManager;
import com.zalnotix.p2p.P2PParams;
import com.zalnotix.p2p.P2PTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务
 *
 */

public class DownloadTask extends DownloadInfo implements Runnable {

    private Context context;

    private P2PParams p2pParams;
    private String fileName;
    private String savePath;
    private String md5;
    private String packageName;

    private String url;
    private OkHttpClient client;
    private Call call = null;
    private ResponseBody responseBody = null;
    /**
     * Copy buffer size in bytes; run() puts it back to 2048 if it is not positive.
     */
    private int bufferSize = 2048;

    private static final int STATE_WAITING = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_FINISHED = 2;

    /**
     * Volatile because worker, network and main threads all read and write it. The HTTP copy loop
     * polls it to stop early.
     */
    private volatile int state = STATE_WAITING;
    /**
     * Last percent handled on the main thread, replayed to each listener added later.
     */
    private volatile int percent = 0;

    private final List<DownloadListener> listeners = new ArrayList<>();
    private Handler handler;

    private long contentLength = 0;
    private int responseCode;

    /**
     * Kept so that a failure can cancel the P2P transfer and an HTTP success can share the file
     * through P2P.
     */
    private P2PTask p2pTask;

    /**
     * Message codes for ProgressHandler. arg1 carries the percent for progress and the source
     * constant for success, and obj carries the File or the error.
     */
    private static final int WHAT_UPDATE_PROGRESS = 0x100;
    private static final int WHAT_DOWNLOAD_SUCCESS = WHAT_UPDATE_PROGRESS + 2;
    private static final int WHAT_DOWNLOAD_FAILURE = WHAT_UPDATE_PROGRESS + 3;

    // 文件来源
    private static final int FROM_EXIST = 0;
    private static final int FROM_P2P = 1;
    private static final int FROM_HTTP = 2;

    protected DownloadTask(Context context, OkHttpClient client) {
        this.context = context;
        this.client = client;
        // The handler is bound to the main looper, so every listener callback runs on the main
        // thread whatever thread did the work.
        handler = new ProgressHandler(context.getMainLooper(), this);
    }

    /**
     * Ignored once the task has started, so a later download() call cannot redirect a running
     * download.
     */
    public DownloadTask setUrl(String url) {
        if (state == STATE_WAITING) {
            this.url = url;
        }
        return this;
    }

    public String getUrl() {
        return url;
    }

    public DownloadTask setP2PParams(P2PParams p2pParams) {
        if (state == STATE_WAITING) {
            this.p2pParams = p2pParams;
        }
        return this;
    }

    public DownloadTask setSavePath(String path) {
        if (state == STATE_WAITING) {
            this.savePath = path;
        }
        return this;
    }

    public DownloadTask setMd5(String md5) {
        if (state == STATE_WAITING) {
            this.md5 = md5;
        }
        return this;
    }

    /**
     * Replays the current percent, then asks the scheduler to queue this task. Calling it again on
     * a queued or running task does not queue it twice, and a null listener still triggers the
     * enqueue.
     */
    public void addListener(DownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        sendMessage(WHAT_UPDATE_PROGRESS, percent, 0, null);
        DownloadScheduler.enqueue(this);
    }

    /**
     * Stops the download on the main thread; its listeners are told nothing more.
     */
    public void cancel() {
        // Posted to the main thread so that it runs in order with result messages. The failure it
        // raises sets the finished state, which also ends an HTTP copy loop; that loop then
        // deletes its partial file.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listeners.clear();
                onDownloadFailure(new IOError(url + " cancelled"));
            }
        });
    }

    @Override
    public void run() {

        // check url
        if (!FileInspector.isValid(url)) {
            Logger.log("FileDownloader", url + " is bad...");
            sendMessage(WHAT_DOWNLOAD_FAILURE, new URLError(url + " is bad url"));
            return;
        }
        Logger.log("FileDownloader", "url checked.");

        // The other branches cover a task that runs again after starting: a downloading task only
        // re-sends its percent, and a finished task only logs.
        if (state == STATE_WAITING) {
            // check local file

            Logger.log("FileDownloader", url + " check old file usability...");

            // The file name comes from the URL and P2P params and is fixed here. Both the P2P path
            // and the HTTP path write under this name.
            fileName = DownloadFiles.getFileName(url, p2pParams);

            File file = FileFinder.findFile(context, fileName, savePath, md5, packageName, false);

            if (file != null) {

                Logger.log("FileDownloader", url + " don't need to download, use the old file...");

                // arg1 0 is FROM_EXIST, so the reused file is logged as coming from disk and is
                // not shared over P2P.
                sendMessage(WHAT_DOWNLOAD_SUCCESS, 0, 0, file);
            } else {
                // 重置BufferSize
                if (bufferSize <= 0) bufferSize = 2048;

                // 下载
                Logger.log("FileDownloader", url + " start download...");
                startDownload();
            }
        } else if (state == STATE_DOWNLOADING) {
            Logger.log("FileDownloader", url + " is downloading...");

            // 上报进度信息
            sendMessage(WHAT_UPDATE_PROGRESS, percent, 0, null);
        } else if (state == STATE_FINISHED) {
            Logger.log("FileDownloader", url + " is over...");
        }
    }

    private void startDownload() {
        // Set on the worker thread before either path starts, so the HTTP copy loop sees
        // downloading from its first read.
        state = STATE_DOWNLOADING;

        // P2P is tried only when the params give a positive size; otherwise HTTP is used directly.
        if (p2pParams != null && p2pParams.size > 0) {
            Logger.log("FileDownloader", "p2p params not null & size > 0...");
            // 获取下载目录
            if (savePath == null) {
                // The size from the params picks a directory with room for it, and a null result
                // means there is no usable storage.
                savePath = DownloadFiles.getDownloadDir(context, p2pParams.size);
            }

            if (savePath != null) {
                // 创建下载目录
                File savePathDir = new File(savePath);
                if (!savePathDir.exists()) {
                    if (!savePathDir.mkdirs()) {
                        // 创建目录失败
                        sendMessage(WHAT_DOWNLOAD_FAILURE, new StorageError());
                        return;
                    }
                }
                // Space is checked against the P2P size before the full target path is handed to
                // the P2P engine through p2pParams.path.
                if (FileInspector.hasEnoughSpace(savePath, p2pParams.size)) {
                    File file = new File(savePath, fileName);
                    p2pParams.path = file.getAbsolutePath();

                    Logger.log("FileDownloader", url + " | save path = " + p2pParams.path);

                    downloadWithP2p();
                } else {
                    sendMessage(WHAT_DOWNLOAD_FAILURE, new StorageError());
                }
            } else {
                sendMessage(WHAT_DOWNLOAD_FAILURE, new StorageError());
            }
        } else {
            Logger.log("FileDownloader", "p2p params is invalid...");

            // 走http下载
            downloadWithHttp();
        }
    }

    private void downloadWithHttp() {
        Logger.log("FileDownloader", "download with http...");

        // Also reached from the P2P failure callback, so the statistics are reset here. Without
        // P2P params, the file id is null and the size is 0 until the response gives a length.
        setStartTime(System.currentTimeMillis());

        setProgress(0);
        if (p2pParams == null) {
            setFileId(null);
            setSize(0);
        }
        else {
            setFileId(p2pParams.fileId);
            setSize((int) p2pParams.size);
        }

        DownloadReporter.INSTANCE.report(new StartEvent(this));

        // OkHttp Request
        Request request = new Request.Builder()
            .url(url)
            .build();
        // The call is kept in a field so that onDownloadFailure can cancel it.
        call = client.newCall(request);

        try {
            enqueueHttpCall(this);
        } catch (Exception e) {
            e.printStackTrace();
            String errorInfo = e.toString();
            DownloadError error;
            // An IllegalArgumentException whose text mentions header becomes an HttpHeaderError,
            // and any other exception becomes an HttpError. Both are posted to the main thread and
            // reported.
            if (e instanceof IllegalArgumentException && errorInfo.contains("header")) {
                error = new HttpHeaderError(errorInfo);
            } else {
                error = new HttpError(errorInfo);
            }
            sendMessage(WHAT_DOWNLOAD_FAILURE, error);
            DownloadReporter.INSTANCE.report(new ErrorEvent(this, error));
        }
    }

    private void enqueueHttpCall(DownloadTask task) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                reportIoError(url + " request fail");
            }

            @Override
            public void onResponse(Response response) {

                // Runs on an OkHttp thread. Only status 200 is treated as a download; any other
                // code fails with an IOError that names the code.
                responseCode = response.code();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;

                    responseBody = response.body();

                    try {
                        // OkHttp returns -1 when the length is unknown, and progress then stays at
                        // 0 during the copy below.
                        contentLength = responseBody.contentLength();
                        setSize((int) contentLength);
                    } catch (IOException e) {
                        reportIoError("error happens when read the content length");
                        return;
                    } finally {
                        // A zero length closes the body right here in finally, whether or not
                        // reading the length failed.
                        if (contentLength == 0) {
                            // 关闭响应流
                            closeBody(responseBody);
                        }
                    }

                    // 获取文件存储目录
                    if (savePath == null) {
                        savePath = DownloadFiles.getDownloadDir(context, contentLength);
                    }

                    // 创建目录
                    if (savePath == null) {
                        // 没有可用的存储目录
                        StorageError error = new StorageError();
                        sendMessage(WHAT_DOWNLOAD_FAILURE, 0, 0, error);
                        DownloadReporter.INSTANCE.report(new ErrorEvent(task, error));
                        closeBody(responseBody);
                        return;
                    }
                    File dir = new File(savePath);
                    // mkdirs() returns false for a directory that already exists, so isDirectory()
                    // keeps that case from failing.
                    boolean dirExists = dir.mkdirs() || dir.isDirectory();
                    if (!dirExists) {
                        sendMessage(WHAT_DOWNLOAD_FAILURE, new IOError("create " + savePath + " fail"));
                        closeBody(responseBody);
                        return;
                    }

                    // 判断存储空间
                    if (!StorageUtils.hasEnoughSpace(savePath, contentLength)) {
                        sendMessage(WHAT_DOWNLOAD_FAILURE, 0, 0, new StorageError());
                        closeBody(responseBody);
                        return;
                    }

                    File file = new File(savePath, fileName);

                    // 检查要写入的文件
                    if (file.exists()) {
                        // 文件大小/md5 检查
                        if (FileInspector.hasSize(file, contentLength) &&
                                FileInspector.checkFile(context, file, md5, packageName, true)) {
                            verifyAndFinish(file, FROM_EXIST);
                            setEndTime(System.currentTimeMillis());
                            DownloadReporter.INSTANCE.report(new ProgressEvent(task));
                            closeBody(responseBody);
                            return;
                        }

                        // 清空目标文件
                        file.delete();
                    }

                    try {
                        inputStream = responseBody.byteStream();
                        outputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[bufferSize];

                        Logger.log("FileDownloader", url + " write data to " + file.getAbsolutePath());

                        int len;
                        int fileSize = 0;
                        int progress = 0;

                        // 写入文件
                        while ((len = inputStream.read(buffer)) != -1 && state == STATE_DOWNLOADING) {
                            outputStream.write(buffer, 0, len);
                            fileSize += len;

                            // 发送进度给主线程
                            setProgress(fileSize);
                            // Percent is a whole number: 512000 of 1024000 bytes gives 50. A
                            // message goes out only when that number changes and a listener
                            // exists, which caps progress messages at about 101 per download.
                            int currentProgress = contentLength > 0 ? (int) (fileSize / (float) contentLength * 100) : 0;
                            if (currentProgress != progress && !listeners.isEmpty()) {
                                progress = currentProgress;
                                sendMessage(WHAT_UPDATE_PROGRESS, progress, 0, null);
                            }
                        }

                        // A stop during the copy leaves a partial file. That file is deleted and
                        // recorded as a FinishEvent instead of being verified.
                        if (state == STATE_FINISHED) {
                            FileUtils.deleteFile(file.getAbsolutePath());
                            reportFinish();
                            return;
                        }

                        // Verification posts success or failure to the main thread, and the
                        // ProgressEvent is reported either way.
                        verifyAndFinish(file, FROM_HTTP);
                        setEndTime(System.currentTimeMillis());
                        DownloadReporter.INSTANCE.report(new ProgressEvent(task));
                    } catch (IOException e) {
                        // The error text records whether the device was connected when the read or
                        // write failed.
                        reportIoError("io error when writing data, network status is " + (NetworkUtils.isConnected(context) ? "connected" : "disconnected"));
                    } finally {
                        // The streams and the body are closed on every exit from the copy,
                        // including the early return after a stop.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        closeBody(responseBody);
                    }
                } else {
                    sendMessage(WHAT_DOWNLOAD_FAILURE, new IOError(url + " status code is " + responseCode + ", download fail"));
                    closeBody(response.body());
                }
            }

            // These helpers report against the outer task, because inside the Callback, this
            // refers to the Callback.
            private void reportFinish() {
                DownloadReporter.INSTANCE.report(new FinishEvent(task));
            }

            private void reportIoError(String reason) {
                IOError error = new IOError(reason);
                sendMessage(WHAT_DOWNLOAD_FAILURE, error);
                DownloadReporter.INSTANCE.report(new ErrorEvent(task, error));
            }
        });
    }

    private void downloadWithP2p() {
        Logger.log("FileDownloader", url + " | try download with p2p...");
        p2pTask = new P2PTask(p2pParams);
        // A P2P success goes through the same verification as HTTP. onFail falls back to HTTP on
        // the P2P callback thread, with fileName and savePath already set.
        P2PManager.INSTANCE.executeTask(p2pTask, new IP2PListener.Stub() {

            @Override
            public void onStartTask() {
            }

            @Override
            public void onProgress(int progress) {
                // P2P progress is forwarded as given, without the change filter that the HTTP loop
                // applies.
                sendMessage(WHAT_UPDATE_PROGRESS, progress, 0, null);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(String savePath) {
                verifyAndFinish(new File(savePath), FROM_P2P);
            }

            @Override
            public void onFail(String s) {
                Logger.log("FileDownloader", url + " | p2p switch to http because " + s);
                downloadWithHttp();
            }
        });
    }

    private void closeBody(ResponseBody responseBody) {
        if (responseBody != null) {
            try {
                responseBody.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMessage(int what, Object obj) {
        sendMessage(what, 0, 0, obj);
    }

    private void sendMessage(int what, int arg1, int arg2, Object obj) {
        // The message is queued on the main looper, so it is handled later, in the order it was
        // sent.
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    private void updateProgress(int progress) {
        // The percent is stored before listeners are notified, so addListener can replay it to
        // listeners added later.
        percent = progress;
        for (DownloadListener listener : listeners) {
            listener.onUpdate(this, percent);
        }
    }

    private void onDownloadSuccess(File savePath, int fromValue) {
        // Progress is forced to 100 first, so listeners see a full bar before onSuccess whatever
        // percent was reported last.
        updateProgress(100);
        // The state must be finished before scheduleNext(), because schedule() only removes
        // finished tasks from the running set and frees their slot.
        state = STATE_FINISHED;

        String fromName = "";
        switch (fromValue) {
            case FROM_EXIST:
                fromName = "EXIST";
                break;
            case FROM_P2P:
                fromName = "P2P";
                break;
            case FROM_HTTP:
                fromName = "HTTP";
                break;
        }
        Logger.log("FileDownloader", "download success ：" + savePath.getAbsolutePath() + ", with " + fromName);

        // p2pTask is set only after a P2P attempt, so only a file that fell back to HTTP after P2P
        // is shared. Files from disk and files from P2P itself are not shared.
        if (fromValue == FROM_HTTP && p2pTask != null) {
            // http下载的文件共享到p2p
            p2pTask.getParams().path = savePath.getAbsolutePath();
            P2PManager.INSTANCE.executeShare(p2pTask);
        }

        // The freed slot goes to the next waiting task before the listeners are called.
        scheduleNext();

        for (DownloadListener listener : listeners) {
            listener.onSuccess(this, savePath);
        }
    }

    private void onDownloadFailure(Exception e) {
        Logger.log("FileDownloader", url + " fail because " + e.getMessage());
        state = STATE_FINISHED;

        // 终止p2p下载
        if (p2pTask != null) {
            P2PManager.INSTANCE.cancel(p2pTask);
        }
        // 终止http下载
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }

        scheduleNext();

        for (DownloadListener listener : listeners) {
            listener.onFailure(this, url, e);
        }
    }

    private void verifyAndFinish(File file, int fromValue) {
        // MD5 takes priority over the package name, and no check is done when both are null. An
        // MD5 mismatch deletes the file, while a package mismatch keeps it.
        if (md5 != null) {
            if (FileInspector.matchesChecksum(file, md5)) {
                sendMessage(WHAT_DOWNLOAD_SUCCESS, fromValue, 0, file);
            } else {
                FileUtils.deleteFile(file.getAbsolutePath());
                sendMessage(WHAT_DOWNLOAD_FAILURE, new MD5Error());
            }
        } else if (packageName != null) {
            if (FileInspector.matchesTag(context, file, packageName)) {
                sendMessage(WHAT_DOWNLOAD_SUCCESS, fromValue, 0, file);
            } else {
                sendMessage(WHAT_DOWNLOAD_FAILURE, new PackageError());
            }
        } else {
            // 没有md5值和包名不做校验
            sendMessage(WHAT_DOWNLOAD_SUCCESS, fromValue, 0, file);
        }
    }

    private void scheduleNext() {
        // Runs on the main thread after the final state is set, so the scheduler can drop this
        // task and start another.
        DownloadScheduler.schedule();
    }

    /**
     * DownloadScheduler.schedule() polls this to decide when to drop the task from its running set
     * and URL map.
     */
    public boolean isFinished() {
        return state == STATE_FINISHED;
    }

    /**
     * Gives the scheduler's log a readable state; any value outside the three states shows as
     * unknown.
     */
    public String getStateName() {
        String stateName = "unknown";
        switch (state) {
            case STATE_WAITING:
                stateName = "wait";
                break;
            case STATE_DOWNLOADING:
                stateName = "downloading";
                break;
            case STATE_FINISHED:
                stateName = "over";
                break;
        }
        return stateName;
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a task alive.
     * Messages for a task that has already been collected are dropped.
     */
    private static final class ProgressHandler extends Handler {
        private WeakReference<DownloadTask> task;

        ProgressHandler(Looper looper, DownloadTask task) {
            super(looper);
            this.task = new WeakReference<>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadTask task = this.task.get();
            if (task == null) return;

            switch (msg.what) {
                case WHAT_UPDATE_PROGRESS:
                    task.updateProgress(msg.arg1);
                    break;
                case WHAT_DOWNLOAD_SUCCESS:
                    // For success, arg1 carries the source constant used for logging and for the
                    // P2P share decision.
                    task.onDownloadSuccess((File) msg.obj, msg.arg1);
                    break;
                case WHAT_DOWNLOAD_FAILURE:
                    task.onDownloadFailure((Exception) msg.obj);
                    break;
            }
        }
    }
}
