/*
 * Maps each kind of report to the dotted string carried as its report name, grouped by prefix:
 * desktop events, live TV diagnostics and user data, OTA update, plus vod and wa entries.
 */
package com.lordara.base.legacy.reporter;

public enum ReportType {
    /**
     * 桌面首页槽位点击上报
     */
    SlotClick("desktop.slot.click"),
    /**
     * 桌面更新
     */
    SlotUpdate("desktop.slot.update"),
    /**
     * 桌面下载
     */
    SourceDownload("desktop.source.download"),
    /**
     * 桌面资源更新
     */
    SourceUpdate("desktop.source.update"),
    /**
     * 桌面激活上报
     */
    Activate("desktop.activate"),
    /**
     * 桌面执行命令上报
     */
    ExecCommand("desktop.command.execute"),
    /**
     * 桌面切屏
     */
    SwitchScreen("desktop.screen"),
    /**
     * 桌面开机
     */
    StartLauncher("desktop.start"),
    /**
     * 桌面安装
     */
    Install("desktop.install"),

    /**
     * 直播网络诊断结果
     */
    TvCheckNet("live.checkNet"),
    /**
     * 直播播放诊断结果
     */
    TvCheckPlay("live.checkPlay"),
    /**
     * 直播诊断路由地址
     */
    TvCheckRoute("live.checkRoute"),
    /**
     * 直播用户上报
     */
    TvLiveUserReport("live.userReport"),
    /**
     * 直播鉴权信息
     */
    TvAuthorizes("live.authorizes"),

    /**
     * ota升级信息
     */
    OtaUpdate("update.ota"),


    VodAuthorizes("vod.authorizes"),
    WaFeedback("wa.feedback"),


    /**
     * TEST has the same string as TvLiveUserReport, so the two cannot be told apart by report
     * name.
     */
    TEST("live.userReport");

    private String value;

    ReportType(String value) {
        this.value = value;
    }

    /**
     * Returns the dotted string that ReportParam stores as reportName.
     */
    public String getValue() {
        return value;
    }
}
