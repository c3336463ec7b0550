package com.zalnotix.mos.ota;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** With a valid build number the UI monitor reports a main-thread block with its stack. */
@RunWith(RobolectricTestRunner.class)
public class UiMonitorTest {

    @Test
    public void blockedMessageIsReported() throws Exception {
        RuntimeEnvironment.getApplication();
        Printer printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        assertNotNull(printer);
        printer.println(">>>>> Dispatching to Handler (test) null: 0");
        // the sampler looks at the main thread while the message runs; the message holds it 1.3 s
        Thread.sleep(500);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1300));
        printer.println("<<<<< Finished to Handler (test) null");
        boolean reported = false;
        for (int i = 0; i < 50 && !reported; i++) {
            Thread.sleep(100);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("block")) {
                reported |= item.msg.contains("[package : com.zalnotix.mos.ota][version : 4.12.1]")
                        && item.msg.contains("UiMonitorTest.blockedMessageIsReported");
            }
        }
        assertTrue(reported);
    }
}
