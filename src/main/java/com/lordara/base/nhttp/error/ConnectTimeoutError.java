package com.lordara.base.nhttp.error;

import com.android.volley.VolleyError;

/**
 * The connection could not be made in time (code 598).
 */
public class ConnectTimeoutError extends VolleyError {
    public ConnectTimeoutError(Throwable cause) {
        super(cause);
    }
}
