/*
 * Receives download events for an update. Start, progress, stop and failure are only logged, while
 * success decides how the package is offered. That decision reads mInfo, which must be set through
 * the constructor or setAppVInfo before onSucceed runs.
 */
package com.lordara.base.version.listener;

import android.app.Activity;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.util.AppUtils;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.widget.VDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class PreVListener implements VListener {
    private static final String TAG = PreVListener.class.getSimpleName();

    private AppVInfo mInfo;
    private WeakReference<Activity> mActivity;

    public PreVListener(Activity activity) {
        this(activity, null);
    }

    public PreVListener(Activity activity, AppVInfo info) {
        mActivity = new WeakReference<>(activity);
        mInfo = info;
    }

    public void setAppVInfo(AppVInfo info) {
        mInfo = info;
    }

    @Override
    public void onStart() {
        Activity activity = mActivity.get();
        if (activity != null) {
            Logger.log(TAG, "start to download " + activity.getPackageName() + "'s update-apk");
        }
    }

    @Override
    public void onProgress(int progress) {
        Activity activity = mActivity.get();
        if (activity != null) {
            Logger.log(TAG, activity.getPackageName() + "'s update-apk download progress = " + progress);
        }
    }

    @Override
    public void onStop() {
        Activity activity = mActivity.get();
        if (activity != null) {
            Logger.log(TAG, "stop listening to download " + activity.getPackageName() + "'s update-apk");
        }
    }

    @Override
    public void onSucceed(String savePath) {
        // ---------- 此处的安装顺序很重要 ----------
        Activity activity = mActivity.get();
        // When the activity is gone, the success is dropped without installing or prompting.
        if (activity != null) {
            int thisVersion = AppUtils.getVersionCode(activity);
            // The branches are checked in order and at most one applies. With installed 10,
            // minForceUpdateVersion 8 and minUpdateVersion 12, the first version test fails and
            // the second shows a closable dialog. Installed 13 shows nothing.
            if (mInfo.urgentVersion) {
                // 首先判断是不是紧急更新,紧急更新就进行强制更新,不弹框 ; 这个判断比下面的判断优先级更高
                AppUtils.installApk(activity, savePath);
            } else if (thisVersion <= mInfo.minForceUpdateVersion) {
                // 其次判断是否能够强制更新this-app, 不可关闭的弹框
                showHint(activity, mInfo, false, new File(savePath));
            } else if (thisVersion <= mInfo.minUpdateVersion) {
                // 再者判断是否能够提示更新this-app; 可关闭的弹框
                showHint(activity, mInfo, true, new File(savePath));
            }
        }
    }

    @Override
    public void onFailed(String msg) {
        Activity activity = mActivity.get();
        if (activity != null) {
            Logger.log(TAG, "fail to download " + activity.getPackageName() + "'s update-apk");
        }
    }

    /**
     * The dialog is given the downloaded file along with the version info and the closable flag.
     */
    public void showHint(Activity activity, AppVInfo info, boolean cancel, File apk) {
        VDialog.create(activity, info, cancel, apk).show();
    }
}
