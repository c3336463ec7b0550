/*
 * Alert dialog whose message lists the package name, the version name and code, the version-check
 * URL from VHost and whether the debug server is running, each read once at construction.
 */
package com.lordara.base.version.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.lordara.base.dserver.DServerManager;
import com.lordara.base.util.AppUtils;
import com.lordara.base.util.ChannelUtils;
import com.lordara.base.version.utils.VHost;

/**
 * 调试信息对话框（按键 346346）
 */
public class VDDialog extends AlertDialog {

    public VDDialog(Activity activity) {
        super(activity);
        setTitle("调试信息");
        setMessage("包名：" + activity.getPackageName()
                + "\n版本：" + ChannelUtils.getAppVersion(activity) + " (" + AppUtils.getVersionCode(activity) + ")"
                + "\n版本接口：" + VHost.get(activity)
                + "\n调试服务器：" + (DServerManager.INSTANCE.isAlive() ? "开启" : "关闭"));
    }
}
