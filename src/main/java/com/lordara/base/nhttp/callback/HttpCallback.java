package com.lordara.base.nhttp.callback;

import com.android.volley.VolleyError;

public interface HttpCallback {

    void onHttpSuccess(String reqType, Object response);

    void onHttpError(String reqType, int errorCode, VolleyError error);
}
