/*
 * Tests the HTTP request layer against a loopback server that counts hits. Paths under /500 answer
 * 500, paths under /slow wait three seconds first, and all other paths answer 204 with no body.
 * Each request goes through the request helper, which records the callback's code. awaitCode and
 * idle then alternate short real sleeps with main-looper time, so background network threads and
 * main-thread delivery both move forward. The tests cover the V2 codec in both directions, retry
 * counts, cancellation and the error code chosen for each kind of failure.
 */
package com.zalnotix.mos.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.lordara.base.nhttp.RequestManager;
import com.lordara.base.nhttp.base.BaseHttpRequest;
import com.lordara.base.nhttp.base.ReqType;
import com.lordara.base.nhttp.callback.HttpCallback;
import com.lordara.base.nhttp.codec.CipherJson;
import com.lordara.base.reporter.HttpReporter;
import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.bean.RequestParam;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.V2Codec;

/** The request layer: V2 encryption both ways, retries on 5xx, and the error codes. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /**
     * Bound to an ephemeral loopback port chosen in setUp and stopped after each test.
     */
    private HttpServer server;
    /**
     * Counts every request that reaches the server, retries included.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * One entry per callback: 200 for success, otherwise the error code given to onHttpError.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Returned by each request's method(); 0 is GET and 1 is POST, as in Volley's Request.Method.
     */
    private int method = 0;

    @Before
    public void setUp() throws Exception {
        // Makes Robolectric create the application before any request layer code runs.
        RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/slow")) {
                // Three seconds is longer than the 500 ms timeout that failuresCarryTheirCodes
                // gives /slow.
                sleep(3000);
            }
            // A length of -1 sends no body, which is why a 204 reaches onHttpError rather than
            // onHttpSuccess.
            exchange.sendResponseHeaders(path.startsWith("/500") ? 500 : 204, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void v2ParametersAndAnswersRoundTrip() throws Exception {
        String e = CipherJson.encryptToString(new RequestParam("100", "1.5"));
        // Runs an encrypt, URL-decode and decode round trip; the expected JSON fixes the field
        // order, version before smallVersion.
        assertEquals("{\"version\":\"100\",\"smallVersion\":\"1.5\"}", V2Codec.param(java.net.URLDecoder.decode(e, "UTF-8")));
        DownloadInfo info = (DownloadInfo) CipherJson.decrypt(V2Codec.encrypt("{\"version\":\"101\",\"fileId\":\"f\"}"), DownloadInfo.class);
        assertEquals("101", info.getVersion());
        assertEquals("f", info.getFileId());
    }

    @Test
    public void serverErrorsAreRetriedUpToTheRequestsLimit() throws Exception {
        // maxRetry 1 means the first attempt plus one retry, hence 2 hits.
        request("/500", 1, 5000);
        assertEquals(500, awaitCode());
        assertEquals(2, hits.get());

        // a report allows one retry
        hits.set(0);
        // The report path starts with /500, so every attempt fails.
        HttpReporter.INSTANCE.init(url("/500/report"), true);
        HttpReporter.INSTANCE.report(RuntimeEnvironment.getApplication(), "event", "payload");
        // 100 idles of 100 ms give any further retry time to show before the count is checked.
        for (int i = 0; i < 100; i++) {
            idle(100);
        }
        assertEquals(2, hits.get());
    }

    @Test
    public void failuresCarryTheirCodes() throws Exception {
        request("/empty", 0, 5000);
        assertEquals(204, awaitCode());

        // a POST without a body
        method = 1;
        request("/empty", 0, 5000);
        assertEquals(204, awaitCode());
        method = 0;

        // freePort closes its socket before returning, so the connection is refused, giving 597.
        int closed = Stage.freePort();
        request("http://127.0.0.1:" + closed + "/", 0, 5000);
        assertEquals(597, awaitCode());

        // The 500 ms timeout expires during the server's three-second sleep, giving 599.
        request("/slow", 0, 500);
        assertEquals(599, awaitCode());

        // Backlog 1 and no accept calls: the filler connections fill the queue, and any that time
        // out after 300 ms are kept anyway. The request then cannot connect within 500 ms, giving
        // 598.
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<Socket> fillers = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                Socket filler = new Socket();
                try {
                    filler.connect(full.getLocalSocketAddress(), 300);
                } catch (java.io.IOException ignored) {
                    // the queue is full
                }
                fillers.add(filler);
            }
            request("http://127.0.0.1:" + full.getLocalPort() + "/", 0, 500);
            assertEquals(598, awaitCode());
            for (Socket filler : fillers) {
                filler.close();
            }
        }

        // The space makes the URL invalid, which the layer reports as 999.
        request("http://bad host/", 0, 500);
        assertEquals(999, awaitCode());
    }

    @Test
    public void cancelledRequestIsNotRetried() throws Exception {
        String id = request("/500", 1, 5000);
        // Waits, for at most 100 idles, until the first attempt reaches the server.
        for (int i = 0; i < 100 && hits.get() == 0; i++) {
            idle(100);
        }
        idle(500);
        // The cancel comes before the retry can be sent; the later idles give a retry or a
        // callback time to appear if one would.
        RequestManager.INSTANCE.cancelRequest(id);
        for (int i = 0; i < 50; i++) {
            idle(100);
        }
        assertEquals(1, hits.get());
        assertTrue(codes.isEmpty());
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String request(final String target, int maxRetry, int timeout) {
        // Cleared for each request, so awaitCode reads only this request's outcome.
        codes.clear();
        BaseHttpRequest request = new BaseHttpRequest() {
            @Override
            public String apiUrl() {
                // Full URLs are used as they are; bare paths go to the local server.
                return target.startsWith("http") ? target : url(target);
            }

            @Override
            public ReqType reqType() {
                return ReqType.PLAIN;
            }

            @Override
            public int method() {
                return method;
            }
        };
        request.setMaxRetry(maxRetry).setTimeout(timeout);
        // execute returns the task id that cancelRequest takes.
        return request.execute(new HttpCallback() {
            @Override
            public void onHttpSuccess(String taskId, Object response) {
                codes.add(200);
            }

            @Override
            public void onHttpError(String taskId, int errorCode, VolleyError error) {
                codes.add(errorCode);
            }
        }, String.class);
    }

    private int awaitCode() {
        // Gives up after 200 idles, at least 20 s of looper time, and then returns -1.
        for (int i = 0; i < 200 && codes.isEmpty(); i++) {
            idle(100);
        }
        return codes.isEmpty() ? -1 : codes.get(0);
    }

    private static void idle(long millis) {
        // The real sleep lets network threads progress; the looper then runs main-thread tasks due
        // within the given time.
        sleep(20);
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared.
            Thread.currentThread().interrupt();
        }
    }
}
