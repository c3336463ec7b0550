package com.zalnotix.mos.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordara.base.ndownload.DownloadListener;
import com.lordara.base.ndownload.DownloadScheduler;
import com.lordara.base.ndownload.DownloadTask;
import com.lordara.base.ndownload.error.IOError;
import com.zalnotix.mos.ota.host.DeviceHost;
import com.zalnotix.p2p.P2PParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** DownloadTask's paths: P2P first and HTTP when it fails, the kept file, and an unusable folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadChecksTest {

    private final List<Object> outcomes = new ArrayList<>();
    private DeviceHost host;

    @Test
    public void p2pFallsBackToHttpThenTheFileIsReused() throws Exception {
        host = Stage.start();
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        File dir = new File(host.app().getCacheDir(), "checks");
        P2PParams p2p = new P2PParams("app", "127.0.0.1", 1, closed, null, 10, 10, 4, 10);
        String url = "http://127.0.0.1:" + Stage.port + "/app.apk";
        download(url, p2p, dir.getPath());
        File file = (File) outcomes.get(0);
        assertEquals(new File(dir, "app.vtd"), file);
        assertTrue(Stage.server.has("file server: GET /app.apk"));

        Stage.server.clear();
        download(url + "?again", new P2PParams("app", "127.0.0.1", 1, closed, null, 10, 10, 4, 10), dir.getPath());
        assertEquals(file, outcomes.get(1));
        assertEquals("", Stage.server.toString());

        File notADir = new File(dir, "app.vtd");
        download(url + "?third", null, new File(notADir, "sub").getPath());
        assertTrue(outcomes.get(2) instanceof IOError);
    }

    private void download(String url, P2PParams p2p, String dir) throws InterruptedException {
        int before = outcomes.size();
        DownloadScheduler.download(url, p2p).setSavePath(dir).setMd5(Stage.md5("apk")).addListener(new DownloadListener() {
            @Override
            public void onUpdate(DownloadTask task, int progress) {
            }

            @Override
            public void onFailure(DownloadTask task, String failedUrl, Exception e) {
                outcomes.add(e);
            }

            @Override
            public void onSuccess(DownloadTask task, File file) {
                outcomes.add(file);
            }
        });
        for (int i = 0; i < 100 && outcomes.size() == before; i++) {
            host.waitSeconds(0.1);
        }
    }
}
