package com.lordara.base.uimonitor;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

/**
 * Times each message of the main looper through its message logging; a message that holds the
 * main thread longer than the threshold is reported with the sampled stack.
 */
public class Sampler {

    private static final long BLOCK_THRESHOLD_MILLIS = 1000L;

    private long startTime;

    private final Printer printer = new Printer() {
        @Override
        public void println(String line) {
            // The looper prints ">>>>> Dispatching" before a message and "<<<<< Finished" after it.
            if (line.startsWith(">>>>>")) {
                startTime = SystemClock.uptimeMillis();
                SamplerManager.INSTANCE.startDump();
            } else if (line.startsWith("<<<<<")) {
                long cost = SystemClock.uptimeMillis() - startTime;
                if (cost > BLOCK_THRESHOLD_MILLIS) {
                    String packageName = UiMonitor.getContext() == null ? "" : UiMonitor.getContext().getPackageName();
                    SamplerManager.INSTANCE.notifyBlockEvent(cost, packageName, 0);
                }
                SamplerManager.INSTANCE.stopDump();
            }
        }
    };

    public void start() {
        Looper.getMainLooper().setMessageLogging(printer);
    }

    public void stop() {
        Looper.getMainLooper().setMessageLogging(null);
        SamplerManager.INSTANCE.stopDump();
    }
}
