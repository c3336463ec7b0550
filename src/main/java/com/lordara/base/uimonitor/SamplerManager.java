/*
 * Samples the main thread's stack in the background and, on a block event, logs the captured stack
 * together with the package, version, model, time cost and reason. startDump and stopDump start
 * and stop the one sampler. notifyBlockEvent posts the logging to the Dispatcher handler and reads
 * whatever stack the sampler holds at that moment.
 */
package com.lordara.base.uimonitor;

import android.os.Looper;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.util.StringUtils;

public enum SamplerManager {
    INSTANCE;

    private ThreadStackSampler threadStackSampler = null;

    SamplerManager() {
        // The sampler is created once, when the enum constant is first used, and it watches the
        // thread of the main looper.
        threadStackSampler = new ThreadStackSampler(Looper.getMainLooper().getThread(), 0L);
    }

    public void notifyBlockEvent(final long timeCost, final String packName, final int reason) {
        Dispatcher.getHandler().post(new Runnable() {
            @Override
            public void run() {
                String stack = threadStackSampler.getStack();
                // Nothing is logged when no stack has been captured yet, or when the built
                // BlockInfo has an empty version.
                if (!StringUtils.isEmpty(stack)) {
                    BlockInfo blockInfo = BlockInfo.builder().timeCost(timeCost).stack(stack).build();
                    if (!TextUtils.isEmpty(blockInfo.getVersion())) {
                        Logger.log("block", "[package : " + packName + "]"
                                + "[version : " + blockInfo.version + "]"
                                + "[model : " + blockInfo.model + "]"
                                + "[timeCost : " + blockInfo.timeCost + "]"
                                + "[stack : " + blockInfo.stack + "]"
                                + "[reason : " + reason + "]");
                    }
                }
            }
        });
    }

    public void startDump() {
        if (null != threadStackSampler) {
            threadStackSampler.start();
        }
    }

    public void stopDump() {
        if (null != threadStackSampler) {
            threadStackSampler.stop();
        }
    }
}
