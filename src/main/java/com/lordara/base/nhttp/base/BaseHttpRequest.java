package com.lordara.base.nhttp.base;

/**
 * GET base. The method code 0 is Volley's Request.Method.GET; a GET has no body.
 */
public abstract class BaseHttpRequest extends BaseRequest {

    @Override
    public int method() {
        return 0;
    }

    @Override
    public byte[] postContent() {
        return null;
    }
}
