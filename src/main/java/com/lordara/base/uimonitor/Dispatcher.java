package com.lordara.base.uimonitor;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The background thread on which stacks are sampled and block events are logged.
 */
public class Dispatcher {

    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("ui-monitor");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
