/*
 * Adds no behaviour to TextView: each of the three constructors passes its arguments unchanged to
 * the matching framework constructor, so code and XML inflation with attributes or a default style
 * work as usual.
 */
package com.lordara.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The framework's TextView as the maker's widget.
 */
public class MosTextView extends TextView {

    public MosTextView(Context context) {
        super(context);
    }

    public MosTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MosTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
