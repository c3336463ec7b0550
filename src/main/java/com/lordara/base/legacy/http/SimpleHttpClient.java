/*
 * Adds GET and POST shortcuts over HttpClient.start; post sets method 1 and passes the raw body
 * bytes.
 */
package com.lordara.base.legacy.http;

public class SimpleHttpClient extends HttpClient {

    public void get(String url) {
        start(new HttpRequest(url));
    }

    public void post(String url, byte[] data) {
        HttpRequest request = new HttpRequest(url);
        request.setMethod(1);
        request.setBody(data);
        start(request);
    }
}
