/*
 * Checks the update service's repeating check without waiting five real minutes. The test builds
 * the service directly and starts it. It reads the interval and the timer task from its private
 * fields, runs the task once and expects the server's answer. It then destroys the service and
 * checks that no scheduled run of the task remains.
 */
package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.ota.service.CheckNewVersionService;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimerTask;

/** The check service asks the server every 5 minutes. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicCheckTest {

    @Test
    public void timerTaskAsksTheServerEveryFiveMinutes() throws Exception {
        // The offered version equals the installed one, so the awaited answer is state 204 rather
        // than an update.
        DeviceHost host = Stage.start(update("1500000000", false, "0", "foreground", "false"));
        host.exec("prop ro.linkin.version 1500000000");
        host.network(true);
        CheckNewVersionService service = Robolectric.buildService(CheckNewVersionService.class).create().get();
        // A null intent and start id 1; onStartCommand is what sets up the interval and the task.
        service.onStartCommand(null, 0, 1);
        // 5 * 60 * 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000L, (long) ReflectionHelpers.getField(service, "checkInterval"));
        TimerTask task = ReflectionHelpers.getField(service, "checkTask");
        // Runs one check on the test thread instead of waiting for the timer.
        task.run();
        assertTrue(await(device, "UPDATE_RESULT state=204", 10));
        assertTrue(CheckNewVersionService.running);
        service.onDestroy();
        // TimerTask.cancel returns false when it prevents no scheduled run, so onDestroy must
        // already have cancelled the task.
        assertFalse("the task is cancelled with the service", task.cancel());
    }
}
