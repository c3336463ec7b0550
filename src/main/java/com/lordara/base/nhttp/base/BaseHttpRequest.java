package com.lordara.base.nhttp.base;

import com.android.volley.Request;

/**
 * GET base; a GET has no body.
 */
public abstract class BaseHttpRequest extends BaseRequest {

    @Override
    public int method() {
        return Request.Method.GET;
    }

    @Override
    public byte[] postContent() {
        return null;
    }
}
