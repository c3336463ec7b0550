/*
 * Application base that initializes logging, crash handling, networking, layout scaling, P2P and
 * download reporting in every process. Only in the main process, where the process name equals the
 * package name, does it register for Activity lifecycle callbacks, create the UUID, start event
 * reporting, version management and the optional UI monitor, and then call onAppInit. The
 * lifecycle callbacks require every Activity to extend a base class and they track foreground
 * state. A pause schedules backgroundChecker 200 ms later, and a resume before then cancels it.
 */
package com.lordara.base.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lordara.base.debug.CrashHandler;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.ndownload.report.DownloadReporter;
import com.lordara.base.nhttp.volley.VolleyHelper;
import com.lordara.base.uimonitor.UiMonitor;
import com.lordara.base.util.AndroidUtils;
import com.lordara.base.util.ProcessUtils;
import com.lordara.base.version.VManager;
import com.lordara.tvlayout.LayoutRadio;
import com.zalnotix.base.reporter.EventReporter;
import com.zalnotix.p2p.P2PManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <h3>BaseApplication.java</h3>
 * <p/>
 * 基础Application<br/>
 * 1. 监听Activity生命周期
 * <p/>
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /** 单例 */
    private static BaseApplication instance;

    /** 线程池 */
    private final static ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Activity销毁时发送的消息
     */
    private static final int MSG_ONDESTROY_INTERVAL = 256;

    /**
     * Set in init before the lifecycle callbacks are registered, so the callbacks always find it
     * non-null.
     */
    private Handler handler;
    /**
     * Decided once in init; it gates both starting the UI monitor in the main process and stopping
     * it in onTerminate.
     */
    private boolean enableMonitor;
    /**
     * Set by each Activity pause and cleared by each resume; backgroundChecker reads it 200 ms
     * after a pause.
     */
    private boolean isPause;
    private boolean isAlive;
    /**
     * Example: a resume sets isAlive to true, and a later pause sets isPause to true; if no resume
     * follows within 200 ms, this run sets isAlive to false and logs background. The else branch
     * runs when isPause is false or isAlive is already false, and it sets isAlive to true.
     */
    private Runnable backgroundChecker = new Runnable() {
        @Override
        public void run() {
            if (isAlive && isPause) {
                // 暂停后没有界面恢复，应用已进入后台
                isAlive = false;
                Logger.log("BaseApplication", "App went background");
            } else {
                isAlive = true;
                Logger.log("BaseApplication", "App still foreground");
            }
        }
    };

    /**
     * Holds the application only through a WeakReference; handleMessage has an empty body, so the
     * message sent from onActivityDestroyed is received and dropped.
     */
    private static final class ActivityHandler extends Handler {

        private WeakReference<BaseApplication> appRef;

        public ActivityHandler(BaseApplication app) {
            appRef = new WeakReference<>(app);
        }

        /**
         * 当Activity调用到OnDestroy()时调用
         *
         * @param msg 消息
         */
        @Override
        public void handleMessage(Message msg) {
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {
        // Set first so that getInstance works for everything init calls after it.
        instance = this;
        handler = new ActivityHandler(this);
        enableMonitor = AndroidUtils.isBuildNumberValid(this);
        // 初始化日志
        Logger.init(this);

        // 异常日志记录
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.INSTANCE);

        // 获取当前进程名称，与应用包名比较，以区分主进程或其他进程
        String curProcessName = ProcessUtils.getProcessName(this);
        // A null process name does not equal the package name, so a process whose name cannot be
        // read is treated as a secondary process.
        boolean isAppProcess = TextUtils.equals(getPackageName(), curProcessName);

        /**初始化网络框架**/
        VolleyHelper.INSTANCE.init(instance);
        /**初始化界面UI自适应**/
        LayoutRadio.initRadio(instance, 1920, 1080);

        // P2P is initialized before DownloadReporter because DownloadReporter is given the version
        // read from P2PManager.
        P2PManager.INSTANCE.init(this);
        // 下载监听
        DownloadReporter.INSTANCE.init(this, P2PManager.INSTANCE.getVersion());
        // Everything in this block is main-process only, and onAppInit runs last, so a subclass
        // can rely on all base services being initialized.
        if (isAppProcess) {
            // The base-class check and foreground tracking exist only in the main process, because
            // only here are the callbacks registered.
            registerActivityLifecycleCallbacks(this);
            // 初始化UUID
            UuidProvider.getUuid(this);
            // 启动EventReporter
            EventReporter.INSTANCE.init(this);
            // 初始化VManager
            if (shouldInitVManager()) {
                // A subclass that overrides shouldInitVManager to return false must make this call
                // itself.
                VManager.INSTANCE.init(this);
            }
            // 启用界面监视器
            if (enableMonitor) {
                UiMonitor.MonitorController uiMonitor = UiMonitor.init(this);
                uiMonitor.start();
            }
            // 回调到继承的子类，使子类实现初始化操作
            onAppInit();
        }
    }

    /**
     * 使用全局线程池
     * @return 全局线程池
     */
    public static ExecutorService getExecutor() {
        // One cached thread pool shared by the whole process; it grows with demand and is not shut
        // down here.
        return threadPool;
    }

    /**
     * 默认为 true
     *
     * 若 false 则子类需自行处理 {@link VManager} 的初始化
     *
     * @return 是否由基础Application初始化VManager
     */
    public boolean shouldInitVManager() {
        return true;
    }

    @Override
    public void onTerminate() {
        // 停止监控
        if (enableMonitor) {
            UiMonitor.stop();
        }
        super.onTerminate();
    }

    public static BaseApplication getInstance() {
        // Throws until onCreate has run init, instead of returning null.
        if (instance == null) {
            throw new IllegalStateException("Application is not created.");
        }
        return instance;
    }

    /**
     * 应用程序初始化，在Application的onCreate方法中调用
     * 如果需要在进行应用程序初始化，可以继承该方法
     */
    protected void onAppInit() {}

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.log("BaseApplication", activity.getLocalClassName() + ".onActivityCreated() invoked.");
        // Creation of any Activity that extends neither base class fails with ClassCastException,
        // including an Activity from a library.
        if (!(activity instanceof BaseActivity || activity instanceof BaseFragmentActivity)) {
            throw new ClassCastException("This Activity is not extends " +
                    "com.lordara.base.app.BaseActivity and " +
                    "com.lordara.base.app.BaseFragmentActivity.");
        }

        // Initializes P2P again on Activity creation if P2PManager reports that it is not
        // initialized.
        if (!P2PManager.INSTANCE.isInit()) {
            P2PManager.INSTANCE.init(this);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A resume within 200 ms of a pause, as when one Activity replaces another, cancels the
        // pending check so the app stays in the foreground.
        isPause = false;
        isAlive = true;

        if (backgroundChecker != null) {
            handler.removeCallbacks(backgroundChecker);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onLeaveForeground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.log("BaseApplication", activity.getLocalClassName() + ".onActivityDestroyed() invoked.");
        // Sends what = 256 with a 2000 ms delay to ActivityHandler, whose handleMessage does
        // nothing with it.
        handler.sendEmptyMessageDelayed(MSG_ONDESTROY_INTERVAL, 2 * 1000);
    }

    private void onLeaveForeground() {
        isPause = true;
        // Cancel then send the delay work
        if (backgroundChecker != null) {
            // Removing first keeps at most one check pending, so the 200 ms always counts from the
            // latest pause.
            handler.removeCallbacks(backgroundChecker);
        }
        handler.postDelayed(backgroundChecker, 200);
    }
}
