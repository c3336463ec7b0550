package com.lordara.base.util;

import com.zalnotix.p2p.util.HwInfoUtils;

public class RegionUtils {

    /**
     * Overseas firmware reports ro.linkin.os as livetv or overseas_android.
     */
    public static boolean isOverseas() {
        return HwInfoUtils.isOversea();
    }
}
