package com.lordara.base.uimonitor;

import android.content.Context;
import android.os.Build;

import com.lordara.base.util.ChannelUtils;

/**
 * One UI block: how long the main thread was held and where.
 */
public class BlockInfo {

    String packageName;
    String version;
    String model;
    long timeCost;
    String stack;

    public static Builder builder() {
        return new Builder();
    }

    public String getVersion() {
        return version;
    }

    public static class Builder {
        private final BlockInfo info = new BlockInfo();

        public Builder timeCost(long timeCost) {
            info.timeCost = timeCost;
            return this;
        }

        public Builder stack(String stack) {
            info.stack = stack;
            return this;
        }

        /**
         * Package and version come from the monitored app; both stay null before UiMonitor.init.
         */
        public BlockInfo build() {
            Context context = UiMonitor.getContext();
            if (context != null) {
                info.packageName = context.getPackageName();
                info.version = ChannelUtils.getAppVersion(context);
            }
            info.model = Build.MODEL;
            return info;
        }
    }
}
