/*
 * Subclass of MosTextView that adds no behavior. Each constructor hands its arguments unchanged to
 * the matching superclass constructor.
 */
package com.lordara.ota.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lordara.ui.widget.MosTextView;

public class OtaTextView extends MosTextView {
    public OtaTextView(Context context) {
        super(context);
    }

    public OtaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
