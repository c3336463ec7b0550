/*
 * Scroll view whose height spec never exceeds a limit. The limit comes from the
 * MaxHeightScrollView styleable and defaults to 30 pixels. onMeasure rewrites only the height spec
 * and then lets the normal ScrollView measurement run.
 */
package com.lordara.ota.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.lordara.ota.R;

public class MaxHeightScrollView extends ScrollView {

    /**
     * Kept in pixels and used as the cap until an XML value replaces it.
     */
    private float maxHeight = 30;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);

    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);

    }

    /**
     * 读取自定义属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.MaxHeightScrollView);
        final int size = attributes.getIndexCount();
        for (int i = 0; i < size; i++) {
            int attr = attributes.getIndex(i);
            // Index 0 of the styleable array is the first attribute declared for
            // MaxHeightScrollView.
            if (attr == 0) {
                // getDimension converts dp or sp values to pixels.
                maxHeight = attributes.getDimension(attr, 30);
            }
        }
        attributes.recycle();
    }

    /**
     * Caps the height size at maxHeight in every mode, keeping the mode. For example, AT_MOST 500
     * with maxHeight 300 becomes AT_MOST 300. UNSPECIFIED becomes AT_MOST maxHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            if (height > maxHeight) {
                // The cast drops the fraction, so a 300.7 px limit caps at 300.
                height = (int) maxHeight;
            }
        }
        if (mode == MeasureSpec.UNSPECIFIED) {
            height = (int) maxHeight;
        }
        if (mode == MeasureSpec.AT_MOST) {
            if (height > maxHeight) {
                height = (int) maxHeight;
            }
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                mode == MeasureSpec.UNSPECIFIED ? MeasureSpec.AT_MOST : mode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
