package com.zalnotix.mos.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordara.base.ndownload.DownloadListener;
import com.lordara.base.ndownload.DownloadScheduler;
import com.lordara.base.ndownload.DownloadTask;
import com.lordara.base.ndownload.error.MD5Error;
import com.lordara.base.util.FileUtils;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 20: the file download manager checks the MD5 and reports through its listener. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Test
    public void downloadWithRightAndWrongMd5() throws Exception {
        DeviceHost host = Stage.start();
        File dir = new File(host.app().getCacheDir(), "job");
        final List<Object> outcomes = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onUpdate(DownloadTask task, int progress) {
            }

            @Override
            public void onFailure(DownloadTask task, String url, Exception e) {
                outcomes.add(e);
            }

            @Override
            public void onSuccess(DownloadTask task, File file) {
                outcomes.add(file);
            }
        };
        String url = "http://127.0.0.1:" + Stage.port + "/app.apk";
        DownloadScheduler.download(url, null).setSavePath(dir.getPath()).setMd5(Stage.md5("apk")).addListener(listener);
        for (int i = 0; i < 50 && outcomes.isEmpty(); i++) {
            host.waitSeconds(0.1);
        }
        File file = (File) outcomes.get(0);
        assertEquals("apk\n", FileUtils.readFile(file.getPath()));

        DownloadScheduler.download(url + "?again", null).setSavePath(dir.getPath())
                .setMd5(Stage.md5("other")).addListener(listener);
        for (int i = 0; i < 50 && outcomes.size() < 2; i++) {
            host.waitSeconds(0.1);
        }
        assertTrue(outcomes.get(1) instanceof MD5Error);
        assertEquals(1, dir.list().length);
    }
}
