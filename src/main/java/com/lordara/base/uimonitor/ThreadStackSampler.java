/*
 * Samples one thread's stack on the Dispatcher handler thread. start schedules the first sample
 * after delayMillis, and each sample reposts itself every 300 ms until stop. The latest sample
 * lives in a volatile field, so getStack can read it from any thread.
 */
package com.lordara.base.uimonitor;

/**
 * Takes the stack of one thread on the Dispatcher thread, once after the delay and then every
 * interval while started; getStack returns the latest sample.
 */
public class ThreadStackSampler {

    private static final long INTERVAL_MILLIS = 300L;

    private final Thread thread;
    private final long delayMillis;
    private volatile String stack = "";
    private volatile boolean running;

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            // Checked again because a run that was already dequeued can still execute after stop
            // removed the pending callbacks.
            if (running) {
                StringBuilder builder = new StringBuilder();
                for (StackTraceElement element : thread.getStackTrace()) {
                    builder.append(element).append('\n');
                }
                stack = builder.toString();
                Dispatcher.getHandler().postDelayed(this, INTERVAL_MILLIS);
            }
        }
    };

    public ThreadStackSampler(Thread thread, long delayMillis) {
        this.thread = thread;
        this.delayMillis = delayMillis;
    }

    public void start() {
        running = true;
        // Cleared so getStack returns "" until the first sample of this run.
        stack = "";
        // Removing any pending run first keeps a restart from leaving two self-reposting chains
        // alive.
        Dispatcher.getHandler().removeCallbacks(sampleTask);
        Dispatcher.getHandler().postDelayed(sampleTask, delayMillis);
    }

    public void stop() {
        running = false;
        Dispatcher.getHandler().removeCallbacks(sampleTask);
    }

    public String getStack() {
        return stack;
    }
}
