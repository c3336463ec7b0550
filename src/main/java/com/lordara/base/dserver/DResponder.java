/*
 * Base for handlers the debug HTTP server picks by request path: each one gives its path, fills in
 * a response and frees its resources on close.
 */
package com.lordara.base.dserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;

public abstract class DResponder {

    protected DResponder()  {

    }

    public abstract  String getUri();

    public abstract NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, NanoHTTPD.Response response);

    public abstract void close();

    protected NanoHTTPD.Response setRespData(NanoHTTPD.Response response, String result) {
        // Replaces the body with the string's bytes in the platform default charset.
        response.setData(new ByteArrayInputStream(result.getBytes()));
        return response;
    }
}
