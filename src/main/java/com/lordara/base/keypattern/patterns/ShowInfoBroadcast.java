/*
 * Key pattern for the seven-key sequence 1,8,8,1,2,4,0 that sends a show-info action broadcast
 * with no extras.
 */
package com.lordara.base.keypattern.patterns;

import android.app.Activity;
import android.content.Intent;

import com.lordara.base.keypattern.KeyPattern;

public class ShowInfoBroadcast extends KeyPattern {

    public ShowInfoBroadcast() {
        super("1881240");
    }

    @Override
    public void execute(Activity activity) {
        activity.sendBroadcast(new Intent("com.zalnotix.action.SHOW_INFO"));
    }
}
