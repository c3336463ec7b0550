/*
 * Holds start and end uptimes in one enum instance; diffTime would log their gap in seconds, but
 * the fixed code 41200 ends in "00", so nothing is logged.
 */
package com.lordara.ota.utils;

import android.util.Log;

public enum TestConstant {
    INSTANCE;

    private static final String TAG = "#TestConstans";

    public long startTime;
    public long endTime;

    public void diffTime() {
        if (isShowLog()) {
            Log.e(TAG, "versionCode: " + 41200 + " - diffTime: " + (endTime - startTime) / 1000f + "s");
        }
    }

    private boolean isShowLog() {
        if (String.valueOf(41200).endsWith("00")) {
            return false;
        }
        return true;
    }
}
