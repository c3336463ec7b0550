/*
 * Posts DownloadInfo offers on the app event bus with the installed full and small versions
 * overridden as system properties, then reads the state of the last UPDATE_RESULT broadcast: 200
 * where the offer applies, 204 where it does not. After some refusals the test also checks the
 * versions carried by the CheckVersionEvent the manager posted.
 */
package com.zalnotix.mos.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.event.CheckVersionEvent;
import com.lordara.ota.event.DownloadInfoEvent;
import com.lordara.ota.manager.DownloadInfoManager;
import com.lordara.ota.utils.base.AppEventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

import de.greenrobot.event.Subscribe;

/** The version rules of DownloadInfoManager for full and small packages. */
@RunWith(RobolectricTestRunner.class)
public class VersionRulesTest {

    private Application app;
    private CheckVersionEvent checked;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DownloadInfoManager.init(app);
        // Registering after init lets onEvent receive the CheckVersionEvent posted while an offer
        // is judged.
        AppEventBus.getInstance().register(this);
    }

    @Subscribe
    public void onEvent(CheckVersionEvent event) {
        // Keeps only the newest event; decide resets it to null before each post.
        checked = event;
    }

    @Test
    public void fullAndSmallPackageRules() {
        // full package: the server's version must be greater
        assertEquals(200, decide("100", "", info("101", false, "0")));
        // An equal full version is refused, so the server's version must be strictly greater.
        assertEquals(204, decide("100", "", info("100", false, "0")));
        assertEquals("100", checked.serverVersion);
        // A full-package check leaves the small version unset.
        assertNull(checked.serverSmallVersion);
        assertEquals(204, decide("100", "", info("99", false, "0")));

        // small package: the installed full version at least the server's, the small one greater
        assertEquals(200, decide("100", "1.0", info("100", true, "1.5")));
        // An installed full version above the server's still accepts a small package with a
        // greater small version.
        assertEquals(200, decide("101", "1.0", info("100", true, "1.5")));
        // An equal small version is refused.
        assertEquals(204, decide("100", "1.5", info("100", true, "1.5")));
        assertEquals("1.5", checked.serverSmallVersion);
        // An installed full version below the server's refuses the small package even though its
        // small version is greater.
        assertEquals(204, decide("99", "1.0", info("100", true, "1.5")));
    }

    private static DownloadInfo info(String version, boolean small, String smallVersion) {
        DownloadInfo info = new DownloadInfo();
        info.setVersion(version);
        info.setSmall(small);
        info.setSmallVersion(smallVersion);
        // The download mode, force flag and file id are fixed per version, so only the version
        // fields change the outcome.
        info.setDownloadMode("background");
        info.setForceUpdate("false");
        info.setFileId("f" + version);
        return info;
    }

    /** The UPDATE_RESULT state the manager broadcasts for this installed version and offer. */
    private int decide(String version, String smallVersion, DownloadInfo info) {
        ShadowSystemProperties.override("ro.linkin.version", version);
        ShadowSystemProperties.override("ro.mos.version", smallVersion);
        // Resetting checked keeps an event left by an earlier call from satisfying the asserts
        // that follow.
        checked = null;
        DownloadInfoEvent event = new DownloadInfoEvent();
        event.setInfo(info);
        AppEventBus.getInstance().post(event);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest recorded broadcast is taken as the answer to this post; if nothing has been
        // broadcast, the list is empty and get(-1) throws.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("android.intent.ota.action.UPDATE_RESULT", last.getAction());
        // Returns -1 when the broadcast carries no state extra, which fails any assert against 200
        // or 204.
        return last.getIntExtra("state", -1);
    }
}
