/*
 * ListView subclass that changes nothing; its constructors forward each set of arguments, so XML
 * layouts and code can create it alike.
 */
package com.lordara.tvlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The framework's ListView under the TV layout name.
 */
public class TvListView extends ListView {

    public TvListView(Context context) {
        super(context);
    }

    public TvListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
