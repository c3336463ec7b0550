/*
 * Square loading spinner: a frame with a background ring and one image child filling it. During
 * measurement each child is resized to the square and told to rotate. An exact width yields a
 * square as large as the smaller of the width and height sizes. Otherwise the side is a default
 * scaled by LayoutRadio.
 */
package com.lordara.ota.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordara.ota.utils.ViewAnimUtils;
import com.lordara.tvlayout.LayoutRadio;
import com.lordara.tvlayout.TvFrameLayout;
import com.zalnotix.mos.ota.R;

public class MosLoadingBar extends TvFrameLayout{

    /**
     * Side length used whenever the width mode is not EXACTLY.
     */
    private int defaultSize = (int) (200 * LayoutRadio.RADIO_AVERAGE);

    public MosLoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MosLoadingBar(Context context) {
        this(context, null);
    }

    private void initViews(){
        setFocusable(false);
        setClickable(false);
        ImageView iv = new ImageView(getContext());
        iv.setBackgroundResource(R.drawable.bg_progress_loading);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(iv, lp);
        setBackgroundResource(R.drawable.bg_progress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            // For example, EXACTLY 300 wide with a height size of 250 gives a 250x250 square.
            width = height = Math.min(width, height);
        } else if (widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST) {
            width = height = defaultSize;
        }

        width = height = Math.min(width, height);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Children are resized on every measure pass, and ViewAnimUtils.animateRotate is
            // called again each time.
            lp.height = height;
            lp.width = width;
            child.setLayoutParams(lp);
            ViewAnimUtils.animateRotate(child, true);
        }

        // Replaces whatever super.onMeasure measured with the square size.
        setMeasuredDimension(width, height);
    }
}
