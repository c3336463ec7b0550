/*
 * Runs one HTTP request and delivers its result on the main thread. start marks the task loading
 * and then does one of three things: it loads demo data, queues a VolleyRequest that reports back
 * through onResult, or reports a code-999 result for an invalid URL. onResult parses on the Volley
 * thread pool and posts message 256. The main-thread handler turns that message into a stored
 * response, a quality report and a call to deliverResult. deliverResult calls the listener once
 * and unregisters the task, except for a 5xx with attempts left, which posts message 768 to call
 * start again after the retry interval.
 */
package com.lordara.base.nhttp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.nhttp.base.BaseRequest;
import com.lordara.base.nhttp.base.ReqType;
import com.lordara.base.nhttp.callback.HttpCallback;
import com.lordara.base.nhttp.callback.ResultCallback;
import com.lordara.base.nhttp.parse.ResponseParser;
import com.lordara.base.nhttp.response.HttpResult;
import com.lordara.base.nhttp.volley.VolleyHelper;
import com.lordara.base.nhttp.volley.VolleyRequest;
import com.lordara.base.util.FileUtils;
import com.lordara.base.util.UrlValidator;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class RequestTask implements ResultCallback {
    private final static String TAG = RequestTask.class.getSimpleName();

    private BaseRequest request;
    private HttpCallback listener;
    private HttpResult response;
    private Class<?> responseClass;
    /**
     * Volatile because these flags are written from pool or caller threads and read on the main
     * thread.
     */
    private volatile boolean loading = false;
    private volatile boolean cancelled = false;
    private Handler handler;

    public RequestTask(BaseRequest request, HttpCallback listener, Class<?> clz) {
        this.setListener(listener);
        this.request = request;
        this.responseClass = clz;
        // The handler is bound to the main looper, so listener callbacks run on the main thread
        // even though the task is built on a pool thread.
        this.handler = new ResultHandler(this, Looper.getMainLooper());
    }

    public void start() {
        if (request == null) {
            throw new IllegalStateException("request is null");
        }
        // Guards against a second start; a retry passes because the handler clears loading before
        // deliverResult schedules it.
        if (isLoading()) {
            throw new IllegalStateException(TAG + ": 正在请求数据!");
        }

        setLoading(true);
        // Anything but POST is logged as GET.
        String method = request.method() == Request.Method.POST ? "POST" : "GET";
        Logger.debug(TAG, method + "：" + request.reqUrl());

        // Demo mode is checked before URL validation, so demo requests need no valid URL.
        if (RequestManager.INSTANCE.isDemo()) {
            loadDemoData(request);
        } else if (UrlValidator.isValidUrl(request.reqUrl())) {
            final VolleyRequest volleyRequest = new VolleyRequest(request, this, getRequestId());
            VolleyHelper.INSTANCE.addRequest(volleyRequest);
        } else { // bad url
            // An invalid URL goes through the same onResult path as network results; code 999 with
            // VolleyError data fails isSuccess, is not 5xx, and ends in onHttpError.
            HttpResult httpResult = new HttpResult();
            httpResult.setCode(999);
            httpResult.setReqType(request.reqType());
            httpResult.setData(new VolleyError("bad url"));
            onResult(httpResult);
        }
    }

    private void loadDemoData(final BaseRequest request) {
        // The asset name comes from the request class: a class named FooRequest reads
        // foorequest.json.
        final String fileName = request.getClass().getSimpleName().toLowerCase() + ".json";
        VolleyHelper.INSTANCE.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final HttpResult result = new HttpResult();
                result.setCode(200);
                result.setReqType(ReqType.PLAIN);
                String content = FileUtils.readAsset(VolleyHelper.INSTANCE.getContext(), fileName);
                result.setBody(content);

                Message msg = new Message();
                msg.what = 512;
                msg.obj = result;
                // After 500 ms, message 512 sends the result back through onResult, so demo data
                // is parsed like a real response.
                handler.sendMessageDelayed(msg, TimeUnit.MILLISECONDS.toMillis(500));
            }
        });

    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Drops a pending retry; results that arrive afterwards are not delivered.
     */
    void cancel() {
        cancelled = true;
        handler.removeMessages(768);
    }

    @Override
    public void onResult(final HttpResult result) {
        VolleyHelper.INSTANCE.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Any return value is ignored; the same result object is what gets posted to the
                // main thread.
                ResponseParser.parseResponse(result, responseClass);
                handler.obtainMessage(256, result).sendToTarget();
            }
        });
    }

    public String getRequestId() {
        // This id is the key RequestManager uses for the task.
        return request.getId();
    }

    public void setListener(HttpCallback listener) {
        this.listener = listener;
    }

    /**
     * With no listener nothing is delivered and the task is unregistered. On success the task is
     * unregistered. A 5xx with attempts left schedules a retry and keeps the task registered. Any
     * other failure reports the error and unregisters.
     */
    public void deliverResult() {
        if (listener != null) {
            if (isSuccess()) {
                listener.onHttpSuccess(getRequestId(), response.getData());
                // Unregistering marks the task cancelled, so any later message for it is dropped.
                RequestManager.INSTANCE.removeRequestById(request.getId());
            } else {
                int code = response.getCode();
                // A 503 with attempts left bumps the retry counter and posts start again; a 404,
                // or a 503 once attempts run out, falls through to onHttpError.
                if (code >= 500 && code <= 599 && request.hasAttemptRemaining()) {
                    request.increaseRetryCounter();
                    long retryAfterMill = request.retryInterval();
                    Logger.warn(TAG, "retry after " +
                            TimeUnit.MILLISECONDS.toSeconds(retryAfterMill) + " seconds : " + request.reqUrl());

                    handler.sendEmptyMessageDelayed(768, retryAfterMill);
                } else {
                    // Failure data is expected to be a VolleyError or null; a missing one is
                    // replaced, so the listener never receives null.
                    VolleyError data = (VolleyError) response.getData();
                    if (data == null) {
                        data = new VolleyError("unknown error");
                    }
                    Logger.warn(TAG, Logger.getStackTraceString(data));
                    listener.onHttpError(getRequestId(), response.getCode(), data);
                    RequestManager.INSTANCE.removeRequestById(request.getId());
                }

            }
        } else {
            RequestManager.INSTANCE.removeRequestById(request.getId());
        }
    }


    public HttpCallback getListener() {
        return listener;
    }

    /**
     * Success needs an OK code (200 or 304) and data that is neither null nor a VolleyError, so a
     * 200 with null data counts as a failure.
     */
    private boolean isSuccess() {
        int code = response.getCode();
        Object data = response.getData();
        boolean noData = data == null || data instanceof VolleyError;
        boolean okCode = code == 200 || code == 304;
        return !noData && okCode;
    }

    public void setResponse(HttpResult response) {
        this.response = response;
    }


    /**
     * Weak reference so pending or delayed messages do not keep a task alive. Messages for a
     * collected or cancelled task are dropped.
     */
    private static class ResultHandler extends Handler {

        private WeakReference<RequestTask> taskRef;

        public ResultHandler(RequestTask task, Looper mainLooper) {
            super(mainLooper);
            this.taskRef = new WeakReference<>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            RequestTask reqTask = taskRef.get();
            if (reqTask == null || reqTask.cancelled) { return; }

            final HttpResult result = (HttpResult) msg.obj;
            switch (msg.what) {
                case 256: // main thread
                    reqTask.setResponse(result);
                    // Every result that reaches the main thread is reported, including each 5xx
                    // that triggers a retry.
                    HttpQReporter.INSTANCE.report(reqTask.request, (short) result.getCode());
                    // Loading is cleared before deliverResult, so that a retry's start passes its
                    // double-start check.
                    reqTask.setLoading(false);
                    reqTask.deliverResult();
                    break;
                case 512: // parsed on the thread pool
                    // 512 carries unparsed demo data, which goes back to onResult for parsing and
                    // later comes back as 256.
                    reqTask.onResult(result);
                    break;
                case 768: // retry
                    // 768 is an empty message, so result is null here and is not used.
                    reqTask.start();
                    break;
            }
        }
    }

}
