/*
 * Key pattern for 5,1,7,1,0,9 that sends a log-action broadcast with this app's package name in
 * its PARAMS extra.
 */
package com.lordara.base.keypattern.patterns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.lordara.base.keypattern.KeyPattern;

public class LogBroadcast extends KeyPattern {

    public LogBroadcast() {
        super("517109");
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void execute(Activity activity) {
        Intent intent = new Intent("com.zalnotix.action.LOG");
        // The value is the package name with a fixed dash-joined suffix appended.
        intent.putExtra("PARAMS", activity.getPackageName() + "-0-true");
        activity.sendBroadcast(intent);
    }
}
