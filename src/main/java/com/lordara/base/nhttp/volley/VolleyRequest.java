/*
 * Turns a BaseRequest into a Volley request whose outcome, success or failure, reaches the
 * ResultCallback as a single HttpResult. parseNetworkResponse runs first on a worker thread and
 * decides success. Its recorded status code is read later by the success listener on delivery.
 */
package com.lordara.base.nhttp.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.nhttp.base.BaseRequest;
import com.lordara.base.nhttp.callback.ResultCallback;
import com.lordara.base.nhttp.error.ConnectTimeoutError;
import com.lordara.base.nhttp.error.SocketTimeoutError;
import com.lordara.base.nhttp.response.HttpResult;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Map;

public class VolleyRequest extends Request {

    private Response.Listener<String> listener;
    private BaseRequest requestInfo;
    /**
     * Defaults to 200 and is overwritten in parseNetworkResponse before the success listener reads
     * it.
     */
    private int statusCode = HttpURLConnection.HTTP_OK;

    public VolleyRequest(final BaseRequest request, final ResultCallback callback, String tag) {
        // Error mapping: the server's status code when a response exists, otherwise 598 for
        // ConnectTimeoutError, 599 for SocketTimeoutError and 597 for NoConnectionError. Any other
        // error leaves HttpResult's default code. The VolleyError itself is always attached as
        // data.
        super(request.method(), request.reqUrl(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {  //错误回调方法
                HttpResult failResult = new HttpResult();
                failResult.setReqType(request.reqType());
                if (error.networkResponse != null) { //请求得到响应
                    failResult.setCode(error.networkResponse.statusCode);
                } else if (error instanceof ConnectTimeoutError) {
                    failResult.setCode(598);
                } else if (error instanceof SocketTimeoutError) {
                    failResult.setCode(599);
                } else if (error instanceof NoConnectionError) {
                    failResult.setCode(597);
                }
                failResult.setData(error);
                callback.onResult(failResult);
            }
        });
        listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) { //请求成功回调方法
                HttpResult result = new HttpResult();
                result.setCode(statusCode);
                result.setReqType(request.reqType());
                result.setBody(response);
                callback.onResult(result);
            }
        };
        setTag(tag);     //设置tag标识，取消请求时使用该Tag(形如cancelAll方法)
        // Uses the request's own timeout with zero retries and a backoff multiplier of 1.0, so a
        // failure is reported after one attempt.
        setRetryPolicy(new DefaultRetryPolicy(request.timeout()  //超时时间取自请求，重试次数为0
                , 0, 1.0F));
        requestInfo = request;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {   //解析获得的网络应答
        int code = response.statusCode;
        Logger.log("VolleyRequest", "status code ：" + code);
        Response<String> result;
        // Only 200 and 304 count as success. A 201, for example, becomes an error carrying the
        // response, so the error listener reports code 201.
        if ((code != HttpURLConnection.HTTP_OK) && (code != HttpURLConnection.HTTP_NOT_MODIFIED)) {
            result = Response.error(new VolleyError(response));
        } else {
            try {
                // Decodes the body with the charset from Content-Type, or Volley's default charset
                // when none is given.
                String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                statusCode = code;
                result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                result = Response.error(new VolleyError(e));
            }
        }
        return result;
    }

    @Override
    protected void deliverResponse(Object o) {
        deliverResponse((String) o);
    }

    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        return requestInfo.postContent();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Non-null headers from BaseRequest replace Volley's defaults entirely rather than being
        // merged with them.
        return requestInfo.headers() == null ? super.getHeaders() : requestInfo.headers();
    }

}
