package com.lordara.tvlayout;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The real screen size and its ratio to the size a layout was designed for.
 */
public class LayoutRadio {

    public static int REAL_WIDTH = 1920;
    public static int REAL_HEIGHT = 1080;
    /** mean of the width and height ratios */
    public static float RADIO_AVERAGE = 1f;

    /**
     * For example, a 1280x720 screen with a 1920x1080 design gives an average ratio of 2/3.
     */
    public static void initRadio(Context context, int designWidth, int designHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        REAL_WIDTH = metrics.widthPixels;
        REAL_HEIGHT = metrics.heightPixels;
        RADIO_AVERAGE = (REAL_WIDTH / (float) designWidth + REAL_HEIGHT / (float) designHeight) / 2;
    }
}
