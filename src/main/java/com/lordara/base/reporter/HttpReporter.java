/*
 * Sends named events with a payload to an HTTP endpoint through one shared instance. init stores
 * the endpoint and fixed flag, and each report builds a ReportRequest from them and executes it.
 * The response is parsed as HttpReportResult and handed to the caller's callback or to a default
 * observer.
 */
package com.lordara.base.reporter;

import android.content.Context;

import com.lordara.base.nhttp.callback.HttpCallback;
import com.lordara.base.nhttp.parse.SimpleHttpObserver;

public enum HttpReporter {
    INSTANCE;
    private final HttpCallback mObserver = new SimpleHttpObserver();
    private String mApi;
    private boolean mIsFixed;

    public void init(String api, boolean isFixed) {
        this.mApi = api;
        this.mIsFixed = isFixed;
    }

    public void report(Context context, String event, Object payload) {
        report(context, event, payload, null);
    }

    public void report(Context context, String event, Object payload, HttpCallback observer) {
        // init must run before any report; until an endpoint is stored, every report call throws.
        if (mApi == null) {
            throw new IllegalArgumentException("Please use init() to set the HTTP REPORT API before report()");
        }

        ReportRequest request = new ReportRequest(context, mApi, event, payload);
        request.setFixed(mIsFixed);
        // A null observer falls back to the shared SimpleHttpObserver, so a caller may ignore the
        // outcome.
        request.execute(observer == null ? mObserver : observer, HttpReportResult.class);
    }
}
