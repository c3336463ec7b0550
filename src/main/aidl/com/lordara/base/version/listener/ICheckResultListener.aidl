package com.lordara.base.version.listener;

import com.lordara.base.version.bean.AppVInfo;

interface ICheckResultListener {
    void onStart();
    void onProgress(in AppVInfo info);
    void onYes(in AppVInfo info);
    void onNo();
}
