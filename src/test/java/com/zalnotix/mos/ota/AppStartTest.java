/*
 * Relies on Robolectric creating the manifest's Application before the test method runs. The test
 * then checks what that start left behind: the P2P manager is initialised, CheckNewVersionService
 * is queued to start, the analytics channel reads "robolectric", and exactly one
 * OfflineBroadcastReceiver listens for the custom OFFLINE action.
 */
package com.zalnotix.mos.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lordara.ota.receiver.OfflineBroadcastReceiver;
import com.lordara.ota.service.CheckNewVersionService;
import com.lordara.ota.utils.OtaApplication;
import com.umeng.analytics.AnalyticsConfig;
import com.zalnotix.p2p.P2PManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application from the manifest sets the app up. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsUpTheApp() {
        OtaApplication app = (OtaApplication) RuntimeEnvironment.getApplication();
        assertTrue(P2PManager.INSTANCE.isInit());
        // getNextStartedService takes the oldest queued start, so this requires
        // CheckNewVersionService to be the first service the start requested.
        assertEquals(CheckNewVersionService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("robolectric", AnalyticsConfig.getChannel(app));
        // The receiver is counted first and its class checked next, so an extra receiver for the
        // action also fails the test.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.zalnotix.mos.ota.OFFLINE")).size());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.zalnotix.mos.ota.OFFLINE")).get(0)
                instanceof OfflineBroadcastReceiver);
    }
}
