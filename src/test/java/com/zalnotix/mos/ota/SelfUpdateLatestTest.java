/*
 * Checks the self-update check when the installed app is already at the served version. The test
 * raises the installed versionCode to 41300, the version Stage writes to versions.json. It then
 * runs the check with a listener that records each callback name. It waits for the "NO UPDATE"
 * broadcast and expects exactly start, then no.
 */
package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lordara.base.version.VManager;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.listener.CheckResultListener;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** With no newer app the check says "NO UPDATE" and calls onNo. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateLatestTest {

    @Test
    public void noNewerVersionCallsOnNo() throws Exception {
        DeviceHost host = Stage.start();
        // Raises the installed versionCode to 41300, equal to the versions.json entry Stage
        // writes, so nothing newer is offered.
        shadowOf(host.app().getPackageManager()).getInternalMutablePackageInfo(host.app().getPackageName()).versionCode = 41300;
        final List<String> calls = new ArrayList<>();
        // Callbacks are recorded in order, so the final check also proves progress and yes never
        // ran.
        VManager.INSTANCE.init(host.app()).check(new CheckResultListener() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onProgress(AppVInfo info) {
                calls.add("progress");
            }

            @Override
            public void onYes(AppVInfo info) {
                calls.add("yes");
            }

            @Override
            public void onNo() {
                calls.add("no");
            }
        });
        assertTrue(await(device, "broadcast com.lordara.base.ACTION_V_VERSION version=NO UPDATE", 10));
        // One more second lets any callback that comes after the broadcast arrive before the list
        // is read.
        host.exec("wait 1");
        assertEquals("[start, no]", calls.toString());
    }
}
