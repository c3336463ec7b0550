/*
 * Bound and started service that checks for a newer app version, downloads the update package and
 * passes the result to listeners. All state lives in the binder stub. check either reports an
 * update already in progress or sends a VCheckRequest, and start launches one download through
 * DownloadScheduler. Download callbacks are posted to mHandler, so progress, success and failure
 * reach the current IVListener and a status broadcast through one queue. setVListener swaps the
 * single listener that receives those events, and a start command carrying the isV extra runs the
 * same flow silently, installing the package on success.
 */
package com.lordara.base.version;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.ndownload.DownloadListener;
import com.lordara.base.ndownload.DownloadScheduler;
import com.lordara.base.ndownload.DownloadTask;
import com.lordara.base.ndownload.error.StorageError;
import com.lordara.base.util.AppUtils;
import com.lordara.base.version.bean.AppInfo;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.listener.ICheckResultListener;
import com.lordara.base.version.listener.IVListener;
import com.lordara.base.version.udp.VersionReporter;
import com.lordara.base.version.udp.event.DownloadFail;
import com.lordara.base.version.udp.event.DownloadStart;
import com.lordara.base.version.udp.event.DownloadSuccess;
import com.lordara.base.version.utils.Killer;
import com.lordara.base.version.utils.PathUtils;
import com.lordara.base.version.vdserver.VDRespManager;
import com.lordara.base.version.vdserver.VDResult;

import java.io.File;

public class VService extends Service {
    private static final String TAG = VService.class.getSimpleName();

    /**
     * Created when the service is constructed, so it uses that thread's looper. Every download
     * callback is re-posted here, so listener calls and state changes run in this handler's order
     * rather than on the download's threads.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the single update session. isUpdating guards against a second download, mAppVInfo
     * holds the version being downloaded, mProgress the highest percentage seen, mTask the current
     * download and mVListener the one listener told about it. The fields are volatile because
     * binder calls arrive on binder threads while the posted tasks run on mHandler's thread.
     */
    private final IVService.Stub mBinder = new IVService.Stub() {
        private volatile boolean isUpdating;
        private volatile AppVInfo mAppVInfo;
        private volatile IVListener mVListener;
        private volatile int mProgress;
        private volatile DownloadTask mTask;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            boolean handled = false;
            try {
                try {
                    // A RuntimeException from the called method is logged with its stack trace
                    // before the rethrow reaches the outer catch.
                    handled = super.onTransact(code, data, reply, flags);
                } catch (RuntimeException e) {
                    Logger.error(TAG, "Unexpected remote exception");
                    e.printStackTrace();
                    throw e;
                }
            } catch (Throwable e) {
                // any failure is swallowed; the transaction then reports false
            }
            return handled;
        }

        @Override
        public void check(ICheckResultListener listener, boolean silent) throws RemoteException {

            // Initialised on every check. Each VDInfo added below records one step of the flow,
            // including the silent flag, which this method uses only for that record.
            VDRespManager.INSTANCE.init(getApplication());

            VDRespManager.INSTANCE.add(new VDResult.VDInfo("静默更新 " + silent));
            VDRespManager.INSTANCE.add(new VDResult.VDInfo("检查更新"));
            Logger.log(TAG, "isUpdating = " + isUpdating);
            // While a download runs, no new request is made. The attached IVListener is stopped
            // and detached through setVListener(null), and the caller learns of the running
            // version through onProgress instead of onYes, so it can attach itself with start.
            if (isUpdating) {
                VDRespManager.INSTANCE.add(new VDResult.VDInfo("更新版本" + mAppVInfo.versionName + "中..."));
                setVListener(null);
                listener.onProgress(mAppVInfo);
            } else {
                VDRespManager.INSTANCE.add(new VDResult.VDInfo("发起更新请求"));
                // The request is built from this app's package name and channel and reports its
                // outcome to the caller's listener.
                VCheckRequest request = new VCheckRequest(VService.this, new AppInfo(VService.this), listener);
                request.execute();
            }
        }

        @Override
        public void start(IVListener listener, AppVInfo info) {
            // The listener is swapped even when a download is already running, so a second caller
            // takes over progress reporting without starting another download; info is ignored in
            // that case.
            setVListener(listener);
            if (!isUpdating) {
                VDRespManager.INSTANCE.add(new VDResult.VDInfo("更新版本" + info.versionName));
                execute(info);
                mAppVInfo = info;
                isUpdating = true;
            }
        }

        @Override
        public void cancel() {
            // Only a download that has not finished is cancelled, but the flags are cleared
            // regardless, so a later start can begin a new download.
            if (mTask != null && !mTask.isFinished()) {
                mTask.cancel();
            }
            isUpdating = false;
            mAppVInfo = null;
            Logger.log(TAG, "cancel updating, isUpdating = " + isUpdating);
        }

        @Override
        public void execute() throws RemoteException {
            final IVListener vListener = new IVListener.Stub() {
                @Override
                public void onStart() {
                    // nothing to do
                }

                @Override
                public void onProgress(int progress) {
                    // nothing to do
                }

                @Override
                public void onStop() {
                    // nothing to do
                }

                @Override
                public void onSucceed(String savePath) {
                    VDRespManager.INSTANCE.add(new VDResult.VDInfo("进行安装升级包"));
                    AppUtils.installApk(VService.this, savePath);
                    Killer.killSelfDelayed(2000L);
                }

                @Override
                public void onFailed(String msg) {
                    Killer.killSelfDelayed(2000L);
                }
            };

            // Only onYes acts. If a download is already running, check detaches its listener and
            // calls onProgress here, which does nothing, so that download continues with no
            // listener attached.
            ICheckResultListener listener = new ICheckResultListener.Stub() {
                @Override
                public void onStart() {
                    // nothing to do
                }

                @Override
                public void onProgress(AppVInfo info) {
                    // nothing to do
                }

                @Override
                public void onYes(AppVInfo info) {
                    // update now
                    start(vListener, info);
                }

                @Override
                public void onNo() {
                    // do nothing
                }
            };

            check(listener, true);

        }

        @Override
        public void setVListener(IVListener listener) {
            // The new listener is first brought up to date with onStart and the current mProgress,
            // then the old one gets onStop. A RemoteException from either only prints its trace,
            // and the swap still happens. Passing the same listener again makes it receive
            // onStart, onProgress and then onStop.
            try {
                if (listener != null) {
                    listener.onStart();

                    listener.onProgress(mProgress);
                }
                if (mVListener != null) {
                    mVListener.onStop();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mVListener = listener;
            Logger.log(TAG, "mVListener change to " + mVListener);
        }

        // Prepares the download of info into the cache directory. A null cache path is reported as
        // a StorageError through the same fail task that a download failure uses.
        private void execute(final AppVInfo info) {

            String cachePath = PathUtils.createCachePath(VService.this);
            if (cachePath == null) {
                VDRespManager.INSTANCE.add(new VDResult.VDInfo("下载升级包失败：" + new StorageError().getMessage()));
                mHandler.post(newFailTask(new StorageError().getMessage()));
            } else {

                // These callbacks only record and report; their effects on state and listeners are
                // posted to mHandler.
                DownloadListener listener = new DownloadListener() {
                    @Override
                    public void onUpdate(DownloadTask task, int progress) {
                        VDRespManager.INSTANCE.add(new VDResult.VDInfo("下载升级包中：" + progress));
                        mHandler.post(newUpdateTask(progress));
                    }

                    @Override
                    public void onFailure(DownloadTask task, String url, Exception e) {
                        VDRespManager.INSTANCE.add(new VDResult.VDInfo("下载升级包失败：" + e.getMessage()));
                        // Each outcome is reported with the installed versionCode as the source
                        // and info.versionCode as the target.
                        int fromVersion = AppUtils.getVersionCode(VService.this);
                        int toVersion = info.versionCode;
                        VersionReporter.INSTANCE.report(VService.this, new DownloadFail(VService.this, e.getMessage()), fromVersion, toVersion);
                        mHandler.post(newFailTask(e.getMessage()));
                    }

                    @Override
                    public void onSuccess(DownloadTask task, File apk) {
                        int fromVersion = AppUtils.getVersionCode(VService.this);
                        int toVersion = info.versionCode;
                        VersionReporter.INSTANCE.report(VService.this, new DownloadSuccess(apk.getAbsolutePath()), fromVersion, toVersion);

                        VDRespManager.INSTANCE.add(new VDResult.VDInfo("下载升级包成功 , 版本为：from " + fromVersion + " to " + toVersion + "  文件地址：" + apk.getAbsolutePath()));
                        mHandler.post(newSuccessTask(apk));
                    }
                };

                // The task is configured with info.download, info.p2p and info.md5 before the
                // listener is attached. It is kept in mTask so cancel can stop it.
                mTask = DownloadScheduler
                        .download(info.download, info.p2p)
                        .setSavePath(cachePath)
                        .setMd5(info.md5);
                mTask.addListener(listener);

                int fromVersion = AppUtils.getVersionCode(VService.this);
                int toVersion = info.versionCode;
                // DownloadStart is reported once per prepared task, after its listener is
                // registered.
                VersionReporter.INSTANCE.report(VService.this, new DownloadStart(), fromVersion, toVersion);
            }
        }

        private Runnable newUpdateTask(final int progress) {
            return new Runnable() {
                @Override
                public void run() {
                    // Progress only moves forward. With mProgress at 40, a late callback of 35 or
                    // a repeat of 40 is dropped, so neither the broadcast nor the listener sees
                    // the value go back. The broadcast status is the number as text, e.g. "40".
                    if (mProgress < progress) {
                        mProgress = progress;
                        Logger.log(TAG, getPackageName() + " update progress = " + mProgress);

                        broadcastStatus(mProgress + "");

                        if (mVListener != null) {
                            try {
                                mVListener.onProgress(mProgress);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
        }

        private Runnable newSuccessTask(final File apk) {
            return new Runnable() {
                @Override
                public void run() {
                    try {
                        // Cleanup happens before anyone hears of success. The listener receives
                        // onProgress(100) before onSucceed with the package path, which is also
                        // the broadcast status.
                        PathUtils.deleteAllExcept(apk);

                        broadcastStatus(apk.getAbsolutePath());
                        if (mVListener != null) {
                            mVListener.onProgress(100);
                            mVListener.onSucceed(apk.getAbsolutePath());
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // Resetting isUpdating and mProgress lets a later start begin a new download
                    // from zero.
                    isUpdating = false;
                    mProgress = 0;

                    Killer.killSelfDelayed(2000L);
                }
            };
        }


        private Runnable newFailTask(final String message) {
            return new Runnable() {
                @Override
                public void run() {
                    // On failure the status extra is the error message itself. Receivers therefore
                    // see a number, a path or a message in the same extra.
                    broadcastStatus(message);

                    if (mVListener != null) {
                        try {
                            mVListener.onFailed(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    isUpdating = false;
                    mProgress = 0;

                    Killer.killSelfDelayed(2000L);
                }
            };
        }

        private void broadcastStatus(String msg) {
            // setPackage limits the broadcast to receivers in this app's own package; the status
            // extra is its only payload.
            Intent intent = new Intent("com.lordara.base.ACTION_V_STATUS");
            intent.putExtra("status", msg);
            intent.setPackage(getPackageName());
            getApplicationContext().sendBroadcast(intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding receives the same stub, so all clients share one update session.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only starts carrying the isV extra run the silent update. START_NOT_STICKY asks the
        // system not to recreate the service after it is killed unless new start intents are
        // pending.
        if (intent.getBooleanExtra("isV", false)) {
            execute();
        }

        return START_NOT_STICKY;
    }

    /**
     * Calls the stub in-process; the RemoteException declared by the interface is only printed.
     */
    private void execute() {
        try {
            mBinder.execute();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
