/*
 * RelativeLayout subclass that adds no behaviour; each of its three constructors forwards
 * unchanged, covering creation from code, from XML, and from XML with a default style.
 */
package com.lordara.tvlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The framework's RelativeLayout under the TV layout name.
 */
public class TvRelativeLayout extends RelativeLayout {

    public TvRelativeLayout(Context context) {
        super(context);
    }

    public TvRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
