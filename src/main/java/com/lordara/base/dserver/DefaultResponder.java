package com.lordara.base.dserver;

import fi.iki.elonen.NanoHTTPD;

public class DefaultResponder extends DResponder {

    @Override
    public String getUri() {
        return "/";
    }

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.i session, NanoHTTPD.Response response) {
        String result = "Default Error!!! The uri is " + session.e();
        response.a("Content-Length", result.length() + "");
        return setRespData(response, result);
    }

    @Override
    public void close() {

    }
}
