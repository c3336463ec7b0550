/*
 * Static wrapper over android.util.Log in which each level method forwards its tag and message to
 * the matching Log call. init records the app package name once. getStackTraceString turns a
 * throwable's trace into a single string, so it can be logged as one message.
 */
package com.lordara.base.debug.logger;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志工具，所有日志经由 android.util.Log 输出
 */
public class Logger {

    /**
     * Empty until init runs, which replaces it with the package name of the given context.
     */
    private static String appTag = "";

    public static void init(Context context) {
        appTag = context.getPackageName();
        Log.i("Logger", "logger ready for " + appTag);
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so every level method accepts
        // null.
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs the bytes as text, as they are decoded with the platform charset.
     */
    public static void debugBytes(String tag, String msg, byte[] bytes) {
        Log.d(tag, msg + (bytes == null ? "null" : new String(bytes)));
    }

    public static String getStackTraceString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the trace and any chained causes into the in-memory writer, and
        // toString then returns the whole text.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
