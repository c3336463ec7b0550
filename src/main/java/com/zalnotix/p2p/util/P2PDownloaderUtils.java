/*
 * Validates P2P download parameters through the singleton INSTANCE. Both methods check the same
 * fields in the same order: path, fileId, trackIp, trackId, trackPort, noData, timeout. Each stops
 * at the first failure. checkP2PParams only logs and returns false, while checkP2PTask also
 * reports the failure to the task through its callbacks.
 */
package com.zalnotix.p2p.util;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.util.StringUtils;
import com.zalnotix.p2p.P2PParams;
import com.zalnotix.p2p.P2PTask;

public enum P2PDownloaderUtils {

    INSTANCE;

    private static final String TAG = "P2PManager";

    /**
     * A null params is rejected without any log entry. For any other failed field, one error is
     * logged with the offending value. The method returns true only when all seven checks pass.
     */
    public boolean checkP2PParams(P2PParams params) {
        if (params == null) {
            return false;
        }

        String path = params.path;
        // The path only has to contain a dot somewhere: "/data/a.mp4" passes and "/data/video"
        // fails.
        if (StringUtils.isEmpty(path)
                || path.lastIndexOf(".") == (-1)
                ) {
            Logger.error(TAG, "P2PParams path is IllegalArgumentException: "+ path);
            return false;
        }

        if (StringUtils.isEmpty(params.fileId)) {
            Logger.error(TAG,"P2PParams path is IllegalArgumentException: "+ params.fileId);
            return false;
        }

        if (StringUtils.isEmpty(params.trackIp)) {
            Logger.error(TAG,"P2PParams path is IllegalArgumentException: "+ params.trackIp);
            return false;
        }

        // Numeric fields must be strictly positive, and zero counts as invalid. For example,
        // trackId 0 fails here once the three string checks have passed.
        if (params.trackId <= 0) {
            Logger.error(TAG,"P2PParams path is IllegalArgumentException: "+ params.trackId);
            return false;
        }

        if (params.trackPort <= 0) {
            Logger.error(TAG,"P2PParams path is IllegalArgumentException: "+ params.trackPort);
            return false;
        }

        if (params.noData <= 0) {
            Logger.error(TAG,"P2PParams path is IllegalArgumentException: "+ params.noData);
            return false;
        }

        if (params.timeout <= 0) {
            Logger.error(TAG,"P2PParams path is IllegalArgumentException: "+ params.timeout);
            return false;
        }

        return true;

    }

    /**
     * task and its params are dereferenced directly, with no null check as in checkP2PParams, so
     * both must be non-null on entry.
     */
    public boolean checkP2PTask(P2PTask task) {
        P2PParams params = task.getParams();
        String fileId = params.fileId;
        String path = params.path;
        if (StringUtils.isEmpty(path)
                || path.lastIndexOf(".") == (-1)
                ) {
            // onStartTask is called before onFail, so the task goes through its start callback and
            // then its failure callback with a message naming the field and its value.
            task.onStartTask();
            task.onFail("P2PParams path is IllegalArgumentException." + path);
            Logger.error(TAG,"P2PParams path is IllegalArgumentException: "+ path);
            return false;
        }

        if (StringUtils.isEmpty(fileId)) {
            task.onStartTask();
            task.onFail("P2PParams fileId is IllegalArgumentException." + fileId);
            Logger.error(TAG,"P2PParams path is IllegalArgumentException: "+ fileId);
            return false;
        }

        if (StringUtils.isEmpty(params.trackIp)) {
            task.onStartTask();
            task.onFail("P2PParams trackIp is IllegalArgumentException." + params.trackIp);
            Logger.error(TAG,"P2PParams path is IllegalArgumentException: "+ params.trackIp);
            return false;
        }

        if (params.trackId <= 0) {
            // For a trackId of 0, the failure text passed to the task is "P2PParams trackId is
            // IllegalArgumentException.0".
            task.onStartTask();
            task.onFail("P2PParams trackId is IllegalArgumentException." + params.trackId);
            Logger.error(TAG,"P2PParams path is IllegalArgumentException: "+ params.trackId);
            return false;
        }

        if (params.trackPort <= 0) {
            task.onStartTask();
            task.onFail("P2PParams trackPort is IllegalArgumentException." + params.trackPort);
            Logger.error(TAG,"P2PParams path is IllegalArgumentException: "+ params.trackPort);
            return false;
        }

        if (params.noData <= 0) {
            task.onStartTask();
            task.onFail("P2PParams noData is IllegalArgumentException." + params.noData);
            Logger.error(TAG,"P2PParams path is IllegalArgumentException: "+ params.noData);
            return false;
        }

        if (params.timeout <= 0) {
            task.onStartTask();
            task.onFail("P2PParams timeout is IllegalArgumentException." + params.timeout);
            Logger.error(TAG,"P2PParams path is IllegalArgumentException: "+ params.timeout);
            return false;
        }

        // Reached only when every check passes. The task receives no callback in this case.
        return true;

    }

}
