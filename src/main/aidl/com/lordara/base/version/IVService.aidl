package com.lordara.base.version;

import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.listener.ICheckResultListener;
import com.lordara.base.version.listener.IVListener;

interface IVService {
    void check(ICheckResultListener listener, boolean silent);
    void start(IVListener listener, in AppVInfo info);
    void cancel();
    void execute();
    void setVListener(IVListener listener);
}
