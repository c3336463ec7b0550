/*
 * Fallback responder, registered at "/", that answers any unmatched path with a text naming the
 * requested path.
 */
package com.lordara.base.dserver;

import fi.iki.elonen.NanoHTTPD;

public class DefaultResponder extends DResponder {

    @Override
    public String getUri() {
        return "/";
    }

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, NanoHTTPD.Response response) {
        // The error is carried only in the body; the status stays the 200 set by the caller.
        String result = "Default Error!!! The uri is " + session.getUri();
        response.addHeader("Content-Length", result.length() + "");
        return setRespData(response, result);
    }

    @Override
    public void close() {

    }
}
