/*
 * List view that scrolls itself down by a small step at a fixed interval on the main thread. Each
 * time the last row sits flush with the bottom edge, it jumps back to the top three seconds later.
 * A global layout listener keeps the view height that the bottom check needs. startAutoScroll
 * begins the loop, and detaching from the window ends it by dropping the handler.
 */
package com.lordara.ota.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.lordara.tvlayout.TvListView;

public class AutoScrollListView extends TvListView implements AbsListView.OnScrollListener, Runnable {

    private static final String TAG = AutoScrollListView.class.getSimpleName();

    /**
     * Refreshed on every layout pass. It stays 0 until the first layout, so the bottom check in
     * onScroll cannot match before then.
     */
    private int viewHeight;
    private int scrollDistance = 2; //滚动distance
    private int scrollInterval = 80; //滚动间隔时间
    Handler resumeHandler = null;
    Runnable resumeRunnable = null;
    private Handler scrollHandler = new Handler(Looper.getMainLooper());
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewHeight = getHeight();
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public AutoScrollListView(Context context){
        this(context, null);
    }

    @Override
    public void run() {
        // Once onDetachedFromWindow has set the handler to null, the loop stops here. The
        // smooth-scroll duration equals the repost delay, so each step finishes as the next one
        // starts.
        if (scrollHandler != null) {
            smoothScrollBy(scrollDistance, scrollInterval);
            scrollHandler.postDelayed(this, scrollInterval);
        }
    }

    /**
     * 开始自动滚动列表
     * @param distance 每次滚动的距离
     * @param interval 每次滚动的间隔
     */
    public void startAutoScroll(int distance, int interval) {
        scrollDistance = distance;
        scrollInterval = interval;
        // Clears a start still queued on the view as well as any step pending on the handler, so
        // repeated calls leave a single loop running.
        removeCallbacks(this);
        if (scrollHandler != null) {
            scrollHandler.removeCallbacks(this);
        }
        // The first step goes through the view's own queue, and every later step is reposted on
        // scrollHandler.
        post(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollHandler != null) {
            // A null token removes every pending step at once.
            scrollHandler.removeCallbacksAndMessages(null);
            scrollHandler = null;
        }
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        layoutListener = null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Holds only when the adapter's last item is visible. For example, first 10 plus 5 visible
        // equals a total of 15.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            View lasView = view.getChildAt(view.getChildCount() - 1);
            if (lasView != null) {
                if (lasView != null) {
                    // The match must be exact to the pixel: the last row's bottom plus the bottom
                    // padding must equal the view height.
                    if (lasView.getBottom() + getPaddingBottom() == viewHeight) {
                        // The handler and task are created once and reused. Each qualifying
                        // onScroll call queues another delayed reset.
                        if (resumeHandler == null || resumeRunnable == null) {
                            resumeHandler = new Handler();
                            resumeRunnable = new ResumeTask();
                        }
                        resumeHandler.postDelayed(resumeRunnable, 3000);
                    }
                }
            }
        }
    }

    /**
     * Moves the selection to the first item after any header. The auto-scroll loop, still running,
     * then starts down the list again.
     */
    class ResumeTask implements Runnable {
        public void run() {
            // 回到列表顶部
            setSelectionAfterHeaderView();
        }
    }
}
