package com.lordara.ota.utils;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lordara.base.app.BaseApplication;
import com.lordara.base.legacy.reporter.ReportParam;
import com.lordara.base.legacy.reporter.ReportType;
import com.lordara.base.util.ChannelUtils;
import com.lordara.base.util.FileUtils;
import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.bean.LocalInfo;
import com.lordara.ota.bean.OtaUpdateBean;
import com.lordara.ota.bean.ReportContent;
import com.lordara.ota.event.NetConnectEvent;
import com.lordara.ota.event.OtaDownloadPostEvent;
import com.lordara.ota.event.OtaUpdateHttpEvent;
import com.lordara.ota.event.UpdateEvent;
import com.lordara.ota.manager.DownloadInfoManager;
import com.lordara.ota.manager.ServiceManager;
import com.lordara.ota.receiver.OfflineBroadcastReceiver;
import com.lordara.ota.service.UploadService;
import com.lordara.ota.upgrade.UpgradeTask;
import com.lordara.ota.utils.base.AppEventBus;
import com.umeng.analytics.MobclickAgent;
import com.zalnotix.base.reporter.UDPEvent;
import com.zalnotix.mos.ota.R;
import com.zalnotix.p2p.P2PManager;

import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;

public class OtaApplication extends BaseApplication {

    private DownloadInfo downloadInfo;
    private OfflineBroadcastReceiver offlineReceiver;
    private boolean firstLaunch = true;
    private SharedPreferences.Editor editor;

    private static String logTag = "OtaApplication";

    public static boolean networkChecked = false;
    public static boolean downloadScreenOpen = false;
    public static boolean upgradeEnabled = false;

    public DownloadInfo init() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo info) {
         this.downloadInfo=info;
    }

    public Object registerBus(AppEventBus bus) {
        bus.register(this);
        return null;
    }

    @Override
    public void onCreate() {
        TestConstant.INSTANCE.startTime = SystemClock.uptimeMillis();
        P2PManager.INSTANCE.setIsBindService(false);
        super.onCreate();
        ServiceManager.startCheckNewVersionService(this);
        startService(new Intent(this, UploadService.class));
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, getString(R.string.umeng_appKey), ChannelUtils.getChannel(), MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM);
        MobclickAgent.startWithConfigure(config);
        registerBus(AppEventBus.getInstance());
        if (offlineReceiver == null) {
            offlineReceiver = new OfflineBroadcastReceiver();
            registerReceiver(offlineReceiver, new IntentFilter("com.zalnotix.mos.ota.OFFLINE"));
        }
    }

    @Override
    public boolean shouldInitVManager() {
        return false;
    }

    /**
     * 监听下载事件
     */
    @Subscribe
    public void onEventAsync(OtaDownloadPostEvent event) {
        if(event!=null) {
            reportDownloadEvent(event);
            OtaLog.logWarn(logTag,"EVENT"+event.toString());
        }
    }

    @Subscribe
    public void onEventAsync(OtaUpdateHttpEvent event) {
    }

    @Subscribe
    public void onEventAsync(final UpdateEvent event) {
        if(event!=null) {

            String beforeVersion="0";
            String upVersion="0";
            String fileId="";

            OtaUpdateBean bean = new OtaUpdateBean();
            if(hasUpdateFile()) {
                // File content is "beforeVersion_upVersion_fileId"
                String[] tempArray = FileUtils.readFile(CustomUtils.getOtaDirectory()).trim().split("_");
                try {
                    if (tempArray.length > 0) {
                        for (int i = 0; i < tempArray.length; i++) {
                            OtaLog.logDebug(logTag, "tempArray[i]:   " +i+"-----"+ tempArray[i]);
                            if (i == 0) {
                                beforeVersion = tempArray[i].trim();

                            } else if (i == 1) {
                                upVersion = tempArray[i].trim();

                            } else if (i == 2) {
                                fileId = tempArray[i].trim();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            ReportContent content = new ReportContent();
            LocalInfo info = DownloadInfoManager.getLocalInfo();
            String currentVersion=info.getVersion().trim();
            OtaLog.logDebug(logTag,"currentVersion:"+currentVersion+"_BeforeVersion:"+beforeVersion+"_UpVersion："+upVersion);

            boolean isUpdate=false;

            if(currentVersion.equals(beforeVersion)) {
                bean.updateTag = '\u0001';
                content.status=1;
                isUpdate=true;

            }else if(!currentVersion.equals(beforeVersion)&&upVersion.equals(currentVersion)){
                bean.updateTag='\u0002';
                content.status=2;
                isUpdate=true;
            }else {
                bean.updateTag='\0';
                content.status=0;
            }

            OtaLog.logDebug(logTag,"STATUS："+content.status);
            content.fileID=fileId;
            content.curVersion=currentVersion;
            content.upVersion=upVersion;

            // 上报升级数据
            if(isUpdate){
                    Gson gson=new Gson();
                    String jsontString=gson.toJson(content);

                    AppEventBus.getInstance().postEvent(new OtaUpdateHttpEvent(new ReportParam(this, ReportType.OtaUpdate, jsontString)));

                    bean.curVersion=currentVersion;
                    bean.upVersion=upVersion;
                    bean.fileID=fileId;

                    String sn=info.getSn();
                    if(!TextUtils.isEmpty(sn)){
                        bean.sn=Long.parseLong(sn);
                    }else {
                        bean.sn=0L;
                    }
                    bean.vendorID=info.getVendorID();
                    bean.model=info.getModel();
                    bean.mac=info.getMac();
                    bean.wifiMac=info.getWifiMac();

                    reportUpdateEvent(bean);
            }
            OtaLog.logDebug(logTag, "ota_udp_update:" + bean.toString());

            if(event.isRecovery&&event.file!=null) {
                final Handler handler = new Handler(getInstance().getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (editor != null) {
                            editor.clear();
                            editor.commit();
                        }
                        CustomUtils.clearPreferences(OtaApplication.this);
                        new UpgradeTask(OtaApplication.this, event.file).execute();
                        OtaLog.logWarn(logTag,"RecoveryEvent..UpgradeTask11111111111111");
                    }
                };

                if (null != downloadInfo) {
                    if ("true".equals(downloadInfo.getForceUpdate())) {
                        handler.postDelayed(runnable, 10*1000);
                    } else {
                        handler.postDelayed(runnable, 2*1000);
                    }
                } else {
                    handler.postDelayed(runnable, 2*1000);
                }

            }
        }

    }

    @Subscribe
    public void onEventAsync(NetConnectEvent event) {
        OtaLog.logWarn(logTag,"NetConnectEvent");

        SharedPreferences preferences=OtaApplication.this.getSharedPreferences("count", MODE_WORLD_WRITEABLE);
        editor=preferences.edit();
        if(firstLaunch){
            int count = preferences.getInt("count",0);
            OtaLog.logDebug(logTag,"COUNT:"+count);
            if(count==0){
                if (hasUpdateFile()) {
                    OtaLog.logDebug(logTag,"上报升级");
                    AppEventBus.getInstance().postDelayed(new UpdateEvent(this,null,false),1000*8);
                }else {
                    OtaLog.logDebug(logTag,"不上报升级");
                }
            }
            editor.putInt("count",(count+1));
            editor.commit();
            firstLaunch=false;
        }
    }

    private boolean hasUpdateFile(){
        File file = new File(CustomUtils.getOtaDirectory());
        return FileUtils.exists(file);
    }

    public void reportDownloadEvent(OtaDownloadPostEvent event) {
        UDPEvent udpEvent = new UDPEvent((short) 0x0500);

        OtaLog.logDebug(logTag, "ota_udp_download:" + event.toString());

        ArrayList parms = new ArrayList();
        parms.add(Character.valueOf(event.downloadTag));
        parms.add(Long.valueOf(event.curVersion));
        parms.add(Long.valueOf(event.upVersion));
        parms.add(event.fileID);
        parms.add(Integer.valueOf(event.downloadDuration));
        parms.add(Character.valueOf(event.currentProgress));
        parms.add(Integer.valueOf(event.totalByte));
        parms.add(event.sn);
        parms.add(event.vendorID);
        parms.add(event.model);
        parms.add(event.mac);
        parms.add(event.wifiMac);
        udpEvent.addValues(parms);
        udpEvent.prefix("otaevnet");
        udpEvent.report();
    }

    public void reportUpdateEvent(OtaUpdateBean updateBean) {
        UDPEvent udpEvent = new UDPEvent((short) 0x0502);

        ArrayList parms = new ArrayList();
        parms.add(Character.valueOf(updateBean.updateTag));
        parms.add(updateBean.curVersion);
        parms.add(updateBean.upVersion);
        parms.add(updateBean.fileID);
        parms.add(updateBean.sn);
        parms.add(updateBean.vendorID);
        parms.add(updateBean.model);
        parms.add(updateBean.mac);
        parms.add(updateBean.wifiMac);
        udpEvent.addValues(parms);
        udpEvent.prefix("otaevnet");
        udpEvent.report();

    }

}
