/*
 * Subclass of MosButton that adds no behavior. Each constructor passes its arguments straight to
 * the matching superclass constructor.
 */
package com.lordara.ota.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lordara.ui.widget.MosButton;

public class OtaButton extends MosButton {
    public OtaButton(Context context) {
        super(context);
    }

    public OtaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
