package com.zalnotix.mos.ota;

import static org.junit.Assert.assertEquals;

import com.lordara.ota.utils.CustomUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** CustomUtils.formatVersionDate: "v" + the date of the version's seconds + seconds since midnight. */
@RunWith(RobolectricTestRunner.class)
public class FormatVersionTest {

    @Test
    public void versionSecondsBecomeDateAndSecondsOfDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("v2017.07.14.9600", CustomUtils.formatVersionDate("1500000000"));
        assertEquals("v1970.01.01.0", CustomUtils.formatVersionDate("0"));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        assertEquals("v2017.07.14.38400", CustomUtils.formatVersionDate("1500000000"));
        assertEquals("", CustomUtils.formatVersionDate("v1"));
    }
}
