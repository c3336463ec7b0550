package com.lordara.ota;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.lordara.ota.utils.OtaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationComesFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OtaApplication);
    }
}
