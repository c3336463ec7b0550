package com.zalnotix.mos.ota;

import static org.junit.Assert.assertTrue;

import com.lordara.base.debug.CrashHandler;
import com.lordara.ota.utils.OtaLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app's log goes through Logger; the crash handler logs an uncaught exception's stack. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Test
    public void logAndCrashLogReachTheSystemLog() {
        RuntimeEnvironment.getApplication();
        OtaLog.logWarn("Sample", "written");
        assertTrue(log("MosOtaLog").contains("[Sample]: written"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.INSTANCE);
        CrashHandler.INSTANCE.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(log("CrashHandler").contains("java.lang.IllegalStateException: boom\n\tat "));
    }

    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
