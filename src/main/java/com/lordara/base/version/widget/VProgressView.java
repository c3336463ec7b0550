/*
 * TextView that shows a whole-number percentage in centred white text on a coloured background,
 * starting at 0%; updateProgress only changes the text and does not clamp the value.
 */
package com.lordara.base.version.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Round badge showing the update download's percentage.
 */
public class VProgressView extends TextView {

    public VProgressView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#CC1E88E5"));
        updateProgress(0);
    }

    public void updateProgress(int progress) {
        setText(progress + "%");
    }
}
