/*
 * Keeps the application context and one shared MonitorController in static fields. init stores the
 * context and gives the controller a fresh Sampler, which start and stop then drive.
 */
package com.lordara.base.uimonitor;

import android.app.Application;
import android.content.Context;

public class UiMonitor {

    private static final MonitorController instance = new MonitorController();
    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    public static MonitorController init(Application context) {
        appContext = context;
        // init must come before start or stop, because the sampler is null until create runs;
        // calling init again replaces the sampler.
        return instance.create();
    }

    public static void stop() {
        instance.stop();
    }


    public static class MonitorController {

        private Sampler sampler;

        private MonitorController create() {
            sampler = new Sampler();
            return this;
        }

        public void start() {
            sampler.start();
        }

        public void stop() {
            sampler.stop();
        }
    }
}
