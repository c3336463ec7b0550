/*
 * TextView that turns off font padding in each of its three constructors, so the setting holds
 * whether the view is built in code or inflated from XML, with or without a default style.
 */
package com.lordara.tvlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView without the font's extra top and bottom padding.
 */
public class NoPaddingTextView extends TextView {

    public NoPaddingTextView(Context context) {
        super(context);
        setIncludeFontPadding(false);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIncludeFontPadding(false);
    }
}
