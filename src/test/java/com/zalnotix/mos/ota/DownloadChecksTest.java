package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.download;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordara.base.ndownload.error.IOError;
import com.lordara.base.util.FileUtils;
import com.zalnotix.mos.ota.host.DeviceHost;
import com.zalnotix.p2p.P2PParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** DownloadTask's paths: P2P first and HTTP when it fails, the kept file, and an unusable folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadChecksTest {

    @Test
    public void p2pFallsBackToHttpThenTheFileIsReused() throws Exception {
        DeviceHost host = Stage.start();
        int closed = Stage.freePort();
        File dir = new File(host.app().getCacheDir(), "checks");
        String url = "http://127.0.0.1:" + Stage.port + "/app.apk";
        String md5 = FileUtils.hash("apk");
        Object first = download(url, new P2PParams("app", "127.0.0.1", 1, closed, null, 10, 10, 4, 10), dir.getPath(), md5);
        assertEquals(new File(dir, "app.vtd"), first);
        assertTrue(Stage.server.has("file server: GET /app.apk"));

        Stage.server.clear();
        Object second = download(url + "?again", new P2PParams("app", "127.0.0.1", 1, closed, null, 10, 10, 4, 10),
                dir.getPath(), md5);
        assertEquals(first, second);
        assertEquals("", Stage.server.toString());

        assertTrue(download(url + "?third", null, new File(dir, "app.vtd/sub").getPath(), md5) instanceof IOError);
        assertTrue(download(url + ".missing", null, dir.getPath(), null) instanceof IOError);
    }
}
