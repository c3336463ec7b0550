/*
 * Key pattern for 0,9,6,0,9,6 that toggles the debug HTTP server on or off.
 */
package com.lordara.base.keypattern.patterns;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.lordara.base.dserver.DServerManager;
import com.lordara.base.keypattern.KeyPattern;

public class DebugServerToggle extends KeyPattern {

    public DebugServerToggle() {
        super("096096");
    }

    @Override
    public void execute(Activity activity) {
        Context context = activity.getApplicationContext();
        // stop also clears the responders, so the start branch calls init with the application
        // context before start. If start fails, isAlive stays false and the next entry tries
        // again.
        if (DServerManager.INSTANCE.isAlive()) {
            Toast.makeText(context, "关闭调试服务器", Toast.LENGTH_LONG).show();
            DServerManager.INSTANCE.stop();
        } else {
            Toast.makeText(context, "开启调试服务器", Toast.LENGTH_LONG).show();
            DServerManager.INSTANCE.init(context);
            DServerManager.INSTANCE.start();
        }
    }
}
