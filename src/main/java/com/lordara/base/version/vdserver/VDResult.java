package com.lordara.base.version.vdserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The version flow's messages of one app, as the debug server returns them.
 */
public class VDResult {

    String packageName;
    List<VDInfo> infos = new ArrayList<>();

    public static class VDInfo {
        long time;
        String msg;

        public VDInfo(String msg) {
            this.time = System.currentTimeMillis();
            this.msg = msg;
        }
    }
}
