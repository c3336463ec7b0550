/*
 * Implements HttpCallback by logging only: success logs the task id, the data and the current
 * thread id, and error logs the task id, the code and the VolleyError.
 */
package com.lordara.base.nhttp.parse;

import com.android.volley.VolleyError;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.nhttp.callback.HttpCallback;

public class SimpleHttpObserver implements HttpCallback {

    @Override
    public void onHttpSuccess(String taskId, Object data) {
        Logger.debug("SimpleHttpObserver", "taskId = " + taskId
                + " | body = " + data
                + " | current thread = " + Thread.currentThread().getId());
    }

    @Override
    public void onHttpError(String taskId, int code, VolleyError error) {
        Logger.debug("SimpleHttpObserver", "taskId = " + taskId
                + " | code = " + code
                + " | error = " + error);
    }

}
