/*
 * Runs Task callbacks on the main thread after a delay, using one shared main-looper Handler. Each
 * Task owns a single Runnable, so removeCallbacks can find and replace its pending run.
 */
package com.lordara.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 定时任务：在主线程上延时执行 {@link Task}
 */
public class TimerUtils {

    private static final TimerUtils INSTANCE = new TimerUtils();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TimerUtils getInstance() {
        return INSTANCE;
    }

    /**
     * A task scheduled again before it ran runs once, at the later time.
     */
    public void schedule(Task task, long delayMillis) {
        handler.removeCallbacks(task.runner);
        handler.postDelayed(task.runner, delayMillis);
    }

    public void cancel(Task task) {
        handler.removeCallbacks(task.runner);
    }

    public abstract static class Task {
        /**
         * A single fixed Runnable per task is what lets schedule and cancel match it; a new
         * Runnable on each call could never be removed.
         */
        private final Runnable runner = new Runnable() {
            @Override
            public void run() {
                onActive();
            }
        };

        protected abstract void onActive();
    }
}
