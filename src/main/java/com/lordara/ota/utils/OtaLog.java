/*
 * Forwards each message to the base Logger under the fixed tag MosOtaLog at the matching level,
 * folding the caller's tag into the text as "[tag]: msg".
 */
package com.lordara.ota.utils;

import com.lordara.base.debug.logger.Logger;

public class OtaLog {
    public static void logInfo(String tag, String msg) {
        Logger.info("MosOtaLog", "[" + tag + "]: " + msg);
    }

    public static void logDebug(String tag, String msg) {
        Logger.debug("MosOtaLog", "[" + tag + "]: " + msg);
    }

    public static void logWarn(String tag, String msg) {
        Logger.warn("MosOtaLog", "[" + tag + "]: " + msg);
    }

    public static void logError(String tag, String msg) {
        Logger.error("MosOtaLog", "[" + tag + "]: " + msg);
    }
}
