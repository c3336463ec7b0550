/*
 * Turns a positive check result, or the report of an update already running, into a download
 * started through VManager. The PreVListener passed to VManager is created on first use, reused
 * afterwards, and given the latest AppVInfo each time. For urgent versions a VDialog is also shown
 * at once.
 */
package com.lordara.base.version.listener;

import android.app.Activity;

import com.lordara.base.util.AppUtils;
import com.lordara.base.version.VManager;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.widget.VDialog;

import java.lang.ref.WeakReference;

public class PreCheckResultListener implements CheckResultListener {
    private PreVListener mVListener;
    private WeakReference<Activity> mActivity;

    public PreCheckResultListener(Activity activity) {
        this(activity, null);
    }

    public PreCheckResultListener(Activity activity, PreVListener listener) {
        mActivity = new WeakReference<>(activity);
        mVListener = listener;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(AppVInfo info) {
        start(info);
    }

    @Override
    public void onYes(AppVInfo info) {
        start(info);
    }

    @Override
    public void onNo() {

    }

    private void start(AppVInfo info) {
        // update now
        Activity activity = mActivity.get();
        // Nothing happens once the activity has been collected.
        if (activity != null) {
            int thisVersion = AppUtils.getVersionCode(activity);
            mVListener = mVListener == null ? new PreVListener(activity) : mVListener;
            mVListener.setAppVInfo(info);
            VManager.INSTANCE.start(mVListener, info);

            if (info.urgentVersion) {
                // 提示框是否可取消
                boolean cancel = thisVersion > info.minForceUpdateVersion;
                showHint(activity, info, cancel);
            }
        }
    }

    private void showHint(Activity activity, AppVInfo info, boolean cancel) {
        DefaultVListener listener = new DefaultVListener(activity);
        VDialog.create(activity, info, cancel, listener).show();
    }
}
