package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.events;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.zalnotix.base.reporter.EventReporter;
import com.zalnotix.base.reporter.TCPEvent;
import com.zalnotix.base.reporter.UDPEvent;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Events reach the event hosts by their rules; requests are reported; analytics follow screens. */
@RunWith(RobolectricTestRunner.class)
public class EventReportingTest {

    @Test
    public void eventsReachTheirHosts() throws Exception {
        DeviceHost host = Stage.start();
        new UDPEvent((short) 0x0601).addValues("default host").report();
        assertTrue(await(events, "UDP event 0x0601 v1 [default host | ]", 5));
        new TCPEvent((short) 0x0602).prefix("otaevnet").addValues(7).report();
        assertTrue(await(events, "TCP event 0x0602 v1 [7 | ]", 5));
        new UDPEvent((short) 0x0603).addValues("explicit").target("127.0.0.1", 8080).report();
        assertTrue(await(events, "UDP event 0x0603 v1 [explicit | ]", 5));

        // every request is reported with its url and code
        host.exec("prop ro.linkin.version 1600000000");
        host.exec("net on");
        assertTrue(await(events, "UDP event 0x0100 v1 [http://oo.ota-main.example/v2/update/ota2 | 204 | ]", 10));

        // with an app key stored, analytics follow the screens
        PreferenceManager.getDefaultSharedPreferences(host.app()).edit().putString("UMENG_APPKEY", "key").commit();
        EventReporter.INSTANCE.init(host.app());
        host.exec("start com.lordara.ota.activity.PreloadActivity");
        boolean resumed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            resumed |= item.msg.equals("onResume PreloadActivity");
        }
        assertTrue(resumed);
    }
}
