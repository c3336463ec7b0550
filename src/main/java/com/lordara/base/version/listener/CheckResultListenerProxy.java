/*
 * Receives each version-check callback on a binder thread and reposts it to the main looper of the
 * given context. There the wrapped CheckResultListener runs, in the order the calls reached this
 * stub.
 */
package com.lordara.base.version.listener;

import android.content.Context;
import android.os.Handler;

import com.lordara.base.version.bean.AppVInfo;

/**
 * Carries VService's check results over the binder to a CheckResultListener on the main thread.
 * A null listener drops them.
 */
public class CheckResultListenerProxy extends ICheckResultListener.Stub {

    private final Handler mHandler;
    private final CheckResultListener mListener;

    public CheckResultListenerProxy(Context context, CheckResultListener listener) {
        // getMainLooper ties delivery to the main thread, whichever thread builds the proxy.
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
    public void onProgress(final AppVInfo info) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onProgress(info);
            }
        });
    }

    @Override
    public void onYes(final AppVInfo info) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onYes(info);
            }
        });
    }

    @Override
    public void onNo() {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onNo();
            }
        });
    }

    private void post(Runnable runnable) {
        // The check happens before posting, so with no listener nothing is queued and the captured
        // AppVInfo is not retained.
        if (mListener != null) {
            mHandler.post(runnable);
        }
    }
}
