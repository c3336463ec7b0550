/*
 * Runs once the device has booted. It clears the stored next-update hint and starts a 60-second
 * countdown that initializes network status, but only if no network-change broadcast has already
 * done so. The OtaApplication.networkChecked flag is shared with NetworkChangeReceiver, which sets
 * it, so the delayed call here is a fallback. On overseas builds it also shows an overlay warning
 * when the ro.mos.host property is empty.
 */
package com.lordara.ota.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lordara.base.util.ChannelUtils;
import com.lordara.base.util.PropertyUtils;
import com.lordara.ota.utils.OtaApplication;
import com.lordara.ota.utils.CustomUtils;
import com.lordara.ota.utils.OtaLog;

/**
 * 用于实现开机自启动
 */

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        OtaLog.logInfo("BootCompletedReceiver", "BootCompletedReceiver start 60s CountDownTimer");
        //开机后清空"下次更新提示"的标志
        CustomUtils.savePreference(context, "next_update_hint", "");
        // Only onFinish does work; the one-second ticks are ignored. The timer keeps running after
        // onReceive returns, posting to the looper of the thread that created it.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                OtaLog.logInfo("BootCompletedReceiver", "BootCompletedReceiver CountDownTimer done, initNetwork: " + OtaApplication.networkChecked);
                if (!OtaApplication.networkChecked) {
                    CustomUtils.initNetworkStatus(context);
                }
            }
        }.start();

        //显示海外固件配置host的提示
        if (ChannelUtils.isOverseas()) {
            String host = PropertyUtils.getString("ro.mos.host", "");
            OtaLog.logInfo("BootCompletedReceiver", "host: " + host);
            if (host.isEmpty()) {
                showHostWarning();
            }
        }
    }


    /**
     * Adds a red text view as a top-left overlay window using the application context, and nothing
     * here ever removes it. TYPE_PHONE windows need the overlay permission on the device. If the
     * window manager is unavailable, a long toast with the same text is shown instead.
     */
    public void showHostWarning() {
        Context context = OtaApplication.getInstance();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            Toast.makeText(context, "海外固件必须配置ro.mos.host属性", Toast.LENGTH_LONG).show();
            return;
        }

        TextView windowView = new TextView(context);
        windowView.setText("海外固件必须配置ro.mos.host属性");
        windowView.setTextSize(30);
        windowView.setTextColor(Color.RED);
        windowView.setBackgroundColor(Color.parseColor("#88ffffff"));
        windowView.setPadding(10, 10, 10, 10);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // NOT_FOCUSABLE together with NOT_TOUCH_MODAL lets keys, and touches outside the text,
        // pass to the windows underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        windowManager.addView(windowView, layoutParams);
    }
}
