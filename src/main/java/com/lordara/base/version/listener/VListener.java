package com.lordara.base.version.listener;

/**
 * Progress of the update download, called on the caller's main thread.
 */
public interface VListener {
    void onStart();

    void onProgress(int progress);

    void onStop();

    void onSucceed(String savePath);

    void onFailed(String msg);
}
