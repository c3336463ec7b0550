package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static org.junit.Assert.assertTrue;

import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An unreachable update server (597) brings the network-error dialog; Retry asks again. */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorDialogTest {

    @Test
    public void unreachableServerShowsRetryAndBack() throws Exception {
        DeviceHost host = Stage.start();
        System.setProperty("http.proxyPort", "1");
        host.exec("prop ro.linkin.version 1500000000");
        host.exec("start com.lordara.ota.activity.DownloadActivity");
        assertTrue(await(device, "state=204", 20));
        host.exec("wait 1");
        String screen = host.screen();
        assertTrue(screen, screen.contains("dialog_mes: 网络连接失败，请检查网络"));
        assertTrue(screen.contains("dialog_confirm: 重试"));
        assertTrue(screen.contains("dialog_cancel: 返回"));
        System.setProperty("http.proxyPort", String.valueOf(Stage.port));
        host.network(true);
        host.exec("click dialog_confirm");
        assertTrue(await(Stage.server, "OTA request", 10));
    }
}
