package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordara.base.version.utils.VHost;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The remote-key combos of every screen, the D-pad standing for digits. */
@RunWith(RobolectricTestRunner.class)
public class KeyCombosTest {

    @Test
    public void combosRunTheirActions() throws Exception {
        DeviceHost host = Stage.start();
        host.exec("start com.lordara.ota.activity.PreloadActivity");

        host.exec("key 0 9 6 0 9 6");
        assertEquals("开启调试服务器", ShadowToast.getTextOfLatestToast());
        assertTrue(get("/").startsWith("Default Error!!! The uri is /"));
        assertTrue(get("/version").startsWith("{\"infos\":["));
        host.exec("key 0 9 6 0 9 6");
        assertEquals("关闭调试服务器", ShadowToast.getTextOfLatestToast());

        host.exec("key 0 9 8 0 9 8");
        assertTrue(VHost.isOffline(host.app()));
        assertEquals("切换到线下接口", ShadowToast.getTextOfLatestToast());

        host.exec("key 5 1 7 1 0 9");
        assertTrue(device.has("broadcast com.zalnotix.action.LOG PARAMS=com.zalnotix.mos.ota-0-true"));
        host.exec("key 1 8 8 1 2 DPAD_DOWN 0");
        assertTrue(device.has("broadcast com.zalnotix.action.SHOW_INFO"));

        host.exec("key DPAD_RIGHT DPAD_DOWN 6 3 4 6");
        assertTrue(host.screen().contains("调试信息"));
    }

    private static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8989" + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
