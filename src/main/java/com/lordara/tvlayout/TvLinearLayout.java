/*
 * LinearLayout subclass with no behaviour of its own; its three constructors forward to the
 * framework's, so building it in code and inflating it from XML both work.
 */
package com.lordara.tvlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The framework's LinearLayout under the TV layout name.
 */
public class TvLinearLayout extends LinearLayout {

    public TvLinearLayout(Context context) {
        super(context);
    }

    public TvLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
