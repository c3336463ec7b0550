/*
 * Holds an action name and builds one Action from it. The Action merges the common and extra
 * property maps and carries a device UUID. Event sets actionName through addActionName. Its
 * createActionObject checks isValueSet before calling getAction and serialises the result to JSON
 * as the event payload.
 */
package com.zalnotix.base.reporter;

import android.text.TextUtils;

import com.lordara.base.app.UuidProvider;

import java.util.HashMap;
import java.util.Map;

class ActionObject {

    String actionName;
    Map<String, Object> common;
    Map<String, Object> extra;
    private Action mAction;

    /**
     * Properties are copied into a new map, common first, so a key found in both keeps the extra
     * value; null maps are skipped. The source maps are kept in common and extra because
     * EventReporter tracks with them.
     */
    Action getAction(HashMap<String, Object> common, HashMap<String, Object> extra) {
        this.common = common;
        this.extra = extra;
        final HashMap<String, Object> properties = new HashMap<>();
        if (common != null) {
            properties.putAll(common);
        }
        if (extra != null) {
            properties.putAll(extra);
        }
        mAction = new Action(actionName, properties);
        return mAction;
    }

    boolean isValueSet() {
        // True only while getAction has not yet run and a name is set, so an Action is built at
        // most once per object.
        return mAction == null && !TextUtils.isEmpty(actionName);
    }

    @Override
    public String toString() {
        return "ActionObject{" +
                "actionName='" + actionName + '\'' +
                ", common=" + common +
                ", extra=" + extra +
                ", mAction=" + mAction +
                '}';
    }

    public static class Action {
        Map<String, Object> properties;
        String action;
        String uuid;

        public Action() {
        }

        public Action(String action, Map<String, Object> properties) {
            this.properties = properties;
            this.action = action;
            if (EventReporter.INSTANCE.getContext() != null) {
                this.uuid = UuidProvider.getUuid(EventReporter.INSTANCE.getContext());
            }
        }

        @Override
        public String toString() {
            return "Action{" +
                    "properties=" + properties +
                    ", action='" + action + '\'' +
                    ", uuid='" + uuid + '\'' +
                    '}';
        }

    }
}
