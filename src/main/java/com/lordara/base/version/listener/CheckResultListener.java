package com.lordara.base.version.listener;

import com.lordara.base.version.bean.AppVInfo;

/**
 * Outcome of a version check, called on the caller's main thread.
 */
public interface CheckResultListener {
    void onStart();

    /** a download of this version is already running */
    void onProgress(AppVInfo info);

    /** a newer version is offered */
    void onYes(AppVInfo info);

    /** no newer version */
    void onNo();
}
