/*
 * Stand-in for the analytics SDK's MobclickAgent, which no registry serves: each call is logged.
 */
package com.umeng.analytics;

import android.content.Context;

import com.lordara.base.debug.logger.Logger;

public class MobclickAgent {

    private static final String TAG = "Analytics";

    public enum EScenarioType {
        E_UM_ANALYTICS_OEM
    }

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this(context, appKey, channel, null);
        }

        public UMAnalyticsConfig(Context context, String appKey, String channel, EScenarioType type) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    /**
     * Only records the channel and logs it; unlike the SDK, nothing is collected or uploaded.
     */
    public static void startWithConfigure(UMAnalyticsConfig config) {
        AnalyticsConfig.channel = config.channel;
        Logger.log(TAG, "startWithConfigure key=" + config.appKey + " channel=" + config.channel);
    }

    public static void onResume(Context context) {
        Logger.log(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Logger.log(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void setSessionContinueMillis(long millis) {
        Logger.log(TAG, "setSessionContinueMillis " + millis);
    }

    public static void setDebugMode(boolean debug) {
        Logger.log(TAG, "setDebugMode " + debug);
    }
}
