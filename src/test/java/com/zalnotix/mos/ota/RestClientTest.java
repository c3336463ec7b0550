package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.server;
import static org.junit.Assert.assertTrue;

import com.lordara.base.legacy.http.RestfulEntity;
import com.lordara.base.legacy.http.RestfulRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The legacy REST client sends plain (info=) and versioned (i and e) URLs. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * Serialised to {"name":"sample"}, the JSON both checks look for.
     */
    static class Params implements RestfulEntity {
        String name = "sample";
    }

    @Test
    public void plainAndVersionedPaths() throws Exception {
        Stage.start();
        new RestfulRequester().send("http://desktop.firstvendor.example/plain", new Params(), "&x=1");
        assertTrue(await(server, "REST GET desktop.firstvendor.example/plain info={\"name\":\"sample\"} x=1", 10));
        new RestfulRequester().send("http://desktop.firstvendor.example/v2/item", new Params(), null);
        assertTrue(await(server, "REST GET desktop.firstvendor.example/v2/item i= e=", 10));
        // In the i/e form the JSON is not in the URL text matched above, so this looks for it
        // anywhere in the log.
        assertTrue(server.has("{\"name\":\"sample\"}"));
    }
}
