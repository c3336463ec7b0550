package com.zalnotix.mos.ota;

import static com.zalnotix.mos.ota.Stage.await;
import static com.zalnotix.mos.ota.Stage.device;
import static com.zalnotix.mos.ota.Stage.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lordara.ota.activity.FeaturesActivity;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** A new-version screen restored during the forced countdown does not upgrade a second time. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpgradeRestoreTest {

    @Test
    public void screenRestoredDuringTheCountdownUpgradesOnce() throws Exception {
        DeviceHost host = Stage.start(update("1600000000", false, "0", "foreground", "true"));
        host.exec("prop ro.linkin.version 1500000000");
        host.exec("net on");
        assertTrue(await(device, "[device] start FeaturesActivity", 15));
        host.exec("wait 2");
        Bundle state = new Bundle();
        ReflectionHelpers.callInstanceMethod(host.frontActivity(), "onSaveInstanceState",
                ReflectionHelpers.ClassParameter.from(Bundle.class, state));
        // as on a device, the restored screen hears the battery after its onCreate, not within it
        Map<String, Intent> sticky = ReflectionHelpers.getField(
                Shadow.extract(InstrumentationRegistry.getInstrumentation()), "stickyIntents");
        sticky.clear();
        Robolectric.buildActivity(FeaturesActivity.class).setup(state);
        host.battery(100, true);
        host.exec("wait 12");
        int upgrades = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            upgrades += item.msg.contains("RecoveryEvent..UpgradeTask") ? 1 : 0;
        }
        assertEquals(1, upgrades);
    }
}
