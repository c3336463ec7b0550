/*
 * Asks the host chosen by VHost whether a newer version exists, sending the app's info, and passes
 * the outcome to an ICheckResultListener. execute signals onStart and then runs the request. On
 * success the callback reports the received update, saves the new version code, broadcasts it
 * inside the package and calls onYes. On error it broadcasts "NO UPDATE", records the failure with
 * VDRespManager and calls onNo. After that it ends the current process if that process is not the
 * app's main process.
 */
package com.lordara.base.version;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lordara.base.app.BaseApplication;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.nhttp.base.ParamRequest;
import com.lordara.base.nhttp.callback.HttpCallback;
import com.lordara.base.util.AppUtils;
import com.lordara.base.util.ProcessUtils;
import com.lordara.base.version.bean.AppInfo;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.listener.ICheckResultListener;
import com.lordara.base.version.udp.VersionReporter;
import com.lordara.base.version.udp.event.ReceiveUpdate;
import com.lordara.base.version.utils.VHost;
import com.lordara.base.version.utils.Version;
import com.lordara.base.version.vdserver.VDRespManager;
import com.lordara.base.version.vdserver.VDResult;
import com.zalnotix.p2p.P2PParams;

final class VCheckRequest extends ParamRequest {

    private static final String TAG = "VCheckRequest";

    private Context mContext;

    private ICheckResultListener mListener;
    private HttpCallback mHttpObserver;

    VCheckRequest(Context context, AppInfo appInfo, ICheckResultListener crl) {
        mContext = context;
        mListener = crl;
        mHttpObserver = new HttpCallback() {
            @Override
            public void onHttpSuccess(String taskId, Object data) {
                // A null result still counts as success but triggers no listener call, so in that
                // case the listener only ever sees onStart.
                if (data != null) {
                    AppVInfo vInfo = (AppVInfo) data;
                    Logger.log(TAG, vInfo.toJson());

                    // This guarantees a non-null p2p object both for later users of vInfo and for
                    // the Gson serialization just below.
                    if (vInfo.p2p == null) {
                        vInfo.p2p = new P2PParams();
                    }

                    int oldVC = AppUtils.getVersionCode(mContext);
                    int newVC = vInfo.versionCode;
                    // The event carries the full version info as JSON and is reported along with
                    // the installed and offered version codes.
                    ReceiveUpdate event = new ReceiveUpdate(new Gson().toJson(vInfo));
                    VersionReporter.INSTANCE.report(mContext, event, oldVC, newVC);

                    // 保存最近一次检测到的新版本versionCode
                    Version.saveLatest(mContext, newVC);

                    // 主动广播出检测到的新版本信息
                    broadcastVersion(vInfo.versionCode + "");

                    // Listener calls can throw RemoteException because the listener may live in
                    // another process; such failures are only printed.
                    try {
                        mListener.onYes(vInfo);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onHttpError(String taskId, int statusCode, VolleyError error) {
                Logger.log(TAG, "code = " + statusCode + ", error = " + error);

                // 主动广播出未检测到新版本信息
                broadcastVersion("NO UPDATE");

                VDRespManager.INSTANCE.add(new VDResult.VDInfo("没有新版本，状态码 = " + statusCode + ", 错误描述 = " + error));
                try {
                    mListener.onNo();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    // This runs whether or not onNo threw. On the shared executor it kills the
                    // current process when its name differs from the package name, which means a
                    // non-main process.
                    BaseApplication.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            String packageName = BaseApplication.getInstance().getPackageName();
                            if (!TextUtils.equals(packageName, ProcessUtils.getProcessName(BaseApplication.getInstance())))
                                Process.killProcess(Process.myPid());
                        }
                    });
                }
            }
        };

        // The AppInfo object becomes the request's parameters.
        setParamObject(appInfo);
        // The request is marked fixed when VHost reports a custom host for this context.
        setFixed(VHost.isCustom(mContext));
    }

    @Override
    public String apiUrl() {
        return VHost.get(mContext);
    }

    public void execute() {
        try {
            mListener.onStart();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        execute(mHttpObserver, AppVInfo.class);
    }

    /**
     * setPackage keeps the version broadcast inside this app's own package.
     */
    private void broadcastVersion(String version) {
        Intent versionIntent = new Intent("com.lordara.base.ACTION_V_VERSION");
        versionIntent.putExtra("version", version);
        versionIntent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(versionIntent);
    }
}
