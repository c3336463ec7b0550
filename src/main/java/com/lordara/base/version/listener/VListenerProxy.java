/*
 * Each IVListener callback wraps its call in an anonymous Runnable, capturing the arguments as
 * final locals, and hands it to post. post queues it on a Handler bound to the context's main
 * looper, which runs the queued calls in the order they were posted.
 */
package com.lordara.base.version.listener;

import android.content.Context;
import android.os.Handler;

/**
 * Carries VService's download progress over the binder to a VListener on the main thread. A null
 * listener drops it.
 */
public class VListenerProxy extends IVListener.Stub {

    private final Handler mHandler;
    private final VListener mListener;

    public VListenerProxy(Context context, VListener listener) {
        // Takes the looper from getMainLooper of the passed context, so the proxy may be built on
        // any thread.
        mHandler = new Handler(context.getMainLooper());
        mListener = listener;
    }

    @Override
    public void onStart() {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onStart();
            }
        });
    }

    @Override
    public void onProgress(final int progress) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onProgress(progress);
            }
        });
    }

    @Override
    public void onStop() {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onStop();
            }
        });
    }

    @Override
    public void onSucceed(final String path) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onSucceed(path);
            }
        });
    }

    @Override
    public void onFailed(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onFailed(msg);
            }
        });
    }

    /**
     * Checking here means no Runnable that would dereference a null listener is ever queued; the
     * field is final, so the check cannot go stale before the Runnable runs.
     */
    private void post(Runnable runnable) {
        if (mListener != null) {
            mHandler.post(runnable);
        }
    }
}
