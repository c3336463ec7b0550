package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertTrue;

import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.event.ProgressEvent;
import com.lordara.ota.utils.OtaApplication;
import com.lordara.ota.utils.base.AppEventBus;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.TimeZone;

/** The system-update screen, from loading to "already latest", and Back while downloading. */
@RunWith(RobolectricTestRunner.class)
public class SystemUpdateScreenTest {

    @Test
    public void showsVersionThenLatestOrDownloadProgress() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // the tracker cannot be reached, so the download stays under way; its port is held while
        // the stage starts, so that the stage's own server cannot take it
        DeviceHost host;
        try (ServerSocket tracker = new ServerSocket(0)) {
            host = Stage.start(update("1600000000", false, "0", "foreground", "true")
                    .replace("PORT", String.valueOf(tracker.getLocalPort())));
        }
        host.exec("prop ro.linkin.version 1600000000");
        host.network(true);
        host.exec("start com.lordara.ota.activity.DownloadActivity");
        assertTrue(host.screen().contains("tv_current: v2020.09.13.44800"));
        assertTrue(host.screen().contains("正在检查新版本"));
        assertTrue(await(device, "state=204", 10));
        host.exec("wait 1");
        assertTrue(host.screen().contains("当前已是最新版本"));
        assertTrue(host.screen().contains("btn_check: 检查更新"));

        // a forced foreground update whose download is under way shows the ring and the notes;
        // Back then asks about downloading in the background
        host.exec("prop ro.linkin.version 1500000000");
        host.exec("click btn_check");
        assertTrue(await(device, "state=201", 10));
        assertTrue(await(device, "[device] start DownloadService", 10));
        host.exec("wait 2");
        // the download service's progress, as it posts it
        DownloadInfo info = ((OtaApplication) host.app()).init();
        AppEventBus.getInstance().post(new ProgressEvent(40, 100, info, false));
        host.exec("wait 3");
        String screen = host.screen();
        assertTrue(screen, screen.contains("tvProgress: 40%"));
        assertTrue(screen.contains("note one"));
        host.exec("key BACK");
        assertTrue(host.screen().contains("dialog_mes: 升级包将在后台继续下载"));
    }
}
