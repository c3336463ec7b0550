/*
 * FrameLayout subclass that adds no behaviour; its three constructors pass their arguments
 * straight through, so it can be built in code or inflated from XML.
 */
package com.lordara.tvlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The framework's FrameLayout under the TV layout name.
 */
public class TvFrameLayout extends FrameLayout {

    public TvFrameLayout(Context context) {
        super(context);
    }

    public TvFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
