/*
 * Base screen that picks its theme from a system property and ties the activity's event-bus
 * subscription to its lifecycle, registering in onCreate and unregistering in onDestroy.
 */
package com.lordara.ota.utils.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.lordara.base.util.PropertyUtils;
import com.zalnotix.mos.ota.R;

public abstract class BaseActivity extends com.lordara.base.app.BaseActivity {

    /**
     * Becomes true only when the property selects the blue theme, so subclasses can adjust their
     * own styling.
     */
    public boolean blueTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that calls super.onCreate first gets the theme set before its own
        // setContentView.
        applyTheme();
        registerEvents(AppEventBus.getInstance());
    }

    private void applyTheme(){
        // Falls back to "black" when the property is unset. Any value other than "blue", such as
        // "black", selects the Pub theme.
        String theme = PropertyUtils.get("ro.zalnotix.theme", "black");
        if (!TextUtils.isEmpty(theme)) {
            switch (theme) {
                case "blue":
                    blueTheme = true;
                    setTheme(R.style.AppManager_Theme_Projector);
                    break;
                default:
                    setTheme(R.style.AppManager_Theme_Pub);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents(AppEventBus.getInstance());
    }

    public Object registerEvents(AppEventBus appEventBus) {
        appEventBus.register(this);
        return this;
    }

    public void unregisterEvents(AppEventBus appEventBus) {
        appEventBus.unregister(this);
    }

}
