/*
 * Singleton that runs a NanoHTTPD server on a fixed port and routes each request to the responder
 * registered under exactly that path, or to the default responder when none matches. init must run
 * before register or start, because it creates the responder map and registers the default and
 * version responders. stop shuts the server, closes every registered responder and drops the map,
 * so init must run again before the next start.
 */
package com.lordara.base.dserver;

import android.content.Context;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.lordara.base.version.vdserver.VDResp;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;

public enum DServerManager {

    INSTANCE;

    /**
     * Fixed port; if binding fails, start logs the exception and leaves the server null.
     */
    private static final int PORT = 8989;

    private HttpServer mHttpServer;
    private DefaultResponder mDefaultResponder;
    private SimpleArrayMap<String, DResponder> mResponderMap;

    public void init(Context context) {
        // A new map on each call, so responders registered before a re-init are dropped; the
        // default responder object is reused.
        mResponderMap = new SimpleArrayMap<>(2);
        if (mDefaultResponder == null) {
            mDefaultResponder = new DefaultResponder();
        }
        register(mDefaultResponder, new VDResp(context));
    }

    public void register(DResponder... responders) {
        for (DResponder responder : responders) {
            // Keyed by getUri, so a second responder with the same path replaces the first.
            mResponderMap.put(responder.getUri(), responder);
        }
    }

    public void unregister(DResponder... responders) {
        for (DResponder responder : responders) {
            mResponderMap.remove(responder.getUri());
        }
    }

    public boolean isAlive() {
        return mHttpServer != null && mHttpServer.isAlive();
    }

    public void start() {
        // Does nothing while a server exists, so repeated starts don't bind the port twice.
        if (mHttpServer == null) {
            try {
                mHttpServer = new HttpServer(PORT);
                mHttpServer.start();
                Log.e("ServeManager", "PORT:" + PORT);
            } catch (IOException e) {
                e.printStackTrace();
                // Reset so isAlive reports false and a later start can try again.
                mHttpServer = null;
            }
        }
    }

    public void stop() {
        if (mHttpServer != null) {
            mHttpServer.stop();
            mHttpServer = null;
        }
        if (mResponderMap != null && !mResponderMap.isEmpty()) {
            int size = mResponderMap.size();
            // Closes each responder, the default one included, before the map is cleared.
            for (int i = 0; i < size; i++) {
                mResponderMap.valueAt(i).close();
            }
            mResponderMap.clear();
            mResponderMap = null;
        }
    }

    private class HttpServer extends NanoHTTPD {

        public HttpServer(int port) {
            super(port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            // Each response starts as an empty 200 text/plain with open CORS and no caching; the
            // chosen responder fills in the body.
            Response response = newFixedLengthResponse(Response.Status.OK, "text/plain", "");
            response.addHeader("Access-Control-Allow-Origin", "*");
            response.addHeader("Cache-Control", "no-cache");
            String key = session.getUri();
            int size = mResponderMap.size();
            // Linear scan with exact string matching, with no prefix matching; a request for "/"
            // hits the default responder through its own key.
            for (int i = 0; i < size; i++) {
                String uri = mResponderMap.keyAt(i);
                if (TextUtils.equals(uri, key)) {
                    return mResponderMap.get(uri).serve(session, response);
                }
            }
            // Unmatched paths still get status 200, with the default responder's error text as the
            // body.
            return mDefaultResponder.serve(session, response);
        }
    }
}
