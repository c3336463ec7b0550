package com.zalnotix.p2p;

import java.io.Serializable;

/**
 * What the P2P engine needs for one file: its id, the tracker, where to save it and its size.
 * The no-argument form has no file id and size 0, so downloads with it go over HTTP.
 */
public class P2PParams implements Serializable {

    public String fileId;
    public String trackIp;
    public int trackId;
    public int trackPort;
    public String path;
    /** seconds without data before the engine gives up */
    public int noData;
    /** seconds the file is shared after the download */
    public int shareTime;
    /** bytes */
    public long size;
    /** seconds */
    public int timeout;

    public P2PParams() {
    }

    public P2PParams(String fileId, String trackIp, int trackId, int trackPort, String path,
                     int noData, int shareTime, long size, int timeout) {
        this.fileId = fileId;
        this.trackIp = trackIp;
        this.trackId = trackId;
        this.trackPort = trackPort;
        this.path = path;
        this.noData = noData;
        this.shareTime = shareTime;
        this.size = size;
        this.timeout = timeout;
    }
}
