/*
 * Singleton holding one VDResult: init replaces it, add appends a message and logs it, and toJson
 * serialises it, each under the instance lock.
 */
package com.lordara.base.version.vdserver;

import android.content.Context;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.util.JsonUtils;

/**
 * 版本流程调试信息：每次检测更新重新开始记录
 */
public enum VDRespManager {
    INSTANCE;

    private VDResult mResult = new VDResult();

    /**
     * Messages added before init go into the starting record, whose packageName stays null.
     */
    public synchronized void init(Context context) {
        mResult = new VDResult();
        mResult.packageName = context.getPackageName();
    }

    public synchronized void add(VDResult.VDInfo info) {
        mResult.infos.add(info);
        Logger.debug("VDRespManager", info.msg);
    }

    synchronized String toJson() {
        return JsonUtils.toJson(mResult);
    }
}
