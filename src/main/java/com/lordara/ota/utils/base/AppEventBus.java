/*
 * Provides one process-wide greenrobot EventBus, created on first use with double-checked locking,
 * plus a way to post an event after a delay. Delayed posts run on one background scheduler thread,
 * so post is called from that thread rather than the caller's.
 */
package com.lordara.ota.utils.base;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AppEventBus extends EventBus {

    /**
     * volatile so a thread that reads a non-null instance also sees it fully constructed, which
     * the unlocked first check in getInstance relies on.
     */
    private static volatile AppEventBus instance;

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private AppEventBus() {
    }

    public static AppEventBus getInstance() {
        if (instance == null)
            synchronized (AppEventBus.class) {
                if (instance == null)
                    instance = new AppEventBus();
            }
        return instance;
    }

    public ScheduledFuture<Object> postDelayed(Object event, long delay) {
        // The delay is in milliseconds. The returned future can cancel the post before it runs,
        // and its result is always null.
        return scheduler.schedule(new DelayedPost(this, event), delay, TimeUnit.MILLISECONDS);
    }

    public static void postEvent(Object event){
        getInstance().post(event);
    }

    private class DelayedPost implements Callable<Object> {
        private final AppEventBus bus;
        private final Object event;

        public DelayedPost(AppEventBus bus, Object event) {
            this.bus = bus;
            this.event = event;
        }

        @Override
        public Object call() {
            bus.post(event);
            return null;
        }
    }
}
