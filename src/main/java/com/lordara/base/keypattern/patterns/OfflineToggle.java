/*
 * Key pattern for 0,9,8,0,9,8 that flips VHost's offline flag and reports which endpoint set is
 * now in use.
 */
package com.lordara.base.keypattern.patterns;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.lordara.base.keypattern.KeyPattern;
import com.lordara.base.version.utils.VHost;

public class OfflineToggle extends KeyPattern {

    public OfflineToggle() {
        super("098098");
    }

    @Override
    public void execute(Activity activity) {
        Context context = activity.getApplicationContext();
        VHost.setOffline(activity, !VHost.isOffline(activity));
        // Reads the flag back after setting it, so the toast shows the stored state and not the
        // value that was assumed.
        Toast.makeText(context, "切换到" + (VHost.isOffline(context) ? "线下" : "线上") + "接口", Toast.LENGTH_SHORT)
             .show();
    }
}
