package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.download;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordara.base.ndownload.error.MD5Error;
import com.lordara.base.util.FileUtils;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The file download manager checks the MD5 and reports through its listener. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Test
    public void downloadWithRightAndWrongMd5() throws Exception {
        DeviceHost host = Stage.start();
        File dir = new File(host.app().getCacheDir(), "downloads");
        String url = "http://127.0.0.1:" + Stage.port + "/app.apk";
        File file = (File) download(url, null, dir.getPath(), FileUtils.hash("apk"));
        assertEquals("apk\n", FileUtils.readFile(file.getPath()));

        assertTrue(download(url + "?again", null, dir.getPath(), FileUtils.hash("other")) instanceof MD5Error);
        assertEquals(1, dir.list().length);
    }
}
