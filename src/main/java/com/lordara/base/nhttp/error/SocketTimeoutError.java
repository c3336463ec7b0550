package com.lordara.base.nhttp.error;

import com.android.volley.VolleyError;

/**
 * The connection was made but the answer did not come in time (code 599).
 */
public class SocketTimeoutError extends VolleyError {
    public SocketTimeoutError(Throwable cause) {
        super(cause);
    }
}
