/*
 * Logs every uncaught exception with its thread name and full stack trace, then passes it to the
 * handler that was the default when INSTANCE was created.
 */
package com.lordara.base.debug;

import com.lordara.base.debug.logger.Logger;

/**
 * 异常日志记录：记录未捕获异常的堆栈，再交给原来的处理器
 */
public enum CrashHandler implements Thread.UncaughtExceptionHandler {
    INSTANCE;

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.error("CrashHandler", "uncaught exception in thread " + thread.getName() + "\n"
                + Logger.getStackTraceString(throwable));
        // The log line is written before this call, so the trace is recorded whatever that earlier
        // handler does next.
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
