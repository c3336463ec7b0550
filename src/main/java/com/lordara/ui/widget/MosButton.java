/*
 * Button subclass with no added behaviour; its three constructors forward unchanged, so layouts
 * can name it wherever a Button would go.
 */
package com.lordara.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The framework's Button as the maker's widget.
 */
public class MosButton extends Button {

    public MosButton(Context context) {
        super(context);
    }

    public MosButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MosButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
