/*
 * Carries one response through parsing: the status code, the raw body, the ReqType that picks the
 * decode path, and data, which ResponseParser fills with the parsed object or a VolleyError.
 */
package com.lordara.base.nhttp.response;

import com.lordara.base.nhttp.base.ReqType;

public class HttpResult {

    private int code;
    private String body;
    private Object data;
    private ReqType reqType;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public ReqType getReqType() {
        return reqType;
    }

    public void setReqType(ReqType reqType) {
        this.reqType = reqType;
    }

}
