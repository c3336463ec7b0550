/*
 * Wraps the given HttpStack so that each socket timeout sets a thread-local flag saying whether
 * its message mentions "connect". Volley's BasicNetwork reports an exhausted timeout as a
 * TimeoutError, and performRequest replaces that error with ConnectTimeoutError or
 * SocketTimeoutError according to the flag. This works because the stack and performRequest run on
 * the same network thread for a given request.
 */
package com.lordara.base.nhttp.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.lordara.base.nhttp.error.ConnectTimeoutError;
import com.lordara.base.nhttp.error.SocketTimeoutError;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * Volley's BasicNetwork over the given stack, telling a connect timeout from a read timeout.
 */
public class VolleyNetwork extends BasicNetwork {

    /** Set by the stack on the network thread that runs the request. */
    private static final ThreadLocal<Boolean> CONNECT_TIMEOUT = new ThreadLocal<>();

    public VolleyNetwork(final HttpStack stack) {
        super(new HttpStack() {
            @Override
            public HttpResponse performRequest(Request<?> request, Map<String, String> headers)
                    throws IOException, AuthFailureError {
                // Reset on every attempt so a value left by an earlier request or retry on this
                // pooled thread cannot leak in.
                CONNECT_TIMEOUT.set(false);
                try {
                    return stack.performRequest(request, headers);
                } catch (SocketTimeoutException e) {
                    // The message text decides the kind: "Connect timed out" sets true, while a
                    // null message becomes "null" and counts as a read timeout. The exception is
                    // rethrown so BasicNetwork still applies its retry policy.
                    CONNECT_TIMEOUT.set(String.valueOf(e.getMessage()).toLowerCase().contains("connect"));
                    throw e;
                }
            }
        });
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        try {
            return super.performRequest(request);
        } catch (TimeoutError e) {
            // Boolean.TRUE.equals treats an unset flag (null) as false, so any TimeoutError
            // without a flagged attempt becomes a SocketTimeoutError.
            throw Boolean.TRUE.equals(CONNECT_TIMEOUT.get()) ? new ConnectTimeoutError(e) : new SocketTimeoutError(e);
        }
    }
}
