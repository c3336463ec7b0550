package com.lordara.base.version.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.lordara.base.debug.logger.Logger;

/**
 * Ends this process after a delay, once VService has nothing left to do.
 */
public class Killer {

    public static void killSelfDelayed(long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log("Killer", "kill process " + Process.myPid());
                Process.killProcess(Process.myPid());
            }
        }, delayMillis);
    }
}
