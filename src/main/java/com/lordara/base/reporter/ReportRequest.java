/*
 * A POST request that sends a ReportBody to an endpoint given by the caller, with the V2 request
 * type, a ten-second timeout and one retry.
 */
package com.lordara.base.reporter;

import android.content.Context;

import com.lordara.base.nhttp.base.PostRequest;
import com.lordara.base.nhttp.base.ReqType;

public class ReportRequest extends PostRequest {

    private final String endpoint;
    private final ReportBody body;

    /**
     * The body is built once here, so its device and network fields are read when the request is
     * created, not when it is sent.
     */
    protected ReportRequest(Context context, String endpoint, String event, Object payload) {
        this.endpoint = endpoint;
        this.body = new ReportBody(context, event, payload);
    }

    @Override
    public String apiUrl() {
        return endpoint;
    }

    @Override
    public ReqType reqType() {
        return ReqType.V2;
    }

    @Override
    public int timeout() {
        // The value is in milliseconds: 10 * 1000 = 10000, which is ten seconds.
        return 10 * 1000;
    }

    @Override
    public int maxRetry() {
        return 1;
    }

    @Override
    protected Object getPostObject() {
        return body;
    }
}
