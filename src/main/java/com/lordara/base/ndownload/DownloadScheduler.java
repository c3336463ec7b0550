/*
 * Keeps one DownloadTask per normalized URL and runs at most maxRunning (3) of them at once on the
 * application's shared executor. download() only creates or reuses a task. A task joins the
 * waiting queue through enqueue(), which DownloadTask calls when a listener is added, and
 * schedule() moves tasks from waiting to running. Finished tasks leave both the running set and
 * the URL map on the next schedule() call, so a later download() of the same URL builds a fresh
 * task. Every scheduling method is synchronized on the class.
 */
package com.lordara.base.ndownload;

import com.lordara.base.app.BaseApplication;
import com.lordara.base.debug.logger.Logger;
import com.squareup.okhttp.OkHttpClient;
import com.zalnotix.p2p.P2PParams;

import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 下载调度
 *
 */

public class DownloadScheduler {
    // 线程池
    private static final ExecutorService executor = BaseApplication.getExecutor();
    // 下载任务存储
    private static final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    // 运行中的队列
    private static final Set<DownloadTask> running = new CopyOnWriteArraySet<>();
    // 同时运行的最大Task数
    private static int maxRunning = 3;
    // 等待中的队列
    private static final Queue<DownloadTask> waiting = new ConcurrentLinkedQueue<>();

    /**
     * One client, with 15-second connect and read timeouts set in the static block below, is
     * shared by every task.
     */
    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(15000, TimeUnit.MILLISECONDS);
    }

    /**
     * Calls with the same URL return the same task. The new URL and P2P params take effect only
     * while that task is still waiting.
     */
    public static synchronized DownloadTask download(String url, P2PParams p2pParams) {

        url = normalizeUrl(url);

        DownloadTask task = tasks.get(url);
        if (task == null) {
            task = new DownloadTask(BaseApplication.getInstance(), client);
            tasks.put(url, task);
        }

        task.setUrl(url).setP2PParams(p2pParams);

        return task;
    }

    static synchronized void enqueue(DownloadTask task) {
        // A task that is already waiting or running is not queued twice, but schedule() still
        // runs.
        if (!waiting.contains(task) && !running.contains(task)) {
            waiting.add(task);
        }
        schedule();
    }

    static synchronized void schedule() {

        // Removing inside the loop is allowed because CopyOnWriteArraySet iterates over a
        // snapshot. A finished task also leaves the URL map here, freeing its URL for a new task.
        for (DownloadTask t : running) {
            log(t.getUrl() + " is " + t.getStateName());
            if (t.isFinished()) {
                running.remove(t);
                tasks.remove(t.getUrl());
                log(t.getUrl() + " removed ");
            }
        }

        // At most one waiting task starts per call, even when several slots are free. For example,
        // with one task running, one call starts a second and later calls fill the third.
        if (running.size() < maxRunning) {
            DownloadTask task = waiting.poll();
            if (task != null) {
                running.add(task);

                executor.execute(task);
                log(task.getUrl() + " start ");
            }
        }
        log("waiting size = " + waiting.size() +
                ", running size = " + running.size() + "/" + maxRunning);
    }

    private static void log(String msg) {
        Logger.log("FileDownloader", msg);
    }

    private static String normalizeUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }
}
