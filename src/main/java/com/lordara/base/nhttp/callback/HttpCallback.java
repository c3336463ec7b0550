/*
 * Callback contract that reports an HTTP task's success response, or its error code and Volley
 * error, keyed by task id.
 */
package com.lordara.base.nhttp.callback;

import com.android.volley.VolleyError;

public interface HttpCallback {

    void onHttpSuccess(String taskId, Object response);

    void onHttpError(String taskId, int errorCode, VolleyError error);
}
