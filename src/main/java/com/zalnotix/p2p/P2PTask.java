package com.zalnotix.p2p;

import android.os.RemoteException;

import com.lordara.base.debug.logger.Logger;

/**
 * One P2P transfer. The engine attaches the caller's listener when it runs the task, and the
 * task's start and failure reach that listener.
 */
public class P2PTask {

    private final P2PParams params;
    /** set by P2PManager when the task is executed */
    IP2PListener listener;

    public P2PTask(P2PParams params) {
        this.params = params;
    }

    public P2PParams getParams() {
        return params;
    }

    public void onStartTask() {
        Logger.log("P2PTask", "start " + params.fileId);
        if (listener != null) {
            try {
                listener.onStartTask();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onFail(String reason) {
        Logger.log("P2PTask", params.fileId + " failed: " + reason);
        if (listener != null) {
            try {
                listener.onFail(reason);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
