package com.lordara.base.version.listener;

interface IVListener {
    void onStart();
    void onProgress(int progress);
    void onStop();
    void onSucceed(String path);
    void onFailed(String msg);
}
