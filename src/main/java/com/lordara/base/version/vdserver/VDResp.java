/*
 * Serves VDRespManager's current record as a JSON body; the constructor and close do nothing, so
 * the responder holds no state of its own.
 */
package com.lordara.base.version.vdserver;

import android.content.Context;

import com.lordara.base.dserver.DResponder;

import fi.iki.elonen.NanoHTTPD;

/**
 * Debug server responder at "/version": the version flow's messages as JSON.
 */
public class VDResp extends DResponder {

    public VDResp(Context context) {
    }

    @Override
    public String getUri() {
        return "/version";
    }

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, NanoHTTPD.Response response) {
        String result = VDRespManager.INSTANCE.toJson();
        response.setMimeType("application/json");
        // The length counts bytes in the platform default charset, so non-ASCII messages give a
        // larger value than result.length().
        response.addHeader("Content-Length", result.getBytes().length + "");
        return setRespData(response, result);
    }

    @Override
    public void close() {
    }
}
