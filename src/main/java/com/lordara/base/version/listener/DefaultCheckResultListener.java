package com.lordara.base.version.listener;

import android.app.Activity;
import android.widget.Toast;

import com.lordara.base.util.AppUtils;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.widget.VDialog;

import java.lang.ref.WeakReference;

/**
 * Manual check: offers the update in a dialog and says so when there is none.
 */
public class DefaultCheckResultListener implements CheckResultListener {

    private final WeakReference<Activity> mActivity;

    public DefaultCheckResultListener(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(AppVInfo info) {
        onYes(info);
    }

    /**
     * The dialog can be closed unless the installed version is at or below the forced one.
     */
    @Override
    public void onYes(AppVInfo info) {
        Activity activity = mActivity.get();
        if (activity != null && !activity.isFinishing()) {
            boolean cancel = AppUtils.getVersionCode(activity) > info.minForceUpdateVersion;
            VDialog.create(activity, info, cancel, new DefaultVListener(activity)).show();
        }
    }

    @Override
    public void onNo() {
        Activity activity = mActivity.get();
        if (activity != null) {
            Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }
}
