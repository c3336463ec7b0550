/*
 * Shows download progress as a small view in the bottom-right corner, laid over the activity when
 * isCancel is set and over mDialog otherwise. The view is removed when the download stops, fails
 * or succeeds, and the package is installed on success. The activity is held weakly so a long
 * download does not keep it alive.
 */
package com.lordara.base.version.listener;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lordara.base.util.AppUtils;
import com.lordara.base.version.widget.VDialog;
import com.lordara.base.version.widget.VProgressView;

import java.lang.ref.WeakReference;

public class DefaultVListener implements VListener {

    private final WeakReference<Activity> mActivity;
    private final VProgressView mProgressView;
    private VDialog mDialog;
    private boolean isCancel;

    public DefaultVListener(Activity activity) {
        mActivity = new WeakReference<>(activity);
        mProgressView = new VProgressView(activity);
    }

    @Override
    public void onStart() {
        // Removing first keeps onStart repeatable, since adding a view that still has a parent
        // throws IllegalStateException.
        removeProgressView();
        // Sizes and margins are raw pixel values, giving an 80 by 80 view placed 48 pixels from
        // the right and bottom edges.
        int height = 80;
        int margin = 48;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height, height);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.bottomMargin = margin;
        params.rightMargin = margin;

        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) return;

        // With isCancel false and no dialog set, the view is not shown at all, though progress
        // updates still reach it.
        if (isCancel) {
            activity.addContentView(mProgressView, params);
        } else if (mDialog != null) {
            mDialog.addContentView(mProgressView, params);
        }
    }

    @Override
    public void onProgress(int progress) {
        mProgressView.updateProgress(progress);
    }

    @Override
    public void onStop() {
        removeProgressView();
    }

    @Override
    public void onSucceed(String path) {
        // The view is detached before installing. Its context is used because the view is held
        // strongly, unlike the activity.
        removeProgressView();
        //进行安装
        AppUtils.installApk(mProgressView.getContext(), path);
    }

    @Override
    public void onFailed(String msg) {
        removeProgressView();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public DefaultVListener setDialog(VDialog dialog) {
        mDialog = dialog;
        return this;
    }

    public DefaultVListener setCancel(boolean cancel) {
        isCancel = cancel;
        return this;
    }

    private void removeProgressView() {
        ViewGroup parent = (ViewGroup) mProgressView.getParent();
        if (parent != null) {
            parent.removeView(mProgressView);
        }
    }
}
