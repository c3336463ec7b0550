package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.server;
import static org.junit.Assert.assertTrue;

import com.lordara.base.reporter.HttpReporter;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** An HTTP event report is posted encrypted and read back by the server. */
@RunWith(RobolectricTestRunner.class)
public class HttpReportTest {

    @Test
    public void reportIsPostedEncrypted() throws Exception {
        DeviceHost host = Stage.start();
        HttpReporter.INSTANCE.init("http://report.firstvendor.example/api/v2/report", true);
        HttpReporter.INSTANCE.report(host.app(), "sample.event", Collections.singletonMap("key", "value"));
        assertTrue(await(server, "report POST report.firstvendor.example/api/v2/report {", 10));
        assertTrue(server.has("\"eventName\":\"sample.event\",\"payload\":{\"key\":\"value\"}"));
    }
}
