/*
 * Runs the device's update check: it asks the upgrade server for a package that fits the local
 * version, compares the answer with what is installed and what is cached, and then starts, resumes
 * or skips the download. getDownloadInfo sends the request, and its callback posts events on
 * AppEventBus that come back to this singleton's @Subscribe handlers. The static downloadInfo and
 * localInfo hold the latest server answer and device state, and the handlers read them. Cache
 * checks can wipe the download folder and post a ReloadEvent, which repeats the whole request.
 * Each outcome is also sent as an UPDATE_RESULT broadcast with a numeric state.
 */
package com.lordara.ota.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.lordara.base.nhttp.RequestManager;
import com.lordara.base.nhttp.base.BaseHttpRequest;
import com.lordara.base.nhttp.base.ReqType;
import com.lordara.base.nhttp.callback.HttpCallback;
import com.lordara.base.util.FileUtils;
import com.lordara.ota.activity.DownloadActivity;
import com.lordara.ota.activity.PreloadActivity;
import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.bean.LocalInfo;
import com.lordara.ota.bean.RequestParam;
import com.lordara.ota.event.CheckVersionEvent;
import com.lordara.ota.event.ConnectErrorEvent;
import com.lordara.ota.event.DownloadInfoEvent;
import com.lordara.ota.event.NoResponseEvent;
import com.lordara.ota.event.ProgressEvent;
import com.lordara.ota.event.ReloadEvent;
import com.lordara.ota.event.StartDownloadEvent;
import com.lordara.ota.storage.OtaPaths;
import com.lordara.ota.utils.CustomUtils;
import com.lordara.ota.utils.OtaApplication;
import com.lordara.ota.utils.OtaLog;
import com.lordara.ota.utils.base.AppEventBus;

import de.greenrobot.event.Subscribe;

import java.io.File;

/**
 * <pre>
 *     @desc   : 本地和服务器通信相关
 * </pre>
 */
public class DownloadInfoManager {
    private static final String TAG = "DownloadInfoManager";
    /**
     * Set only by the first init call; every static method here that sends broadcasts, starts
     * services or opens screens uses it, so init must run before them.
     */
    private static Context mContext;
    private static DownloadInfoManager sInstance;
    /**
     * Latest server answer, written by the HTTP callback and by the DownloadInfoEvent handler, and
     * read by the other handlers and by foregroundDownload.
     */
    private static DownloadInfo downloadInfo = null;
    private static LocalInfo localInfo = null;
    /**
     * Records whether the last DownloadInfoEvent led to a download being started; nothing in this
     * class reads it back.
     */
    private static boolean isServerVersionBigger = false;
    /**
     * Set back to true by every sendOtaBroadcast; foregroundDownload stops a running download
     * first only when the package is already complete and this is false.
     */
    public static boolean checkDone = true;
    private DownloadInfoManager(Context context) {
        this.mContext = context;
        // Registering here means the one instance created by init gets every event handled below.
        register(AppEventBus.getInstance());
    }

    public static DownloadInfoManager getInstance(Context context) {
        init(context);
        return sInstance;
    }

    /**
     * Creates the instance lazily; later calls keep the first context and ignore the one passed
     * in.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadInfoManager(context);
        }
    }

    /**
     * 获取本地相关信息
     */
    public static LocalInfo getLocalInfo() {
        // Builds a new LocalInfo on each call, so the version numbers always reflect the device at
        // that moment.
        return CustomUtils.buildLocalInfo(mContext);
    }


    /**
     * 获取下载信息
     */
    public static DownloadInfo getDownloadInfo() {
        // Kept in the static field so the ProgressEvent handler can compare cached files against
        // it later.
        localInfo = getLocalInfo();
        OtaLog.logDebug(TAG, "本地信息http" + localInfo.toString());
        String mCancelId = "";
        if (!TextUtils.isEmpty(mCancelId)) {
            RequestManager.INSTANCE.cancelRequest(mCancelId);
        }

        final BaseHttpRequest upgradeBusiness = new BaseHttpRequest() {
            @Override
            public ReqType reqType() {
                return ReqType.V2;
            }

            @Override
            public String apiUrl() {
                return OtaPaths.getUpgradeUrl();
            }

        };
        // The request carries the local full and small versions, and the response body is parsed
        // into DownloadInfo; the method returns the id of the request task.
        String mUpgradeRequestTaskId = upgradeBusiness
                .setTimeout(OtaPaths.timeoutMillis)
                .setParamObject(new RequestParam(localInfo.getVersion(), localInfo.getSmallVersion()))
                .execute(new HttpCallback() {

                    @Override
                    public void onHttpSuccess(String taskId, Object result) {
                        // An empty reply posts NoResponseEvent 500 ms later, which clears the
                        // cache, and broadcasts state 204, the same state used when no update
                        // applies.
                        if (result == null) {
                            OtaLog.logDebug(TAG, taskId + "没有返回");
                            AppEventBus.getInstance().postDelayed(new NoResponseEvent(),500);
                            sendOtaBroadcast(204);

                        } else if (result instanceof DownloadInfo) {
                            // The answer is stored at once and then sent again in a
                            // DownloadInfoEvent; this manager's own handler does the version
                            // checks.
                            downloadInfo = (DownloadInfo) result;
                            OtaLog.logError(TAG, "downloadInfo = " + downloadInfo.toString());
                            DownloadInfoEvent event = new DownloadInfoEvent();
                            OtaLog.logError(TAG, "大包版本/小包版本："+localInfo.getVersion()+"/"+localInfo.getSmallVersion()+" 服务器版本："+downloadInfo.getVersion()+" - "+downloadInfo.isSmall());
                            event.setInfo(downloadInfo);
                            AppEventBus.getInstance().post(event);
                        }
                    }

                    @Override
                    public void onHttpError(String taskId, int errorCode, VolleyError volleyError) {
                        // Every error broadcasts 204 first, which also sets checkDone; the error
                        // code then picks which extra event is posted.
                        OtaLog.logDebug(TAG, taskId + "没有返回");
                        sendOtaBroadcast(204);
                        if (errorCode == 204){
                            AppEventBus.getInstance().postDelayed(new NoResponseEvent(),500);
                        }
                        if (errorCode == 597 || errorCode == 599) {//服务器未连接
                            AppEventBus.getInstance().post(new ConnectErrorEvent());
                        }
                    }
                }, DownloadInfo.class);
        OtaLog.logError(TAG, "taskId:" + mUpgradeRequestTaskId);
        // Returns the field as it stands when execute returns; the callback writes the field
        // whenever it runs, so callers that need the fresh answer should listen for
        // DownloadInfoEvent.
        return downloadInfo;
    }

    /**
     * Every state change reported outside this class goes through here, and each call also marks
     * the check as done.
     */
    private static void sendOtaBroadcast(int updateResultCode) {
        Intent otaBrocastIntent = new Intent("android.intent.ota.action.UPDATE_RESULT");
        otaBrocastIntent.putExtra("state", updateResultCode);
        mContext.sendBroadcast(otaBrocastIntent);
        checkDone = true;
    }

    @Subscribe
    public void onEventAsync(StartDownloadEvent downloadEvent) {
        // Starts the downloader with whatever server answer is stored at that moment.
        ServiceManager.startDownLoaderService(mContext, downloadInfo);
    }

    @Subscribe
    public void onEventAsync(ProgressEvent progressEvent) {
        // A successful progress report for a version other than the stored one means the cache may
        // hold a stale package, so the folder is checked against the current answer without forced
        // deletion.
        if (!progressEvent.downloadErr && !progressEvent.downloadInfo.getVersion().equals(downloadInfo.getVersion())) {
            String downloadPath = OtaPaths.getUpgradeRootDir(mContext);
            if (!TextUtils.isEmpty(downloadPath)) {
                isDownloadFileExits(downloadPath, localInfo, downloadInfo, false);
            }
        }
    }

    @Subscribe
    public void onEventAsync(NoResponseEvent noResponseEvent) {
        // With info null and isDelete true, the cache check skips the small-package rules, and
        // even a valid full-package file is deleted; the update hint preference is cleared too.
        OtaLog.logWarn(TAG, "请求成功，没有内容,去删除缓存");
        String downloadPaths = OtaPaths.getUpgradeRootDir(mContext);
        isDownloadFileExits(downloadPaths, getLocalInfo(), null, true);
        CustomUtils.savePreference(OtaApplication.getInstance(), "next_update_hint", "");
    }

    @Subscribe
    public void onEventAsync(ReloadEvent reloadEvent) {
      // Reached from the 5-second ReloadEvent that every cache wipe posts, so a wipe is always
      // followed by a new server request.
      OtaLog.logWarn(TAG,"重新获取信息");
      ServiceManager.stopDownLoaderService(mContext, null);
      getDownloadInfo();
    }

    @Subscribe
    public void onEventAsync(DownloadInfoEvent infoEvent) {
        OtaLog.logInfo(TAG, "onEventAsync DownloadInfoEvent manager:" + infoEvent.toString());
        // The cache is cleaned against the new answer before the version comparison, so a stale
        // package is removed even when no upgrade follows.
        downloadInfo = infoEvent.getInfo();
        localInfo = getLocalInfo();
        String downloadPath = OtaPaths.getUpgradeRootDir(mContext);//缓存在本地的路径
        OtaLog.logInfo(TAG, "本地缓存路径：" + downloadPath);
        if (!TextUtils.isEmpty(downloadPath)) {
            //检测是否有下载文件，并把文件和服务器的信息比较，来删除本地文件,不一至删除
            isDownloadFileExits(downloadPath, localInfo, downloadInfo, false);
        }
        if (downloadInfo != null) {
            String localVersion = localInfo.getVersion();//本地大包版本
            String version = downloadInfo.getVersion();//服务器大包版本
            if (downloadInfo.isSmall()) { //小包版本比较
                String localSmallVersion = localInfo.getSmallVersion();//本地小包版本
                String smallVersion = downloadInfo.getSmallVersion();//服务器小包版本
                OtaLog.logInfo(TAG, "本地大包/小包版本 - 服务大包/小包版本：" + localVersion + "/" + localSmallVersion + " - " + version + "/" + smallVersion);
                // Small package: the device must already be at or past the server's full version,
                // and the server's small version must be higher. For example, local 100/1.2 and
                // server 100/1.5 give 100 >= 100 and 1.5 > 1.2, so the download starts; server
                // 100/1.2 goes to the else branch.
                if (Long.parseLong(localVersion) >= Long.parseLong(version) && Double.parseDouble(smallVersion) > Double.parseDouble(localSmallVersion)) {
                    OtaLog.logInfo(TAG, "小包升级");
                    foregroundDownload();
                    isServerVersionBigger = true;
                }else {
                    isServerVersionBigger = false;
                    // No upgrade: listeners receive both version pairs, and the broadcast reports
                    // 204.
                    AppEventBus.getInstance().post(new CheckVersionEvent(localVersion,version,localSmallVersion,smallVersion));
                    sendOtaBroadcast(204);
                }
            } else {  //大包升级
                // Full package: only a strictly higher server number counts; server 101 against
                // local 100 starts the download, and an equal number does not.
                if (Long.parseLong(version) > Long.parseLong(localVersion)) {
                    OtaLog.logInfo(TAG, "大包升级, 服务器的版本> 本地的版本");
                    foregroundDownload();
                    isServerVersionBigger = true;
                }else {
                    sendOtaBroadcast(204);

                    OtaLog.logInfo(TAG, "服务器的版本< 本地的版本");
                    isServerVersionBigger = false;
                    AppEventBus.getInstance().post(new CheckVersionEvent(localVersion,version));
                }
            }
        }
    }


    /**
     * 进入前台服务
     */
    private void foregroundDownload() {
        // The marker file sits beside the download target and is named after the file id plus
        // ".complete"; if it exists, the package was fully downloaded.
        String path = OtaPaths.getDownloadFilePath(mContext, downloadInfo);
        File parent = new File(path);
        String completePath = parent.getParent() + File.separator + downloadInfo.getFileId() +".complete";
        boolean isComplete = FileUtils.exists(completePath);
        OtaLog.logDebug(TAG, " isComplete:" + isComplete + " PATH:" + completePath);
        if (downloadInfo.isForeground()) { //前台下载
            // A foreground package always reports 201, whether or not it is complete.
            sendOtaBroadcast(201);
            if (!isComplete){
                String isForce = downloadInfo.getForceUpdate();
                // A forced update starts downloading at once and opens DownloadActivity; the
                // downloadScreenOpen flag keeps a second forced answer from opening it again.
                if(isForce.equals("true")){
                    ServiceManager.startDownLoaderService(mContext, downloadInfo);
                    if (!OtaApplication.downloadScreenOpen) {
                        OtaApplication.downloadScreenOpen = true;
                        go2PreLoadActivity(false);
                    }

                }else {
                    /*
                    升级包下载期间遇到第二次下载时，不给用户升级弹窗提示
                     */
                    OtaLog.logDebug("DownloadService", "isWork" + OtaApplication.upgradeEnabled);
                    // An optional update only opens PreloadActivity to ask the user, and the
                    // upgradeEnabled flag ensures it opens only once while it is set.
                    if (!OtaApplication.upgradeEnabled ) {
                        OtaApplication.upgradeEnabled = true;
                        go2PreLoadActivity(true);
                    }
                }
            }else {
                // The package is already complete, so the service is started with no screen shown.
                ServiceManager.startDownLoaderService(mContext, downloadInfo);
            }
        } else {
            // Background mode: a complete package whose check is still open stops the running
            // service before it is started again.
            if (isComplete && !checkDone) {
                ServiceManager.stopDownLoaderService(mContext, null);
            }

            // Reports 202 for a finished package or 200 for one still to download; this call also
            // sets checkDone before the service starts.
            sendOtaBroadcast(isComplete ? 202 : 200);
            ServiceManager.startDownLoaderService(mContext, downloadInfo);

        }
    }

    private void go2PreLoadActivity(boolean isUpgrade) {
        Intent intent = new Intent();
        // true asks the user first through PreloadActivity; false goes straight to the
        // DownloadActivity progress screen.
        if (isUpgrade){
            intent.setClass(mContext, PreloadActivity.class);
        }else {
            intent.setClass(mContext, DownloadActivity.class);
        }
        // NEW_TASK lets startActivity run from a context that is not an Activity, such as an
        // application or service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 检测要下载的文件是否已经下载成功，是否和版本号一致，不一致则删除
     *
     * @param downloadPath 要检测文件路径
     * @param localInfo    本地信息
     * @param info         服务器下发的信息
     */
    public static void isDownloadFileExits(String downloadPath, LocalInfo localInfo, DownloadInfo info, boolean isDelete) {
        // Cached files are named "fullVersion_smallVersion". Any file that breaks a rule wipes the
        // whole folder, stops the downloader, clears the update hint and the OTA directory, posts
        // a ReloadEvent after 5 s, and ends the check. A file that passes lets the loop go on to
        // the next file.
        String[] files = CustomUtils.listFileNames(downloadPath);
        // A missing or empty folder leaves nothing to check.
        if (files == null || files.length <= 0) {
            return;
        }
        OtaLog.logInfo(TAG, "FILE个数：" + files.length);
        String localVersion = localInfo.getVersion();//本地的版本
        String smallVersion = localInfo.getSmallVersion();

        String appVersions = null;
        // The small-package rules apply only when the server sends a small package with a small
        // version; otherwise, including when info is null, the full-package rules below are used.
        if (info != null) {
            appVersions = info.getVersion();//服务器的版本
            String  appSmallVersion = info.getSmallVersion();

            // 小包版本
            if (info.isSmall() && appSmallVersion != null) {
                for (int i = 0; i < files.length; i++) {
                    OtaLog.logInfo(TAG, "小包FILE " + files[i]);
                    //按照下正则 "大包版本_小包版本"
                    String rex = "_";
                    //文件名不符合"大包版本_小包版本"格式时删除缓存
                    if (!files[i].contains(rex)){
                        ServiceManager.stopDownLoaderService(mContext, null);
                        CustomUtils.deleteFiles(downloadPath, true);
                        CustomUtils.savePreference(OtaApplication.getInstance(), "next_update_hint", "");
                        OtaLog.logWarn(TAG,"删除旧版本缓存");
                        isHasCacheFile();
                        AppEventBus.getInstance().postDelayed(new ReloadEvent(),5000);
                        return;
                    }

                    // A name split on "_" must hold numbers on both sides, because both halves are
                    // parsed.
                    String[] fileName = files[i].split(rex);
                    //缓存的版本与服务器下发的版本不一致
                    if (Long.parseLong(fileName[0]) != Long.parseLong(appVersions)
                            || Double.parseDouble(fileName[1]) != Double.parseDouble(appSmallVersion)) {
                        ServiceManager.stopDownLoaderService(mContext, null);
                        CustomUtils.deleteFiles(downloadPath, true);
                        CustomUtils.savePreference(OtaApplication.getInstance(), "next_update_hint", "");
                        isHasCacheFile();
                        OtaLog.logInfo(TAG, "服务端版本与本地的不同，删除旧本地缓存:" + downloadPath + File.separator + files[i]);
                        AppEventBus.getInstance().postDelayed(new ReloadEvent(),5000);
                        return;
                    }
                    // A cached file whose full version is above the device's own is removed,
                    // because a small package must build on the installed full version.
                    if (Long.parseLong(fileName[0]) > Long.parseLong(localVersion)) {
                        ServiceManager.stopDownLoaderService(mContext, null);
                        CustomUtils.deleteFiles(downloadPath, true);
                        CustomUtils.savePreference(OtaApplication.getInstance(), "next_update_hint", "");
                        isHasCacheFile();
                        OtaLog.logInfo(TAG, "服务端大包版本大于本地的，删除旧本地缓存:" + downloadPath + File.separator + files[i]);
                        AppEventBus.getInstance().postDelayed(new ReloadEvent(),5000);
                        return;
                    }
                    // Example: local small 1.2 and file "100_1.5" pass, while "100_1.2" is removed
                    // because that small package is already installed.
                    if (Double.parseDouble(fileName[1]) <= Double.parseDouble(smallVersion)) {
                        ServiceManager.stopDownLoaderService(mContext, null);
                        CustomUtils.deleteFiles(downloadPath, true);
                        CustomUtils.savePreference(OtaApplication.getInstance(), "next_update_hint", "");
                        isHasCacheFile();
                        OtaLog.logInfo(TAG, "服务端小包版本小于或等于本地的，删除旧本地缓存:" + downloadPath + File.separator + files[i]);
                        AppEventBus.getInstance().postDelayed(new ReloadEvent(),5000);
                        return;
                    }
                    // A file that passed every rule is still deleted when isDelete is set, but
                    // with no reload and no preference change.
                    if (isDelete) {
                        ServiceManager.stopDownLoaderService(mContext, null);
                        CustomUtils.deleteFiles(downloadPath, true);
                        return;
                    }
                }
                // Returning here keeps small-package files from also being tested by the
                // full-package rules.
                return;
            }
        }

        //大包版本
        for (int i = 0; i < files.length; i++) {
            OtaLog.logInfo(TAG, "大包FILE " + files[i]);
            String rex = "_";
            //文件名不符合"大包版本_小包版本"格式时删除缓存
            if (!files[i].contains(rex)) {
                ServiceManager.stopDownLoaderService(mContext, null);
                CustomUtils.deleteFiles(downloadPath, true);
                CustomUtils.savePreference(OtaApplication.getInstance(), "next_update_hint", "");
                OtaLog.logWarn(TAG,"删除旧版本缓存");
                isHasCacheFile();
                AppEventBus.getInstance().postDelayed(new ReloadEvent(),5000);
                return;
            }
            String[] fileName = files[i].split(rex);
            // Versions are compared as text, ignoring case; when appVersions is null or empty, as
            // with a null info, this rule is skipped.
            if (!TextUtils.isEmpty(appVersions) && !appVersions.equalsIgnoreCase(fileName[0])) {
                ServiceManager.stopDownLoaderService(mContext, null);
                CustomUtils.deleteFiles(downloadPath, true);
                CustomUtils.savePreference(OtaApplication.getInstance(), "next_update_hint", "");
                isHasCacheFile();
                OtaLog.logInfo(TAG, "服务器传过来的版本与本地的版本不同，删除本地的缓存:" + downloadPath + File.separator + files[i]);
                AppEventBus.getInstance().postDelayed(new ReloadEvent(),5000);
                return;
            } else if (fileName[0].equalsIgnoreCase(localVersion)) {  //已下载的版本与本地版本相等，删除缓存
                ServiceManager.stopDownLoaderService(mContext, null);
                CustomUtils.deleteFiles(downloadPath, true);
                CustomUtils.savePreference(OtaApplication.getInstance(), "next_update_hint", "");
                OtaLog.logWarn(TAG, "本地版本与已经下载的版本相等，删除本地的缓存");
                isHasCacheFile();
                AppEventBus.getInstance().postDelayed(new ReloadEvent(),5000);
                return;
            } else {
                // A full-package cache must carry small version 0; "101_0" passes, while "101_0.5"
                // is removed.
                if (Double.parseDouble(fileName[1]) > 0) {//大包缓存带有小包版本时删除缓存
                    ServiceManager.stopDownLoaderService(mContext, null);
                    CustomUtils.deleteFiles(downloadPath, true);
                    CustomUtils.savePreference(OtaApplication.getInstance(), "next_update_hint", "");
                    isHasCacheFile();
                    OtaLog.logInfo(TAG, "服务端版本与本地的不同，删除旧本地缓存:" + downloadPath + File.separator + files[i]);
                    AppEventBus.getInstance().postDelayed(new ReloadEvent(),5000);
                    return;
                } else {
                    if (isDelete) {
                        ServiceManager.stopDownLoaderService(mContext, null);
                        CustomUtils.deleteFiles(downloadPath, true);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Clears the OTA directory from CustomUtils in addition to the download folder; each cache
     * wipe above calls it.
     */
    private static void isHasCacheFile(){
        String cacheDir = CustomUtils.getOtaDirectory();
        FileUtils.deleteRecursive(cacheDir);
    }
    /**
     * Called once from the constructor; the return value is always null.
     */
    public Object register(AppEventBus eventBus) {
        eventBus.register(this);
        return null;
    }

    public void unregister(AppEventBus eventBus) {
        eventBus.unregister(this);
    }
}
