/*
 * Drives version checks, downloads, listener registration and cancellation through the bound
 * VService. Each operation wraps its remote call in a Runnable. If the service is already bound,
 * the Runnable runs at once; otherwise it is queued in mRunnableList and a bind is requested, and
 * onServiceConnected later runs the queue in order and clears it. init must be called first,
 * because every operation except the skip-focus accessors does nothing while mContext is null.
 * init also reports a finished upgrade in the background.
 */
package com.lordara.base.version;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lordara.base.app.BaseApplication;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.util.AppUtils;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.listener.CheckResultListener;
import com.lordara.base.version.listener.CheckResultListenerProxy;
import com.lordara.base.version.listener.DefaultCheckResultListener;
import com.lordara.base.version.listener.PreCheckResultListener;
import com.lordara.base.version.listener.VListener;
import com.lordara.base.version.listener.VListenerProxy;
import com.lordara.base.version.udp.VersionReporter;
import com.lordara.base.version.udp.event.UpdateSuccess;
import com.lordara.base.version.utils.PathUtils;
import com.lordara.base.version.utils.VHost;
import com.lordara.base.version.utils.Version;

import java.io.File;
import java.util.ArrayList;

public enum VManager {

    INSTANCE;

    private static final String TAG = VManager.class.getSimpleName();

    private volatile Context mContext;
    private volatile boolean mIsBound;
    private volatile boolean mIsSkipFocus;
    private volatile IVService mService;
    /**
     * Android delivers these callbacks on the main thread. On disconnect the service reference is
     * cleared, so the next operation queues its work and binds again.
     */
    private volatile ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.log(TAG, "VService connected.");
            mService = IVService.Stub.asInterface(service);
            mIsBound = true;

            for (Runnable r : mRunnableList) {
                r.run();
            }
            // Clearing the queue after the loop stops any queued call from running a second time
            // on a later reconnect.
            mRunnableList.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Logger.log(TAG, "VService disconnected.");
            mService = null;
            mIsBound = false;
        }
    };
    private volatile ArrayList<Runnable> mRunnableList = new ArrayList<>();

    public VManager init(Context context) {
        // Only the application context is kept, so the singleton never holds on to an Activity
        // passed in by a caller.
        mContext = context.getApplicationContext();

        // 初始化区分常规版 and 定制版 逻辑
        VHost.init(mContext);

        // 从 UDP 上报升级成功事件
        BaseApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the shared executor, so init returns without waiting for the
                // report.
                reportUpdateSuccess(mContext);
            }
        });
        return this;
    }

    public synchronized void setUDPPostfixHost(String host) {
        VersionReporter.INSTANCE.init(host);
    }

    // 升级成功的上报逻辑
    private synchronized void reportUpdateSuccess(Context context) {
        int oldVC = Version.readOld(context);
        int newVC = AppUtils.getVersionCode(context);
        // Only an increase counts. For example, a stored old code of 41 and an installed code of
        // 42 sends UpdateSuccess and stores 42, so the next run sends nothing. An equal or lower
        // code also sends nothing.
        if (newVC > oldVC) {
            UpdateSuccess event = new UpdateSuccess();
            VersionReporter.INSTANCE.report(context, event, oldVC, newVC);
            Version.saveOld(context, newVC);
        }
    }

    private synchronized boolean bindService() {
        Logger.log(TAG, "try bind vservice");
        // The service is started before it is bound, so it keeps running after unbindService. isV
        // is false here, whereas execute passes true and never binds.
        Intent intent = new Intent(mContext, VService.class);
        intent.putExtra("isV", false);
        mContext.startService(intent);
        return mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private synchronized void unbindService() {
        // This guard avoids unbinding a connection that is not bound, which Android rejects with
        // an exception.
        if (mIsBound) {
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
    }

    public synchronized void cancel() {
        if (mContext != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        mService.cancel();
                        // The binding is dropped only after a successful remote cancel; if that
                        // call throws, the binding stays.
                        unbindService();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
            if (mService != null && mIsBound) {
                r.run();
            } else {
                mRunnableList.add(r);
                // Only cancel wraps bindService in a try, so a bind failure here is printed
                // instead of reaching the caller.
                try {
                    bindService();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
    }

    public synchronized void check(final CheckResultListener crl) {
        if (mContext != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The caller's listener is wrapped in CheckResultListenerProxy with the
                        // application context before it is handed to the service.
                        mService.check(new CheckResultListenerProxy(mContext, crl), false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
            if (mService != null && mIsBound) {
                r.run();
            } else {
                mRunnableList.add(r);
                bindService();
            }
        }
    }

    // 供外部 Activity 调用, 走自动检测流程
    public void check(Activity activity) {
        // The automatic and manual checks differ only in the listener they pass to check.
        check(new PreCheckResultListener(activity));
    }

    // 供外部 Activity 调用, 走手动检测流程
    public synchronized void manualCheck(Activity activity) {
        check(new DefaultCheckResultListener(activity));
    }

    /**
     * This value is only stored here for other code to read; volatile makes a value set on one
     * thread visible to others.
     */
    public boolean isSkipFocus() {
        return mIsSkipFocus;
    }

    public void setSkipFocus(boolean isSkipFocus) {
        mIsSkipFocus = isSkipFocus;
    }

    public synchronized void start(final VListener ul, final AppVInfo info) {
        if (mContext != null && info != null) {

            // 如果已经下载过新版apk，直接回调成功，避免触发重复下载
            File apk = PathUtils.ifUpdateDownloaded(mContext, info);
            // An apk that was already downloaded short-circuits the call: the listener gets
            // onStart and then onSucceed with the file path, and the service is not used. With a
            // null listener nothing happens. A null info makes the whole call a no-op.
            if (apk != null) {
                if (ul != null) {
                    ul.onStart();
                    ul.onSucceed(apk.getAbsolutePath());
                }
            } else {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mService.start(new VListenerProxy(mContext, ul), info);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                };

                if (mService != null && mIsBound) {
                    r.run();
                } else {
                    mRunnableList.add(r);
                    bindService();
                }
            }
        }
    }

    public synchronized void execute() {
        if (mContext != null) {
            Intent intent = new Intent(mContext, VService.class);
            // This only starts the service with isV set to true; no binding and no queued work are
            // involved.
            intent.putExtra("isV", true);
            mContext.startService(intent);
        }
    }

    public synchronized void setVListener(final VListener ul) {
        if (mContext != null) {
            Logger.log(TAG, "setVListener invoked, ul = " + ul + ", service = " + mService);
            // Registration also goes through the queue, so a listener set before the bind
            // completes is delivered once the connection is up.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        mService.setVListener(new VListenerProxy(mContext, ul));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
            if (mService != null && mIsBound) {
                r.run();
            } else {
                mRunnableList.add(r);
                bindService();
            }
        }
    }
}
