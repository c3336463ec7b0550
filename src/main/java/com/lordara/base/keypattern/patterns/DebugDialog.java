/*
 * Key pattern that shows a VDDialog over the current activity when 3,4,6,3,4,6 is entered.
 */
package com.lordara.base.keypattern.patterns;

import android.app.Activity;

import com.lordara.base.keypattern.KeyPattern;
import com.lordara.base.version.widget.VDDialog;

public class DebugDialog extends KeyPattern {

    public DebugDialog() {
        super("346346");
    }

    @Override
    public void execute(Activity activity) {
        new VDDialog(activity).show();
    }
}
